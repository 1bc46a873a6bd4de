/*
 * Builds the item details screen from a navigation back-stack entry. It reads the item's id, type,
 * source flags and optional last-watched position, then hands them all, unchanged apart from
 * defaults, to the screen.
 */
package com.tv24.premium

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class ItemDetailsScreenRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Bundle.getInt already gives 0 for a missing key, so the ?: 0 applies only when the entry
        // has no arguments at all. The same holds for getBoolean and false on the two flags.
        val itemId = backStackEntry.arguments?.getInt("itemId") ?: 0
        val itemType = backStackEntry.arguments?.getString("itemType") ?: "movies"
        val fromTmdb = backStackEntry.arguments?.getBoolean("fromTmdb") ?: false
        // No default is applied here, so the season stays null when absent and the screen must
        // handle that case.
        val lastWatchedSeason = backStackEntry.arguments?.getString("lastWatchedSeason")
        // The route defaults a missing episode to -1; this is null only when the entry has no
        // arguments at all.
        val lastWatchedEpisode = backStackEntry.arguments?.getInt("lastWatchedEpisode")
        val spacetoon = backStackEntry.arguments?.getBoolean("spacetoon") ?: false
        
        ItemDetailsScreen(
            navController, 
            itemId, 
            itemType, 
            fromTmdb, 
            lastWatchedSeason, 
            lastWatchedEpisode,
            spacetoon
        )
    }
}
