/*
 * Releases the ExoPlayer, the VLC MediaPlayer and the LibVLC instance held in Compose state. The
 * same code runs as an effect's dispose or on demand through releasePlayers.
 */
package com.tv24.premium

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import com.google.android.exoplayer2.ExoPlayer

import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer

private class ReleasePlayersOnDispose(
    private val exoPlayer: MutableState<ExoPlayer?>,
    private val mediaPlayer: MutableState<MediaPlayer?>,
    private val libVLC: MutableState<LibVLC?>
) : DisposableEffectResult {
    override fun dispose() {
        // Null holders are skipped, so only engines that exist get released.
        exoPlayer.value?.release()
        mediaPlayer.value?.release()
        libVLC.value?.release()
    }
}

/** Releases whichever engines the movie player holds. */
fun releasePlayers(
    exoPlayer: MutableState<ExoPlayer?>,
    mediaPlayer: MutableState<MediaPlayer?>,
    libVLC: MutableState<LibVLC?>
) = ReleasePlayersOnDispose(exoPlayer, mediaPlayer, libVLC).dispose()
