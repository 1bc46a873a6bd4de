package com.tv24.premium

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.util.Rational
import android.widget.FrameLayout
import androidx.compose.runtime.MutableState
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

// Movie player helpers: entering picture-in-picture mode, restarting the auto-hide timer
// for the controls, building and updating the video views, applying the aspect ratio,
// and selecting audio and subtitle tracks.

private fun enterPiPMode(
    context: Context,
    isPipMode: MutableState<Boolean>,
    playerType: MutableState<PlayerType>,
    exoPlayer: MutableState<ExoPlayer?>,
    mediaPlayer: MutableState<MediaPlayer?>
) {
    // The flag is set before the version and Activity checks, so it stays true even when
    // picture-in-picture is not entered.
    isPipMode.value = true
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val activity = context as? Activity ?: return
        when (playerType.value) {
            PlayerType.EXO_PLAYER -> exoPlayer.value?.play()
            PlayerType.VLC_PLAYER -> mediaPlayer.value?.play()
        }
        val params = PictureInPictureParams.Builder()
            .setAspectRatio(Rational(16, 9))
            .build()
        activity.enterPictureInPictureMode(params)
    }
}

private fun restartHideUiTimer(
    coroutineScope: CoroutineScope,
    hideUiJob: MutableState<Job?>,
    showMenu: MutableState<Boolean>
) {
    // Cancelling the old job keeps one timer running; each call restarts the full 5 seconds.
    hideUiJob.value?.cancel()
    hideUiJob.value = coroutineScope.launch {
        delay(5000)
        if (showMenu.value) showMenu.value = false
    }
}

private fun createPlayerLayout(
    playerType: MutableState<PlayerType>,
    exoPlayer: MutableState<ExoPlayer?>,
    playerView: MutableState<PlayerView?>,
    vlcVideoLayout: MutableState<VLCVideoLayout?>,
    mediaPlayer: MutableState<MediaPlayer?>,
    ctx: Context
): FrameLayout = when (playerType.value) {
    PlayerType.EXO_PLAYER -> PlayerView(ctx).apply {
        useController = false
        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        player = exoPlayer.value
    }.also { playerView.value = it }

    PlayerType.VLC_PLAYER -> VLCVideoLayout(ctx).also { vlcVideoLayout.value = it }.apply {
        // A null player or vout gives null here, not false, so nothing is attached.
        if (mediaPlayer.value?.vlcVout?.areViewsAttached() == false)
            mediaPlayer.value?.attachViews(this, null, false, false)
    }
}

private fun applyAspectRatio(
    aspectRatioOptions: List<Pair<String, String>>,
    playerType: MutableState<PlayerType>,
    exoPlayer: MutableState<ExoPlayer?>,
    currentAspectRatioIndex: MutableState<Int>,
    mediaPlayer: MutableState<MediaPlayer?>,
    context: Context,
    view: FrameLayout
) {
    when (playerType.value) {
        PlayerType.EXO_PLAYER -> {
            // Returns when the view does not match the current player type, such as just after
            // switching players.
            val playerView = view as? PlayerView ?: return
            playerView.player = exoPlayer.value
            // The index must be within aspectRatioOptions; the second element of each pair is the
            // mode key.
            val (_, aspectRatioValue) = aspectRatioOptions[currentAspectRatioIndex.value]
            playerView.resizeMode =
                when (aspectRatioValue) {
                    "fill" -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                    "1:1" -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                }
        }

        PlayerType.VLC_PLAYER -> {
            val vlcVideoLayout = view as? VLCVideoLayout ?: return
            val media = mediaPlayer.value ?: return
            // Unlike the check in createPlayerLayout, this also attaches when vlcVout is null.
            if (media.vlcVout?.areViewsAttached() != true)
                media.attachViews(vlcVideoLayout, null, false, false)
            val (_, aspectRatioValue) = aspectRatioOptions[currentAspectRatioIndex.value]

            when (aspectRatioValue) {
                "fill" -> {
                    // In libVLC a scale of 0 means fit to the window; each branch resets it so an
                    // earlier zoom does not carry over.
                    media.setScale(0f)
                    // Clearing the ratio first means the screen ratio set below replaces whatever
                    // the last option applied.
                    media.setAspectRatio("")
                    val displayMetrics: DisplayMetrics = context.resources.displayMetrics
                    // Example: a 1920x1080 display gives "1920:1080", so the video is stretched to
                    // the screen's shape.
                    val screenRatio = "${displayMetrics.widthPixels}:${displayMetrics.heightPixels}"
                    media.setAspectRatio(screenRatio)
                }

                "1:1" -> {
                    media.setScale(0f)
                    media.setAspectRatio("1:1")
                    // The 1:1 option adds a 1.1x zoom on top of the square ratio.
                    media.setScale(1.1f)
                }

                "fit" -> {
                    media.setScale(0f)
                    // A null ratio returns to the video's own aspect ratio.
                    media.setAspectRatio(null)
                }

                else -> {
                    media.setScale(0f)
                    media.setAspectRatio(aspectRatioValue)
                }
            }
        }
    }
}


private fun onAudioTrackSelected(
    trackSelector: DefaultTrackSelector,
    activeAudioTrack: MutableState<TrackInfo?>,
    mediaPlayer: MutableState<MediaPlayer?>,
    selectedTrack: TrackInfo
) {
    activeAudioTrack.value = selectedTrack
    // Before ExoPlayer has mapped tracks this is null and only the state and VLC are updated.
    trackSelector.currentMappedTrackInfo?.let { mappedTracks ->
        for (rendererIndex in 0 until mappedTracks.rendererCount) {
            if (mappedTracks.getRendererType(rendererIndex) == C.TRACK_TYPE_AUDIO) {
                val trackGroups = mappedTracks.getTrackGroups(rendererIndex)
                val override = DefaultTrackSelector.SelectionOverride(
                    selectedTrack.groupIndex,
                    selectedTrack.trackIndex
                )
                trackSelector.setParameters(
                    trackSelector.buildUponParameters()
                        .setSelectionOverride(rendererIndex, trackGroups, override)
                        .build()
                )
                // Only the first audio renderer gets the override.
                break
            }
        }
    }
    // Both players are told, so whichever one is playing follows the choice.
    mediaPlayer.value?.setAudioTrack(selectedTrack.trackIndex)
}

private fun onSubtitleTrackSelected(
    trackSelector: DefaultTrackSelector,
    activeSubtitleTrack: MutableState<TrackInfo?>,
    mediaPlayer: MutableState<MediaPlayer?>,
    selectedTrack: TrackInfo?
) {
    activeSubtitleTrack.value = selectedTrack
    trackSelector.currentMappedTrackInfo?.let { mappedTracks ->
        for (rendererIndex in 0 until mappedTracks.rendererCount) {
            if (mappedTracks.getRendererType(rendererIndex) == C.TRACK_TYPE_TEXT) {
                val trackGroups = mappedTracks.getTrackGroups(rendererIndex)
                // No track selected turns the text renderer off.
                val params = if (selectedTrack == null) {
                    trackSelector.buildUponParameters()
                        .clearSelectionOverrides(rendererIndex)
                        .setRendererDisabled(rendererIndex, true)
                        .build()
                } else {
                    val override = DefaultTrackSelector.SelectionOverride(
                        selectedTrack.groupIndex,
                        selectedTrack.trackIndex
                    )
                    trackSelector.buildUponParameters()
                        .setSelectionOverride(rendererIndex, trackGroups, override)
                        .setRendererDisabled(rendererIndex, false)
                        .build()
                }
                trackSelector.setParameters(params)
                break
            }
        }
    }
    // In libVLC, track -1 turns subtitles off.
    if (selectedTrack == null) mediaPlayer.value?.setSpuTrack(-1)
    else mediaPlayer.value?.setSpuTrack(selectedTrack.trackIndex)

}
