package com.tv24.premium

import android.content.Context

/**
 * The engine chosen in Settings, one for movies and series and one for live channels, and the
 * default one, used where a kind has no choice of its own. Stored by enum name, like
 * DisplayModePreferences; ExoPlayer when nothing (or an unknown name) is stored.
 */
object PlayerPreferences {
    private const val PREFS_KEY = "player_prefs"
    private const val MOVIES_SERIES_KEY = "player_type_movies_series"
    private const val CHANNELS_KEY = "player_type_channels"
    private const val DEFAULT_KEY = "player_type_default"

    fun getPlayerTypeForMoviesSeries(context: Context): PlayerType = get(context, MOVIES_SERIES_KEY)

    fun setPlayerTypeForMoviesSeries(context: Context, type: PlayerType) = set(context, MOVIES_SERIES_KEY, type)

    fun getPlayerTypeForChannels(context: Context): PlayerType = get(context, CHANNELS_KEY)

    fun setPlayerTypeForChannels(context: Context, type: PlayerType) = set(context, CHANNELS_KEY, type)

    /** The engine for whichever kind has no choice of its own. */
    fun getDefaultPlayerType(context: Context): PlayerType = get(context, DEFAULT_KEY)

    fun setDefaultPlayerType(context: Context, type: PlayerType) = set(context, DEFAULT_KEY, type)

    private fun get(context: Context, key: String): PlayerType {
        val prefs = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE)
        val name = prefs.getString(key, null) ?: prefs.getString(DEFAULT_KEY, null)
        return PlayerType.entries.firstOrNull { it.name == name } ?: PlayerType.EXO_PLAYER
    }

    private fun set(context: Context, key: String, type: PlayerType) {
        context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE).edit().putString(key, type.name).apply()
    }
}
