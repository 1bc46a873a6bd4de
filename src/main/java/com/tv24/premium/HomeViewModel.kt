/*
 * Holds the home screen's state as Compose-observable properties: id lists for movies, series and
 * channels, loading flags, an expiry date and the selected home type. The type is read from the
 * "AppPrefs" preferences key "current_home_type" (default "channels") by initializeCurrentType on
 * its first call, and setCurrentType writes it back only when it changes. loadData fills the lists
 * and expiry date once in viewModelScope. forceReload lets loadData run again, and reset also
 * empties the data and re-reads the stored type.
 */
package com.tv24.premium

import android.content.Context
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.json.JSONArray

class HomeViewModel : ViewModel() {

    // Data state
    var moviesIds by mutableStateOf<List<Int>>(emptyList())
    var seriesIds by mutableStateOf<List<Int>>(emptyList())
    var channelsIds by mutableStateOf<List<Int>>(emptyList())
    var specialServices by mutableStateOf<List<Map<String, Any>>>(emptyList())
    /**
     * Starts true because loadData only runs while this is true; loadData's coroutine sets it
     * false at the end.
     */
    var isLoading by mutableStateOf(true)
    var progress by mutableFloatStateOf(0f)
    var expDate by mutableStateOf("")
    var hideMatureContent by mutableStateOf(false)

    // Flag to track if data has been loaded to prevent unnecessary reloads
    private var hasLoadedData by mutableStateOf(false)

    // Current type
    var currentType by mutableStateOf("channels")
        /**
         * Other code can read the type but must change it through setCurrentType, so each change
         * is also saved.
         */
        private set
    
    // Context captured during initialization
    private var _context: Context? = null
    
    // Flag to track if we've already initialized
    private var isInitialized by mutableStateOf(false)

    // Method to update type and save to preferences
    fun setCurrentType(type: String, context: Context, source: String = "unknown") {
        Log.d("HomeViewModel", "setCurrentType called: $type (from: $source, current: $currentType)")
        // Saves only on a real change, so setting "channels" while it is already "channels" writes
        // nothing; source only appears in the logs.
        if (currentType != type) {
            Log.d("HomeViewModel", "Changing currentType from $currentType to $type")
            currentType = type
            // Save to preferences immediately
            saveCurrentType(context, type)
        } else {
            Log.d("HomeViewModel", "Type unchanged, skipping save")
        }
    }

    // Method to initialize currentType only once
    fun initializeCurrentType(context: Context) {
        // Only the first call reads preferences, and later calls keep the in-memory type until
        // reset clears isInitialized.
        if (!isInitialized) {
            _context = context
            val prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
            // getString is nullable in Kotlin, so the default is repeated here.
            currentType = prefs.getString("current_home_type", "channels") ?: "channels"
            isInitialized = true
            Log.d("HomeViewModel", "Initialized currentType from SharedPreferences: $currentType")
        } else {
            Log.d("HomeViewModel", "Already initialized, skipping (currentType: $currentType)")
        }
    }

    // Internal method to save current type
    private fun saveCurrentType(context: Context, type: String) {
        val prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        // apply() writes in the background without blocking the caller.
        prefs.edit().putString("current_home_type", type).apply()
        Log.d("HomeViewModel", "Saved currentType to SharedPreferences: $type")
    }

    // Load data once
    fun loadData(apiService: ApiService, context: Context) {
        // A load runs only when hasLoadedData is false and isLoading is true, which holds in the
        // fresh state and after forceReload or reset.
        if (!hasLoadedData && isLoading) {
            viewModelScope.launch {
                initializeApp(apiService, context) { map ->
                    moviesIds = (map["all_movies_ids"] as? JSONArray)?.toIntList() ?: emptyList()
                    seriesIds = (map["all_series_ids"] as? JSONArray)?.toIntList() ?: emptyList()
                    channelsIds = (map["all_channels_ids"] as? JSONArray)?.toIntList() ?: emptyList()
                }
                fetchExpireDate(context) { date ->
                    expDate = date
                }
                // These flags change only after both calls return, so the loading state covers the
                // id lists and the expiry date.
                isLoading = false
                hasLoadedData = true
                Log.d("HomeViewModel", "loadData finished")
            }
        } else {
            Log.d("HomeViewModel", "Data already loaded, skipping reload")
        }
    }
    
    // Method to force reload
    fun forceReload() {
        // Clears nothing and starts no load; the old lists stay until the next loadData call
        // replaces them.
        hasLoadedData = false
        isLoading = true
        progress = 0f
    }
    
    // Method to completely reset the ViewModel
    fun reset(context: Context) {
        Log.d("HomeViewModel", "Resetting HomeViewModel to initial state")
        moviesIds = emptyList()
        seriesIds = emptyList()
        channelsIds = emptyList()
        specialServices = emptyList()
        isLoading = true
        progress = 0f
        expDate = ""
        hasLoadedData = false
        // Lets the next initializeCurrentType call read preferences again.
        isInitialized = false
        
        // Restore currentType from preferences
        val prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        currentType = prefs.getString("current_home_type", "channels") ?: "channels"
        Log.d("HomeViewModel", "HomeViewModel reset complete, currentType: $currentType")
    }
}
