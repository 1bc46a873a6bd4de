/*
 * Frees native player resources when the owning Compose effect is disposed. Which set is released
 * depends on the multi-screen flag at that moment. In multi-screen mode, every per-screen
 * ExoPlayer, VLC player and LibVLC instance is released; otherwise the single-screen players in
 * the three state holders are released.
 */
package com.tv24.premium

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.google.android.exoplayer2.ExoPlayer
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer

class ReleasePlayersEffect(
    private val screenPlayers: SnapshotStateList<ScreenPlayerState>,
    private val multiScreenMode: MutableState<Boolean>,
    private val exoPlayer: MutableState<ExoPlayer?>,
    private val mediaPlayer: MutableState<MediaPlayer?>,
    private val libVLC: MutableState<LibVLC?>
) : DisposableEffectResult {
    override fun dispose() {
        if (getMultiScreenMode(multiScreenMode)) {
            screenPlayers.forEach { state ->
                state.exoPlayer?.release()
                state.vlcPlayer?.release()
                state.libVLC?.release()
            }
        } else {
            getExoPlayer(exoPlayer)?.release()
            getMediaPlayer(mediaPlayer)?.release()
            getLibVLC(libVLC)?.release()
        }
    }
}
