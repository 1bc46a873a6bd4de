/*
 * Reads series, season and episode arguments from a navigation back-stack entry and renders the
 * episodes screen with them.
 */
package com.tv24.premium

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class EpisodesDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // If the entry has no arguments bundle, each value falls back to 0, an empty name or
        // false, so the screen never receives null.
        val serieId = backStackEntry.arguments?.getInt("serieId") ?: 0
        val serieName = backStackEntry.arguments?.getString("serieName") ?: ""
        val season = backStackEntry.arguments?.getInt("season") ?: 0
        val episodeIndex = backStackEntry.arguments?.getInt("episodeIndex") ?: 0
        val isSpacetoon = backStackEntry.arguments?.getBoolean("spacetoon") ?: false
        ComposeEpisodes(serieId, serieName, season, episodeIndex, navController, spacetoon = isSpacetoon)
    }
}
