/*
 * Builds the actor details screen from a navigation back-stack entry. It reads the actor as a JSON
 * string and a "type" that falls back to "movies", then passes both on with the controller.
 */
package com.tv24.premium

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.google.gson.Gson

class ActorDetailsScreenRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        val actorJson = backStackEntry.arguments?.getString("actorJson")
        val type = backStackEntry.arguments?.getString("type") ?: "movies"
        // Keyed on the raw JSON string, so Gson parses it again only when that argument changes,
        // not on every recomposition.
        val actor = remember(actorJson) {
            Gson().fromJson(actorJson, Actor::class.java)
        }
        ActorDetailsScreen(navController, actor!!, type)
    }
}
