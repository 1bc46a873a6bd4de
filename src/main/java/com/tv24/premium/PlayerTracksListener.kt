/*
 * Acts as an ExoPlayer listener that rebuilds the audio and subtitle track lists on every track
 * change and publishes them to two Compose states. Each format in a supported group becomes a
 * TrackInfo holding a per-type group counter, the format's index within its group, and a display
 * name. Unsupported groups are skipped and do not advance the counters, so group indices count
 * only the supported groups of each type. Player errors are only logged.
 */
package com.tv24.premium

import android.util.Log
import androidx.compose.runtime.MutableState
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks

class PlayerTracksListener(
    private val audioTracks: MutableState<List<TrackInfo>>,
    private val subtitleTracks: MutableState<List<TrackInfo>>
) : Player.Listener {

    override fun onTracksChanged(tracks: Tracks) {
        val audioTracksList = mutableListOf<TrackInfo>()
        val subtitleTracksList = mutableListOf<TrackInfo>()

        var audioGroupIndex = 0
        var subtitleGroupIndex = 0

        tracks.groups.forEach { trackGroup ->
            if (trackGroup.isSupported) {
                for (i in 0 until trackGroup.mediaTrackGroup.length) {
                    val format = trackGroup.mediaTrackGroup.getFormat(i)

                    when (trackGroup.type) {
                        C.TRACK_TYPE_AUDIO -> {
                            // The name falls back from label to language to a number based on list
                            // position. Example: an unnamed audio format found after two entries
                            // becomes Audio 3.
                            val name = format.label
                                ?: format.language
                                ?: "Audio ${audioTracksList.size + 1}"
                            audioTracksList.add(
                                TrackInfo(audioGroupIndex, i, name)
                            )
                        }
                        C.TRACK_TYPE_TEXT -> {
                            val name = format.label
                                ?: format.language
                                ?: "Subtitle ${subtitleTracksList.size + 1}"
                            subtitleTracksList.add(
                                TrackInfo(subtitleGroupIndex, i, name)
                            )
                        }
                    }
                }
                // The counter advances after the group's formats, so all formats in one group
                // share one index. Other types, such as video, advance neither counter.
                when (trackGroup.type) {
                    C.TRACK_TYPE_AUDIO -> audioGroupIndex++
                    C.TRACK_TYPE_TEXT -> subtitleGroupIndex++
                }
            }
        }

        // Update state for audio and subtitle tracks
        audioTracks.value = audioTracksList
        // Both lists are replaced whole on each change and are empty when no supported audio or
        // text groups exist.
        subtitleTracks.value = subtitleTracksList
    }

    override fun onPlayerError(error: PlaybackException) {
        Log.e("ExoPlayer", "Error: ${error.errorCodeName}", error)
    }
}
