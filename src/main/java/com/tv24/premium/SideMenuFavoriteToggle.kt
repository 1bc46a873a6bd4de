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

/**
 * Adds [id] to the favourites kept under [favoritesKey] (a JSON array of ids, as Favourites reads
 * "channelsFavorite"), or removes it when present; [favList] follows.
 */
fun toggleFavorite(prefs: SharedPreferences, favoritesKey: String, favList: MutableState<List<String>>, id: String) {
    val updated = if (id in favList.value) favList.value - id else favList.value + id
    prefs.edit().putString(favoritesKey, org.json.JSONArray(updated).toString()).apply()
    favList.value = updated
}

/** The favourites kept under [favoritesKey]. */
fun loadFavoriteIds(prefs: SharedPreferences, favoritesKey: String): List<String> = try {
    val array = org.json.JSONArray(prefs.getString(favoritesKey, "[]") ?: "[]")
    (0 until array.length()).map { array.get(it).toString() }
} catch (e: org.json.JSONException) {
    emptyList()
}
