package com.tv24.premium

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@Composable
fun ProgressLoader(progress: Float) {
    val context = LocalContext.current
    // The bars take 60% of the screen width in dp.
    val screenWidthDp = LocalConfiguration.current.screenWidthDp.times(0.6f)
    // Each change of progress animates from the currently shown value over one second at a linear
    // rate.
    val animatedProgress by animateFloatAsState(
        targetValue = progress,
        animationSpec = linearProgressAnimation()
    )


    // Both bars share one Box, and the red bar is drawn second so it sits on top of the grey
    // full-length bar.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 32.dp), // Add padding from bottom of the screen
        contentAlignment = Alignment.BottomCenter // Align progress bar to the bottom center
    ) {
        // Background progress bar (full progress)
        LinearProgressIndicator(
            progress = { 1f }, // Full progress
            modifier = Modifier.width(screenWidthDp.dp),
            color = Color.LightGray.copy(alpha = 0.5f),
            trackColor = Color.Transparent // Transparent to keep full progress
        )

        // Foreground progress bar (animated)
        LinearProgressIndicator(
            progress = { animatedProgress }, // Animated progress
            modifier = Modifier.width(screenWidthDp.dp),
            color = Color.Red, // Color of the foreground bar
            trackColor = Color.Transparent // Transparent to keep only the animated bar visible
        )
    }

}

private fun linearProgressAnimation(): AnimationSpec<Float> {
    return tween(durationMillis = 1000, easing = LinearEasing)
}


suspend fun initializeApp(apiService: ApiService, context: Context, onComplete: (Map<String, Any>) -> Unit) {
    val preferences = loadMapFromSharedPreferences(context)
    // Only categories stored as true are kept. With no saved map this list is empty and is still
    // passed to getBouquets.
    var filteredCategoryIds = preferences.filter { it.value }.keys.toList()

    val sharedPreferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
    // Defaults to true, so the restricted categories are removed unless the flag has been saved as
    // false.
    val isMatureContentEnabled = sharedPreferences.getBoolean("hide_mature_content", true)

    Log.d("mature_content_home","value :"+isMatureContentEnabled)
    if (isMatureContentEnabled) {
        val restrictedIds = listOf(269, 268,59,57,47,34,10)

        filteredCategoryIds = filteredCategoryIds.filterNot { it in restrictedIds }

    }
    Log.d("mature_content_home","enter filter")
    Log.d("mature_content_home",filteredCategoryIds.toString())

    val bouquetData = apiService.getBouquets(filteredCategoryIds)
    val allMoviesArray = bouquetData["all_movies_ids"]
    val allSeriesArray = bouquetData["all_series_ids"]
    val allChannelsArray = bouquetData["all_channels_ids"]

    if (allMoviesArray is JSONArray && allSeriesArray is JSONArray && allChannelsArray is JSONArray) {
        saveIdsToPrefs(
            context,
            movies = allMoviesArray.toIntList(),
            series = allSeriesArray.toIntList(),
            channels = allChannelsArray.toIntList()
        )
    } else {
        Log.e("initializeApp", "Missing or invalid data for movie/series/channel IDs")
    }

    // Runs even when the ID arrays were missing or invalid. In that case the previously saved ID
    // sets stay as they were.
    onComplete(bouquetData)
}

suspend fun fetchExpireDate(context: Context, onResult: (String) -> Unit) {
    val sharedPreferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
    val expireDate = sharedPreferences.getString("exp_date", null)

    try {
        if (expireDate == null) {
            // No expiration date means lifetime access
            onResult("Lifetime Access")
        } else if (expireDate.equals("N/A", ignoreCase = true)) {
            // Expiration date is N/A, treat as lifetime access
            onResult("Lifetime Access")
        } else {
            // A date-only pattern parses to midnight in the default time zone, so the count runs
            // to the start of the expiry day.
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            // Strict parsing makes impossible dates such as day 30 of February throw, and the
            // catch below reports them as "Lifetime Access".
            formatter.isLenient = false  // Enforce strict date validation

            // Parse the expiration date
            val expirationDate: Date? = formatter.parse(expireDate)
            val currentDate = Calendar.getInstance().time

            if (expirationDate != null) {
                val difference = expirationDate.time - currentDate.time
                // 86,400,000 ms per day. Integer division truncates, so 36 hours left gives 1 day,
                // and anything under 24 hours gives 0, which is reported as "Expired".
                val daysLeft = difference / (1000 * 60 * 60 * 24)

                if (daysLeft > 0) {
                    onResult("Expire in $daysLeft days")
                } else {
                    onResult("Expired")
                }
            } else {
                // If the parsed date is null, fallback to "Lifetime Access"
                onResult("Lifetime Access")
            }
        }
    } catch (e: Exception) {
        Log.e("fetchExpireDate", "Error parsing date: ${e.message}")
        // Null, "N/A", unparseable and failing input all end up as "Lifetime Access".
        onResult("Lifetime Access") // Fallback on error
    }
}





suspend fun fetchSpecialServices(apiService: ApiService, onResult: (List<Map<String, Any>>) -> Unit) {

        try {
            val tempList = apiService.getKidsSpecialService(false, true)
            onResult(tempList)
        } catch (e: Exception) {
            println("Error fetching special services: $e")
            // Callers cannot tell a failed request from an empty result.
            onResult(emptyList()) // Pass an empty list in case of an error
        }
}

fun loadMapFromSharedPreferences(context: Context): Map<Int, Boolean> {
    val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
    val jsonString = sharedPreferences.getString("id_bool_map", null)

    return if (jsonString != null) {
        try {
            // Convert JSON string back to Map<Int, Boolean>
            val jsonObject = JSONObject(jsonString)
            // Each key must be an integer string. Values may be booleans or the strings "true" and
            // "false".
            jsonObject.keys().asSequence().associate { key -> key.toInt() to jsonObject.getBoolean(key) }
        } catch (e: JSONException) {
            println("Error parsing JSON: $e")
            // Malformed JSON yields an empty map, which means no categories are selected.
            emptyMap()
        }
    } else {
        // Return empty map if no data found
        emptyMap()
    }
}

fun saveIdsToPrefs(context: Context, movies: List<Int>, series: List<Int>, channels: List<Int>) {
    val sharedPreferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
    // Each set replaces the previously stored one. Converting to a set drops duplicate IDs and
    // their order.
    val editor = sharedPreferences.edit()

    // Save the IDs as String sets (Android SharedPreferences stores strings, so convert Ints to Strings)
    editor.putStringSet("moviesIds", movies.map { it.toString() }.toSet())
    editor.putStringSet("seriesIds", series.map { it.toString() }.toSet())
    editor.putStringSet("channelsIds", channels.map { it.toString() }.toSet())

    // apply() writes to disk asynchronously, while the in-memory values update at once.
    editor.apply() // Apply the changes to SharedPreferences

}

fun JSONArray.toIntList(): List<Int> {
    // getInt throws JSONException for an element that is not a number or a numeric string.
    return List(length()) { getInt(it) }
}
