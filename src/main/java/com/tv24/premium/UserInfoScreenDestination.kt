/*
 * Navigation destination that ignores its back-stack arguments and animation scope and shows the
 * user info screen with the shared controller.
 */
package com.tv24.premium

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class UserInfoScreenDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        UserInfoScreen(navController)
    }
}
