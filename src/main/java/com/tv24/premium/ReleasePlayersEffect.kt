package com.tv24.premium

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.google.android.exoplayer2.ExoPlayer
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer

class ReleasePlayersEffect(
    private val screenPlayersInlined: SnapshotStateList<ScreenPlayerState>,
    private val multiScreenModeDelegateInlined: MutableState<Boolean>,
    private val exoPlayerDelegateInlined: MutableState<ExoPlayer?>,
    private val mediaPlayerDelegateInlined: MutableState<MediaPlayer?>,
    private val libVLCDelegateInlined: MutableState<LibVLC?>
) : DisposableEffectResult {
    /**
     * Which players are released depends on the mode at disposal time. Players of the other mode
     * are not touched here.
     */
    override fun dispose() {
        if (getMultiScreenMode(multiScreenModeDelegateInlined)) {
            // In multi-screen mode each screen holds its own players and LibVLC instance.
            screenPlayersInlined.forEach { state ->
                state.exoPlayer?.release()
                state.vlcPlayer?.release()
                // LibVLC is released after the player that uses it.
                state.libVLC?.release()
            }
        } else {
            getExoPlayer(exoPlayerDelegateInlined)?.release()
            getMediaPlayer(mediaPlayerDelegateInlined)?.release()
            // LibVLC is released after its media player.
            getLibVLC(libVLCDelegateInlined)?.release()
        }
    }
}
