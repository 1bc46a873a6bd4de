package com.tv24.premium

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.navigation.NavController
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Fetches channel, movie and series details for the favorites on the IO dispatcher.
// Any failure is logged and yields three empty maps.
suspend fun fetchDetails(
    context: Context,
    apiService: ApiService,
    moviesIds: List<Int>,
    seriesIds: List<Int>,
    channelsIds:List<Int>,
    channels: List<Int>,
    movies: List<Int>,
    series: List<Int>
): Triple<Map<Int, Map<String, Any?>?>, Map<Int, Map<String, Any?>?>, Map<Int, Map<String, Any?>?>> {
    // One failed fetch discards all results, because the catch returns three empty maps.
    return withContext(Dispatchers.IO) {
        try {
            Log.d("FetchDetails-Channels", "Channels list: $channels")
            Log.d("FetchDetails-Movies", "Movies list: $movies")
            Log.d("FetchDetails-Series", "Series list: $series")

            // Channels without details are skipped
            val channelDetails = channels.mapNotNull { id -> apiService.getChannelDetails(id)?.let { id to it } }.toMap()
            // Unlike channels, movies and series keep every id, mapped to null when no details
            // come back. A repeated id is fetched again, and the map keeps the later result.
            val movieDetails = movies.associateWith { id -> apiService.getMovieDetails(id, moviesIds) }
            val seriesDetails = series.associateWith { id -> apiService.getSeriesDetails(id, seriesIds) }

            // Log fetched data
            Log.d("FetchDetails-Channels", "Channels list: $channelDetails")
            Log.d("FetchDetails-Movies", "Movies list: $movieDetails")
            Log.d("FetchDetails-Series", "Series list: $seriesDetails")

            Triple(channelDetails, movieDetails, seriesDetails)
        } catch (e: Exception) {
            Log.e("FetchDetails-Error", "Failed to fetch details", e)
            Triple(emptyMap(), emptyMap(), emptyMap())
        }
    }
}

fun navigateToChannelPlayerFavSearch(
    navController: NavController,
    item: Map<String, Any?>,
    categoryName: String,
    items: List<Map<String, Any?>>,
    categoryId: Int
) {
    // If serializing or navigating throws, the error is only logged and no navigation happens.
    try {
        // Copy the items into a new list
        val safeItems = items.toList()

        // Convert items to JSON strings
        val itemJson = Gson().toJson(item)
        // Uri.encode escapes the JSON so its quotes, '&' and '=' cannot split the query
        // parameters.
        val itemsJson = Gson().toJson(safeItems)

        // Build the route with proper encoding
        val route = "playChannel?" +
                "item=${Uri.encode(itemJson)}&" +
                "items=${Uri.encode(itemsJson)}&" +
                "category=${Uri.encode(categoryName)}&" +
                "categoryId=$categoryId&" +
                "isFavoriteOrSearch=true"

        navController.navigate(route)
    } catch (e: Exception) {
        Log.e("Navigation", "Failed to navigate to channel player: ${e.message}")
    }
}
