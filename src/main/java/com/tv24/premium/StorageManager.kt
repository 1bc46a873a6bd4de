package com.tv24.premium

import android.content.Context
import androidx.core.content.edit

/**
 * Where the app finds its backend: the API base URL, kept in AppPrefs under "api_url". Settings'
 * server list replaces it; until then the default below is used.
 */
object StorageManager {
    private const val KEY_API_URL = "api_url"
    const val DEFAULT_API_URL = "http://localhost:8080/"

    fun getApiUrl(context: Context): String? =
        context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getString(KEY_API_URL, DEFAULT_API_URL)

    fun setApiUrl(context: Context, url: String) {
        context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit { putString(KEY_API_URL, url) }
    }
}
