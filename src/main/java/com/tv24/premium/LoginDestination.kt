/*
 * Wraps the login screen as a callable navigation destination, giving it the nav controller while
 * leaving the animation scope and back stack entry unused.
 */
package com.tv24.premium

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class LoginDestination(
    private val navController: NavHostController,
) {
        @Composable
        operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
            LoginScreen(navController = navController)
        }
}
