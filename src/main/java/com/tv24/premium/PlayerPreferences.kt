package com.tv24.premium

import android.content.Context

/**
 * The engine chosen in Settings, one for movies and series and one for live channels. Stored by
 * enum name, like DisplayModePreferences; ExoPlayer when nothing (or an unknown name) is stored.
 */
object PlayerPreferences {
    private const val PREFS_KEY = "player_prefs"
    private const val MOVIES_SERIES_KEY = "player_type_movies_series"
    private const val CHANNELS_KEY = "player_type_channels"

    fun getPlayerTypeForMoviesSeries(context: Context): PlayerType = get(context, MOVIES_SERIES_KEY)

    fun setPlayerTypeForMoviesSeries(context: Context, type: PlayerType) = set(context, MOVIES_SERIES_KEY, type)

    fun getPlayerTypeForChannels(context: Context): PlayerType = get(context, CHANNELS_KEY)

    fun setPlayerTypeForChannels(context: Context, type: PlayerType) = set(context, CHANNELS_KEY, type)

    private fun get(context: Context, key: String): PlayerType {
        val name = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE).getString(key, null)
        return PlayerType.entries.firstOrNull { it.name == name } ?: PlayerType.EXO_PLAYER
    }

    private fun set(context: Context, key: String, type: PlayerType) {
        context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE).edit().putString(key, type.name).apply()
    }
}
