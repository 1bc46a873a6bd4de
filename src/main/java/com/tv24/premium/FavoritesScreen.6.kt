package com.tv24.premium

import android.content.Context
import android.util.Log
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

private val TextGray = Color(0xFFB0B0B0)

// Row showing a key symbol followed by the action it triggers.
@Composable
private fun NavigationHint(
    action: String,
    key: String = "↓"
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            key,
            color = TextGray,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.width(8.dp))
        Text(
            action,
            color = TextGray,
            fontSize = 12.sp
        )
    }
}

// Returns the favourite ids as (channels, movies, series).
suspend fun loadFavorites(
    context: Context
): Triple<List<Int>, List<Int>, List<Int>> = withContext(Dispatchers.IO) {

    val prefs = context.getSharedPreferences(
        "AppPrefs",
        Context.MODE_PRIVATE
    )

    // Channels are stored as a JSON array string, unlike movies and series; a missing key falls
    // back to "[]", giving an empty list.
    val channels = (prefs.getString(
        "channelsFavorite",
        "[]"
    ) ?: "[]").parseIds()

    // Ids come from a string set, so duplicates cannot occur; values that are not integers are
    // dropped.
    val movies = prefs.getStringSet(
        "movies",
        emptySet()
    ).orEmpty()
        .mapNotNull { it.toIntOrNull() }

    val series = prefs.getStringSet(
        "series",
        emptySet()
    ).orEmpty()
        .mapNotNull { it.toIntOrNull() }

    Log.d("FavoritesLoader", "Movies: $movies")
    Log.d("FavoritesLoader", "Series: $series")
    Log.d("FavoritesLoader", "Channels: $channels")

    return@withContext Triple(
        channels,
        movies,
        series
    )
}

// Parses a JSON array of ids, skipping entries that are not integers.
private fun String.parseIds(): List<Int> {

    return try {
        val json = JSONArray(this)

        (0 until json.length()).mapNotNull { index ->
            try {
                // getString also turns numbers into text, so ["3", 7, "x", 1.5] yields [3, 7];
                // decimals and other text are skipped.
                json.getString(index).toInt()
            } catch (_: Exception) {
                null
            }
        }

    } catch (_: Exception) {
        // Malformed or non-array text yields an empty list instead of an exception.
        emptyList()
    }
}
