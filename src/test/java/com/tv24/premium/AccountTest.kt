package com.tv24.premium

import android.provider.Settings
import androidx.activity.compose.setContent
import org.junit.Assert.assertTrue
import org.junit.Test

class AccountTest : AppTest() {
    /** Nothing in the app navigates to mac_screen: its screen is shown as the route shows it. */
    @Test
    fun macScreenShowsTheDeviceIds() {
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-42")
        startApp()
        scenario!!.onActivity { it.setContent { MacScreen() } }
        waitForText("device-42")
        assertTrue(shows("MAC Address (Ethernet)") && shows("MAC Address (WiFi)"))
    }
}
