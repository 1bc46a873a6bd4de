package com.tv24.premium

import android.app.Activity
import android.content.Context
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController

// Entry point of the movies player: resolves the host window, keeps the screen on while the
// player is shown, and hands off to the screen composable.
@Composable
fun ComposeMovies(
    item: Map<String, Any>,
    context: Context = LocalContext.current,
    navController: NavController
) {
    // Throws ClassCastException unless the context is an Activity itself; a wrapped context fails.
    val window = remember {
        (context as Activity).window
    }

    // The Unit key adds the flag only once per entry.
    DisposableEffect(Unit) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Clearing on dispose lets the screen sleep again once the player leaves composition.
        onDispose {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    ComposeMoviesScreen(item, navController)

}
