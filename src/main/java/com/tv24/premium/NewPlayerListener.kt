/*
 * A player listener that rebuilds the audio and subtitle track lists on every track change and
 * publishes them to Compose state. Each TrackInfo holds a per-type group index, the track's index
 * within that group, and a display label. Playback errors are only logged.
 */
package com.tv24.premium

import android.util.Log

import androidx.compose.runtime.MutableState

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks

/**
 * Player.Listener that collects audio and subtitle tracks and logs playback errors
 */
private class NewPlayerListener(
    private val audioTracks: MutableState<List<TrackInfo>>,
    private val subtitleTracks: MutableState<List<TrackInfo>>
) : Player.Listener {

    override fun onTracksChanged(tracks: Tracks) {
        val newAudioTracks = mutableListOf<TrackInfo>()
        val newSubtitleTracks = mutableListOf<TrackInfo>()
        var audioGroupIndex = 0
        var subtitleGroupIndex = 0

        for (group in tracks.groups) {
            // Unsupported groups are skipped before the counters advance. The group index
            // therefore counts only supported groups of that type, not positions in tracks.groups.
            if (!group.isSupported) continue
            val trackGroup = group.mediaTrackGroup
            for (i in 0 until trackGroup.length) {
                val format = trackGroup.getFormat(i)
                when (group.type) {
                    C.TRACK_TYPE_AUDIO -> {
                        // The label falls back to the language, then to a running number across
                        // all audio groups. For example, a third audio track with no label or
                        // language becomes "Audio 3".
                        val label = format.label ?: format.language ?: "Audio ${newAudioTracks.size + 1}"
                        newAudioTracks.add(TrackInfo(audioGroupIndex, i, label))
                    }
                    C.TRACK_TYPE_TEXT -> {
                        val label = format.label ?: format.language ?: "Subtitle ${newSubtitleTracks.size + 1}"
                        newSubtitleTracks.add(TrackInfo(subtitleGroupIndex, i, label))
                    }
                }
            }
            if (group.type == C.TRACK_TYPE_AUDIO) audioGroupIndex++
            if (group.type == C.TRACK_TYPE_TEXT) subtitleGroupIndex++
        }
        // Whole lists are replaced, so a change that has no supported tracks empties them.
        audioTracks.value = newAudioTracks
        subtitleTracks.value = newSubtitleTracks
    }

    override fun onPlayerError(error: PlaybackException) {
        Log.e("ExoPlayer", "Error: ${error.errorCodeName}", error)
    }
}
