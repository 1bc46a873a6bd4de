/*
 * Wraps the category selection screen as a callable navigation destination, handing it only the
 * nav controller; the animation scope and back stack entry go unused.
 */
package com.tv24.premium

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class CategorySelectionDestination(
    private val navController: NavHostController,
) {
        @Composable
        operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
            CategorySelectionScreen(navController)
        }
}
