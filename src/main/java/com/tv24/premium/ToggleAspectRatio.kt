/*
 * Cycles a video player's aspect ratio setting and reports the choice in a short toast. Private
 * extension properties give each kind of MutableState a named getter and setter that forward to
 * the state's value. toggleAspectRatio advances the shared index held in that state, reads the
 * matching option, and applies it to the ExoPlayer PlayerView when ExoPlayer is the active player
 * type. Because the index is a MutableState, the new position persists between calls and is
 * visible to whatever else holds the same state.
 */
package com.tv24.premium

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import kotlinx.coroutines.Job
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

/**
 * Each property of this kind reads and writes the wrapped state's value, so assigning through it
 * updates the state just as setting value directly would.
 */
private var MutableState<PlayerType>.playerType: PlayerType
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<MediaPlayer?>.mediaPlayer: MediaPlayer?
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<LibVLC?>.libVLC: LibVLC?
    get() = value
    set(value) {
        this.value = value
    }


private var MutableState<VLCVideoLayout?>.vlcVideoLayout: VLCVideoLayout?
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<ExoPlayer?>.exoPlayer: ExoPlayer?
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<PlayerView?>.playerView: PlayerView?
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<Int>.currentAspectRatioIndex: Int
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<Boolean>.isInPiPMode: Boolean
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<Boolean>.isPlaying: Boolean
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<Long>.position: Long
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<Long>.duration: Long
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<Boolean>.showMenu: Boolean
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<Boolean>.showResumeDialog: Boolean
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<Int>.savedPlaybackPosition: Int
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<List<TrackInfo>>.audioTracks: List<TrackInfo>
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<List<TrackInfo>>.subtitleTracks: List<TrackInfo>
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<TrackInfo?>.activeAudioTrack: TrackInfo?
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<TrackInfo?>.activeSubtitleTrack: TrackInfo?
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<Boolean>.showTrackSelection: Boolean
    get() = value
    set(value) {
        this.value = value
    }

/**
 * Unlike the others, this one forwards to floatValue, the primitive float accessor of
 * MutableFloatState.
 */
private var MutableFloatState.playbackSpeed: Float
    get() = floatValue
    set(value) {
        floatValue = value
    }

private var MutableState<Boolean>.showPlaybackSpeedDialog: Boolean
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<Job?>.hideUiJob: Job?
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<Boolean>.isPipMode: Boolean
    get() = value
    set(value) {
        this.value = value
    }

/**
 * aspectRatioOptions must not be empty, because the modulo below would divide by zero and throw
 * ArithmeticException.
 */
internal fun toggleAspectRatio(
    aspectRatioOptions: List<Pair<String, String>>, context: Context, currentAspectRatioIndex: MutableState<Int>, playerType: MutableState<PlayerType>, playerView: MutableState<PlayerView?>, mediaPlayer: MutableState<MediaPlayer?>
) {
    // The index advances by one and wraps around. With three options and index 2, (2 + 1) % 3
    // gives 0, so the first option comes next.
    currentAspectRatioIndex.currentAspectRatioIndex =
        (currentAspectRatioIndex.currentAspectRatioIndex + 1) % aspectRatioOptions.size
    // The first element of each pair is the label shown to the user, and the second is the key
    // used to pick a resize mode.
    val (displayName, ratio) = aspectRatioOptions[currentAspectRatioIndex.currentAspectRatioIndex]

    when (playerType.playerType) {
        PlayerType.EXO_PLAYER -> {
            // If no PlayerView is set, no resize mode changes, but the index has already advanced
            // and the toast still appears.
            playerView.playerView?.let {
                // Only the keys "fill", "fit" and "1:1" are recognised, and "1:1" maps to zoom
                // mode. Any other key, such as "16:9", falls back to fit.
                it.resizeMode = when (ratio) {
                    "fill" -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                    "fit" -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                    "1:1" -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                }
            }
        }

        PlayerType.VLC_PLAYER -> {
            // The aspect ratio is not applied to the VLC player
            if (mediaPlayer.mediaPlayer != null) {
            }
        }
    }

    // The toast shows the label for the new index whichever player type is active.
    Toast.makeText(context, "Aspect Ratio: $displayName", Toast.LENGTH_SHORT)
        .show()
}
