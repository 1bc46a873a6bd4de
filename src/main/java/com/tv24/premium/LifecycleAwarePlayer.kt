/*
 * Ties an ExoPlayer or libVLC player to the screen's lifecycle with a lifecycle observer that is
 * registered again whenever the owner, engine type or player instances change.
 */
package com.tv24.premium

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.android.exoplayer2.ExoPlayer
import org.videolan.libvlc.MediaPlayer

/**
 * Pauses the engine in use when the screen goes to the background (not in picture-in-picture,
 * where it keeps playing) and plays it again on return if it was playing.
 */
@Composable
fun LifecycleAwarePlayer(
    playerType: PlayerType,
    exoPlayer: ExoPlayer?,
    mediaPlayer: MediaPlayer?,
    isPlaying: Boolean,
    isPipMode: Boolean
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // rememberUpdatedState lets the observer, made once per effect, read the latest isPlaying and
    // isPipMode without registering again on every change.
    val playing = rememberUpdatedState(isPlaying)
    val pip = rememberUpdatedState(isPipMode)
    DisposableEffect(lifecycleOwner, playerType, exoPlayer, mediaPlayer) {
        var resumeOnReturn = false
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> if (!pip.value) {
                    // Either the caller's flag or the engine's own state counts as playing. The
                    // flag lives inside this effect, so it starts false again whenever the effect
                    // restarts.
                    resumeOnReturn = playing.value || exoPlayer?.isPlaying == true || mediaPlayer?.isPlaying == true
                    when (playerType) {
                        PlayerType.EXO_PLAYER -> exoPlayer?.pause()
                        PlayerType.VLC_PLAYER -> mediaPlayer?.pause()
                    }
                }
                Lifecycle.Event.ON_RESUME -> if (resumeOnReturn) when (playerType) {
                    PlayerType.EXO_PLAYER -> exoPlayer?.play()
                    PlayerType.VLC_PLAYER -> mediaPlayer?.play()
                }
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
}
