/*
 * Carries ExoPlayer events into Compose state, so the UI recomposes as playback changes. The
 * loading flag follows whether the player is ready. Stream info is read from the player only when
 * it becomes ready or its tracks change.
 */
package com.tv24.premium

import android.util.Log
import androidx.compose.runtime.MutableState
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks

 class ComposePlayerScreenListener(
    private val exoPlayer: ExoPlayer,
    private val isLoadingDelegate: MutableState<Boolean>,
    private val streamInfoDelegate: MutableState<StreamInfo>,
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        setIsLoading(isLoadingDelegate, playbackState != Player.STATE_READY)
        if (playbackState == Player.STATE_READY) {
            setStreamInfo(streamInfoDelegate, collectStreamInfo(exoPlayer))
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // Clears the loading flag on error so the UI does not keep showing a load in progress
        // after playback has failed.
        setIsLoading(isLoadingDelegate, false)
        Log.e("ExoPlayer", "Error: ${error.errorCodeName}", error)
    }

    // Refresh the stream info whenever the available tracks change
    override fun onTracksChanged(tracks: Tracks) {
        setStreamInfo(streamInfoDelegate, collectStreamInfo(exoPlayer))
    }
 }
