package com.tv24.premium

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import java.net.URLDecoder

class ShortVideoScreenRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        val gifPathRaw = backStackEntry.arguments?.getString("gifPath") ?: ""
        val providerNameRaw = backStackEntry.arguments?.getString("providerName") ?: ""
        // URLDecoder turns '+' into a space.
        val gifPath = URLDecoder.decode(gifPathRaw, "utf-8")
        val providerName = URLDecoder.decode(providerNameRaw, "utf-8")
        ShortVideoScreen(
            gifPath,
            {
                // Re-encodes the name for the query and sends specialService=null, which the
                // categories route reads as absent.
                navController.navigate(
                    "categories_screen/provider?watchProvider=${Uri.encode(providerName)}&specialService=null"
                ) {
                    // Clears everything above home but keeps home (this short video goes, so Back
                    // returns to home, whichever home route it was); single top stops a duplicate on
                    // top.
                    popUpTo("fullscreen_gif/{gifPath}/{providerName}") { inclusive = true }
                    launchSingleTop = true
                }
            }
        )
    }
}
