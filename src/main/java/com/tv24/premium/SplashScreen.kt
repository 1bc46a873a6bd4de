/*
 * Plays the bundled splash video once, then decides where to go next. When SplashVideoEndListener
 * fires, a coroutine asks checkForUpdate; a null answer goes straight to splashNavigation, and a
 * non-null one is kept in Compose state, which shows UpdateDialog. Skip clears that state and then
 * navigates. The player is set up inside a DisposableEffect whose result comes from
 * SplashVideoPlayerDisposable.
 */
package com.tv24.premium

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavHostController
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import kotlinx.coroutines.launch

/**
 * Plays the splash video full screen once, then lets splashNavigation choose the next screen; when
 * the backend announces a newer version, the update dialog comes first and Skip goes on.
 */
@Composable
fun SplashScreen(navController: NavHostController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The player is remembered, so one instance serves every recomposition and the effect keyed on
    // it runs only once.
    val player = remember { ExoPlayer.Builder(context).build() }
    var update by remember { mutableStateOf<AppUpdate?>(null) }

    DisposableEffect(player) {
        val listener = SplashVideoEndListener {
            scope.launch {
                // Assigning the Compose state recomposes the screen, and a non-null update makes
                // the dialog below appear.
                update = checkForUpdate(ApiService(context))
                if (update == null) splashNavigation(context, ApiService(context), navController)
            }
        }
        // The listener is attached before prepare and play, so the end of the video is seen.
        player.addListener(listener)
        player.setMediaItem(MediaItem.fromUri(RawResourceDataSource.buildRawResourceUri(R.raw.splash)))
        player.prepare()
        player.playWhenReady = true
        SplashVideoPlayerDisposable(player, listener)
    }

    AndroidView(
        factory = { StyledPlayerView(it).apply { useController = false; this.player = player } },
        modifier = Modifier.fillMaxSize().background(Color.Black)
    )

    // Skip sets update to null before navigating, so the dialog leaves composition at once.
    update?.let {
        UpdateDialog(it, onSkip = {
            update = null
            scope.launch { splashNavigation(context, ApiService(context), navController) }
        })
    }
}
