package com.tv24.premium

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import java.net.NetworkInterface

/** True on a TV (leanback) device, whose screens use the larger sizes and D-pad focus. */
fun Context.isTvDevice(): Boolean = packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)

@JvmName("isTvDeviceOf")
fun isTvDevice(context: Context): Boolean = context.isTvDevice()

@SuppressLint("HardwareIds")
fun Context.getAndroidId(): String? = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

@JvmName("getAndroidIdOf")
fun getAndroidId(context: Context): String? = context.getAndroidId()

/** The Wi-Fi MAC address (wlan0), or null when the device has none or hides it. */
fun getMacAddress(): String? = interfaceMac("wlan0")

/** The Ethernet MAC address (eth0) that TV boxes report, or null. */
fun getTvBoxMacAddress(): String? = interfaceMac("eth0")

private fun interfaceMac(name: String): String? = try {
    NetworkInterface.getByName(name)?.hardwareAddress?.joinToString(":") { "%02X".format(it) }
} catch (e: Exception) {
    null
}
