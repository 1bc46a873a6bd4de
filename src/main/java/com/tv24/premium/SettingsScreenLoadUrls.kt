/*
 * Fetches the server URL list from the API into Compose state, then restores the previously chosen
 * URL id from the AppPrefs shared preferences, holding the loading flag true meanwhile.
 */
package com.tv24.premium

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun loadUrls(
    apiService: ApiService,
    context: android.content.Context,
    isLoadingUrls: MutableState<Boolean>,
    serverUrls: MutableState<List<Map<String, Any>>>,
    selectedUrlId: MutableState<Int?>
) {
    isLoadingUrls.value = true
    serverUrls.value = apiService.listUrls()
    
    // The context must be an Activity, or this cast throws.
    val sharedPref = (context as Activity).getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
    // Null means no choice was ever saved.
    val savedUrlId = if (sharedPref.contains("selected_url_id")) {
        sharedPref.getInt("selected_url_id", -1)
    } else {
        null
    }
    selectedUrlId.value = savedUrlId
    isLoadingUrls.value = false
}
