/*
 * Shows the home screen for a navigation destination. It passes on the "type" argument, which
 * becomes "channels" when the entry has no arguments or no such string.
 */
package com.tv24.premium

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class HomeScreenRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        val type = backStackEntry.arguments?.getString("type") ?: "channels"
        HomeScreen(navController, type)
    }
}
