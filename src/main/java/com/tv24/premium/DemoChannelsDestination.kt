/*
 * Renders DemoChannelsScreen for a nav route, reading categoryId from the back stack entry and
 * passing it on with the held controller.
 */
package com.tv24.premium

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class DemoChannelsDestination(
    private val navController: NavHostController,
) {
        @Composable
        operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
            // Only a missing arguments bundle gives -1; Bundle.getInt returns 0 for a missing key.
            val categoryId = backStackEntry.arguments?.getInt("categoryId") ?: -1
                        // The entry itself is not passed on; the screen sees only the controller
                        // and the id.
                        DemoChannelsScreen(navController, categoryId)
        }
}
