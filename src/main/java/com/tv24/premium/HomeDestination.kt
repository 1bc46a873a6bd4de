/*
 * Wraps the home screen as a callable navigation destination that passes it the nav controller and
 * ignores the animation scope and back stack entry.
 */
package com.tv24.premium

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class HomeDestination(
    private val navController: NavHostController,
) {
        @Composable
        operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
            HomeScreen(navController)
        }
}
