package com.tv24.premium

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.widget.Toast
import androidx.core.content.edit
import androidx.navigation.NavController
import org.json.JSONException
import org.json.JSONObject

// Suspend function to save user data and navigate
private suspend fun saveUserDataAndNavigate(context: Context, navController: NavController, apiService: ApiService, data: Map<String, Any>, activationCode: String) {
    val sharedPreferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
    // Values may be numbers or numeric strings; others are dropped, e.g. {"a":"5","b":7,"c":"x"}
    // gives [5, 7].
    val bouquetNames = (data["bouquet"] as? Map<*, *>) ?: emptyMap<String, Any>()
    val bouquetIds = bouquetNames.values.mapNotNull { value ->
        when (value) {
            is Number -> value.toInt()
            is String -> value.toIntOrNull()
            else -> null
        }
    }
    sharedPreferences.edit {
        putBoolean("vpn_enabled", data["vpn_status"] as? Boolean ?: false)
        // Missing fields are stored as 0, "" or false rather than left unset.
        putInt("user_id", (data["user_id"] as? Number)?.toInt() ?: 0)
        putString("exp_date", data["exp_date"] as? String ?: "")
        putString("username", data["username"] as? String ?: "")
        putString("password", data["password"] as? String ?: "")
        putString("activation_code", activationCode)
        putString("bouquet_names", JSONObject(bouquetNames).toString())
        putStringSet("bouquet_ids", bouquetIds.map { it.toString() }.toSet())
        putBoolean("demo", data["demo"] as? Boolean ?: false)
    }

    // Initialize or update id_bool_map based on bouquetIds
    val idBoolMapJson = sharedPreferences.getString("id_bool_map", null)
    // The first login marks every bouquet as enabled; later logins keep the stored flags for
    // bouquets that are still present.
    if (idBoolMapJson.isNullOrEmpty()) {
        initializeMapWithDefaults(context, sharedPreferences, bouquetIds)
    } else {
        updateIdBoolMap(context, sharedPreferences, bouquetIds)
    }

    // Check if VPN is enabled
    val vpnEnabled = sharedPreferences.getBoolean("vpn_enabled", false)
    if (vpnEnabled) {
        val currentVpnVersion = sharedPreferences.getInt("vpn_version", 0)
        val response = apiService.getVpnConfig(currentVpnVersion)
        val newVersion = (response["version"] as? Number)?.toInt()
        // Only a strictly newer version replaces the stored config; an equal, older or missing
        // version keeps it.
        if (newVersion != null && newVersion > currentVpnVersion) {
            sharedPreferences.edit {
                putInt("vpn_version", newVersion)
                putString("vpn_config", response["config_text"] as? String ?: "")
            }
        }
    }
    navController.navigate("category_selection") {
        // Login is removed from the back stack, so Back does not return to it.
        popUpTo("login") { inclusive = true }
    }
}

// Function to initialize id_bool_map with all true
private fun initializeMapWithDefaults(context: Context, sharedPreferences: SharedPreferences, bouquetIds: List<Int>) {
    val defaultMap = bouquetIds.associate { it.toString() to true }
    val defaultJson = JSONObject(defaultMap).toString()
    sharedPreferences.edit {
        putString("id_bool_map", defaultJson)
    }
}

// Function to update id_bool_map based on bouquetIds
private fun updateIdBoolMap(context: Context, sharedPreferences: SharedPreferences, bouquetIds: List<Int>) {
    val existingMapJson = sharedPreferences.getString("id_bool_map", "{}") ?: "{}"
    val existingMap = JSONObject(existingMapJson).toMap() as MutableMap<String, Boolean>
    val bouquetIdStrings = bouquetIds.map { it.toString() }

    // Remove entries not in bouquetIds
    val keysToRemove = existingMap.keys.filter { it !in bouquetIdStrings }
    // Keys are collected first and then removed, so the key set is not modified while it is being
    // iterated.
    keysToRemove.forEach { existingMap.remove(it) }

    // Add missing entries with true
    bouquetIdStrings.forEach { id ->
        if (!existingMap.containsKey(id)) {
            existingMap[id] = true
        }
    }

    // Save updated map
    val updatedJson = JSONObject(existingMap).toString()
    sharedPreferences.edit {
        putString("id_bool_map", updatedJson)
    }
}

// Helper extension to convert JSONObject to Map
@Throws(JSONException::class)
fun JSONObject.toMap(): Map<String, Any> {
    val map = mutableMapOf<String, Any>()
    keys().forEach { key ->
        val value = get(key)
        // Only nested objects become maps; arrays stay as JSONArray.
        if (value is JSONObject) {
            map[key] = value.toMap()
        } else {
            value?.let { map[key] = it }
        }
    }
    return map
}

// restore an activation code to log in
private suspend fun restore(
    context: Context,
    navController: NavController,
    apiService: ApiService,
    setCode: (String) -> Unit,
    setLoading: (Boolean) -> Unit
) {
    setLoading(true)
    if (!isNetworkAvailable(context)) {
        showSnackbar(context, "No internet connection")
        setLoading(false)
        return
    }

    try {
        val androidId = getAndroidId(context)
        // Android reports this fixed address when the real hardware MAC is withheld, so it is
        // mapped to null and treated as unavailable.
        val macAddress = getMacAddress().takeIf { it != "02:00:00:00:00:00" }
        val tvBoxMacAddress = getTvBoxMacAddress().takeIf { it != "02:00:00:00:00:00" }
        
        // Check if both IDs are unavailable
        if (androidId == null && macAddress == null) {
            showSnackbar(context, "Device identifiers not available")
            setLoading(false)
            return
        }
        println("Android ID: $androidId")
        println("MAC Address: $macAddress")

        Log.d("restore", "Calling restoreWithDeviceId with Android ID: $androidId and MAC Address: $macAddress")
        val response = apiService.restoreWithDeviceId(androidId, macAddress, tvBoxMacAddress)
        Log.d("restore", response.toString())
        if (response["success"] == true && response["username"] != null) {
            // A non-string username throws here and ends in the generic error below.
            val firstCode = response["username"] as String
            setCode(firstCode)
            // On this path loginWithCode receives setLoading and is left to clear the loading
            // state.
            loginWithCode(context, navController, apiService, firstCode, setLoading)
        } else {
            showSnackbar(context, response["message"] as? String ?: "Failed to restore activation code")
            setLoading(false)
        }
    } catch (e: Exception) {
        println("Restore error: $e")
        showSnackbar(context, "An error occurred during restore")
        setLoading(false)
    }
}

// Network check; currently always reports the network as available
private fun isNetworkAvailable(context: Context): Boolean {
    return true
}

// Show a long toast message
private fun showSnackbar(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}
