package com.tv24.premium

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

/**
 * Click handler that toggles this channel's favorite, using its id as a string.
 */
class SideMenuFavoriteToggle(
    private val channel: ChannelItem,
    private val prefs: SharedPreferences,
    private val favoritesKey: String,
    private val favList: MutableState<List<String>>
) : () -> Unit {
    override fun invoke() {
        toggleFavorite(prefs, favoritesKey, favList, channel.id.toString())
    }
}
