/*
 * Decodes a movie passed as a JSON string argument into a map, logs it, and renders the movie
 * screen with it.
 */
package com.tv24.premium

import android.util.Log

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.google.gson.Gson

internal class MoviesDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A parse exception or a missing argument yields an empty map, so the movie screen never
        // gets null.
        val itemMap = try {
            val itemJson = backStackEntry.arguments?.getString("item")
            if (itemJson != null) {
                val gson = Gson()
                // Gson returns null for input such as the literal text null, hence the extra
                // empty-map fallback.
                gson.fromJson<HashMap<String, Any>?>(itemJson, MovieItemMapTypeToken().type) ?: HashMap<String, Any>()
            } else {
                HashMap<String, Any>()
            }
        } catch (e: Exception) {
            HashMap<String, Any>()
        }
        Log.d("itemMap movie", "Parsed itemMap: $itemMap")
        ComposeMovies(itemMap, navController = navController)
    }
}
