package com.tv24.premium

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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

/** Plays the splash video full screen once, then lets splashNavigation choose the next screen. */
@Composable
fun SplashScreen(navController: NavHostController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val player = remember { ExoPlayer.Builder(context).build() }

    DisposableEffect(player) {
        val listener = SplashVideoEndListener {
            scope.launch { splashNavigation(context, ApiService(context), navController) }
        }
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
}
