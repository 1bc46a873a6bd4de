package com.tv24.premium

import android.content.Context
import android.util.Log
import androidx.navigation.NavController

suspend fun loginWithCode(
    context: Context,
    navController: NavController,
    apiService: ApiService,
    code: String,
    setLoading: (Boolean) -> Unit
) {
    setLoading(true)

    if (!isNetworkAvailable(context)) {
        showSnackbar(context, "No internet connection")
        setLoading(false)
        // This return is outside the try, so the finally below never runs for it and loading has
        // to be cleared here.
        return
    }

    try {
        // Get device information
        val androidId = getAndroidId(context)
        // Android reports 02:00:00:00:00:00 when the real MAC is hidden, so that placeholder
        // becomes null and is left out of the request.
        val macAddress = getMacAddress().takeIf { it != "02:00:00:00:00:00" }
        val tvBoxMacAddress = getTvBoxMacAddress().takeIf { it != "02:00:00:00:00:00" }

        val requestParams = mutableMapOf(
            "username" to code,
            "app" to "24tv"
        ).apply {
            // Null device identifiers are omitted from the map rather than sent as empty values.
            androidId?.let { put("device_id", it) }
            macAddress?.let { put("mac_adress", it) }
            tvBoxMacAddress?.let { put("mac_adress2", it) }
        }

        val data = apiService.loginWithCode(requestParams)
        Log.d("API_RESPONSE", data.toString())

        // Only a Boolean true passes. A missing key, null or the string "true" falls through to
        // the failure message.
        if (data["success"] == true) {
            saveUserDataAndNavigate(context, navController, apiService, data, code)
        } else {
            val message = data["message"]?.toString()
                ?: "Login failed. Please check your activation code."
            showSnackbar(context, message)
        }
    } catch (e: Exception) {
        showSnackbar(context, "Error during login: ${e.message}")
        Log.e("LOGIN_ERROR", "Login failed", e)
    } finally {
        // Runs after success, a refused login or an exception, so the loading state is cleared on
        // every path past the network check.
        setLoading(false)
    }
}

suspend fun loginWithPassword(
    context: Context,
    navController: NavController,
    apiService: ApiService,
    username: String,
    password: String,
    setLoading: (Boolean) -> Unit
) {
    setLoading(true)

    if (!isNetworkAvailable(context)) {
        showSnackbar(context, "No internet connection")
        setLoading(false)
        return
    }

    try {
        // Get device information
        val androidId = getAndroidId(context)
        val macAddress = getMacAddress().takeIf { it != "02:00:00:00:00:00" }
        val tvBoxMacAddress = getTvBoxMacAddress().takeIf { it != "02:00:00:00:00:00" }

        val requestParams = mutableMapOf(
            "username" to username,
            "password" to password,
            "use_password" to "true",
            "app" to "24tv"
        ).apply {
            androidId?.let { put("device_id", it) }
            macAddress?.let { put("mac_adress", it) }
            tvBoxMacAddress?.let { put("mac_adress2", it) }
        }

        // Password login goes to the same endpoint as code login. The use_password entry tells the
        // two apart.
        val data = apiService.loginWithCode(requestParams)
        Log.d("API_RESPONSE", data.toString())

        if (data["success"] == true) {
            saveUserDataAndNavigate(context, navController, apiService, data, username)
        } else {
            val message = data["message"]?.toString()
                ?: "Login failed. Please check your username and password."
            showSnackbar(context, message)
        }
    } catch (e: Exception) {
        showSnackbar(context, "Error during login: ${e.message}")
        Log.e("LOGIN_ERROR", "Login failed", e)
    } finally {
        setLoading(false)
    }
}
