/*
 * Reads and writes the multi-screen switch and the screen count in their own private
 * SharedPreferences file. Each call opens the file again rather than caching a handle. Writes use
 * apply(), so the next get sees the new value at once while the disk write finishes in the
 * background.
 */
package com.tv24.premium

import android.content.Context

/** The live player's multi-screen setting: whether it is on and how many screens it shows. */
object MultiScreenPreferences {
    private const val PREFS_KEY = "multi_screen_prefs"
    private const val MODE_KEY = "multi_screen_mode"
    private const val COUNT_KEY = "multi_screen_count"

    fun getMultiScreenMode(context: Context): Boolean =
        context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE).getBoolean(MODE_KEY, false)

    fun setMultiScreenMode(context: Context, enabled: Boolean) {
        context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE).edit().putBoolean(MODE_KEY, enabled).apply()
    }

    /**
     * Returns 2 when nothing is stored. This object puts no limit on the count, but the settings
     * row only offers 2 and 4.
     */
    fun getMultiScreenCount(context: Context): Int =
        context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE).getInt(COUNT_KEY, 2)

    fun setMultiScreenCount(context: Context, count: Int) {
        context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE).edit().putInt(COUNT_KEY, count).apply()
    }
}
