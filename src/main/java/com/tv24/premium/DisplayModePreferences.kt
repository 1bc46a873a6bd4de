/*
 * Stores the display mode and grid size as enum names in one private SharedPreferences file. If a
 * key is missing, or the stored name matches no constant, the getters fall back to GRID and
 * MEDIUM. Setters use apply, which updates memory at once and writes to disk in the background.
 */
package com.tv24.premium

import android.content.Context

/**
 * Manages user preferences for display mode and grid size
 */
object DisplayModePreferences {
    private const val PREFS_KEY = "display_mode_prefs"
    private const val DISPLAY_MODE_KEY = "display_mode"
    private const val GRID_SIZE_KEY = "grid_size"
    
    fun getDisplayMode(context: Context): DisplayMode {
        val prefs = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE)
        val modeName = prefs.getString(DISPLAY_MODE_KEY, DisplayMode.GRID.name)
        // valueOf throws IllegalArgumentException for an unknown name, so a stored value such as
        // "LIST" yields GRID.
        return try {
            DisplayMode.valueOf(modeName ?: DisplayMode.GRID.name)
        } catch (e: IllegalArgumentException) {
            DisplayMode.GRID
        }
    }
    
    fun setDisplayMode(context: Context, mode: DisplayMode) {
        val prefs = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE)
        prefs.edit().putString(DISPLAY_MODE_KEY, mode.name).apply()
    }
    
    fun getGridSize(context: Context): GridSize {
        val prefs = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE)
        val sizeName = prefs.getString(GRID_SIZE_KEY, GridSize.MEDIUM.name)
        return try {
            GridSize.valueOf(sizeName ?: GridSize.MEDIUM.name)
        } catch (e: IllegalArgumentException) {
            GridSize.MEDIUM
        }
    }
    
    fun setGridSize(context: Context, size: GridSize) {
        val prefs = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE)
        prefs.edit().putString(GRID_SIZE_KEY, size.name).apply()
    }
}
