package com.tv24.premium

import android.content.Context
import android.util.Log
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import com.google.android.exoplayer2.ExoPlayer
import kotlinx.coroutines.Job
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer

class SaveProgressOnDispose(
    private val disposableScope: DisposableEffectScope,
    private val selectedEpisode: MutableState<EpisodeItem?>,
    private val selectedSeason: MutableState<SeasonItem?>,
    private val seriesId: Int,
    private val context: Context,
    private val seasons: MutableState<List<SeasonItem>>,
    private val exoPlayer: MutableState<ExoPlayer?>,
    private val hideUiJob: MutableState<Job?>,
    private val mediaPlayer: MutableState<MediaPlayer?>,
    private val libVlc: MutableState<LibVLC?>
) : DisposableEffectResult {

    /**
     * Progress is stored as a season position and an episode position, matched by seasonName and
     * title. A duplicate name resolves to the first match. If nothing matches, saving is skipped,
     * but the players are still released below.
     */
    override fun dispose() {
        // Save progress before disposal
        selectedEpisode.value?.let { episode ->
            selectedSeason.value?.let { season ->
                // Find current indices
                val currentSeasonIndex = seasons.value.indexOfFirst {
                    it.seasonName == season.seasonName
                }
                // Searched in the selected season's own episode list, not in the entry found in
                // seasons.value.
                val currentEpisodeIndex = season.episodes.indexOfFirst {
                    it.title == episode.title
                }

                // Only save if we found valid indices
                if (currentSeasonIndex != -1 && currentEpisodeIndex != -1) {
                    // Read before the player is released at the end of dispose, from ExoPlayer or,
                    // during VLC playback, from the VLC MediaPlayer.
                    val playbackPosition = exoPlayer.value?.currentPosition?.toInt() ?: mediaPlayer.value?.time?.toInt() ?: 0

                    Log.d("PROGRESS_SAVE", "==== Saving Progress ====")
                    Log.d("PROGRESS_SAVE", "Series ID: $seriesId")
                    Log.d("PROGRESS_SAVE", "Current Season Index: $currentSeasonIndex")
                    Log.d("PROGRESS_SAVE", "Current Episode Index: $currentEpisodeIndex")
                    Log.d("PROGRESS_SAVE", "Current Episode Title: ${episode.title}")
                    Log.d("PROGRESS_SAVE", "Current Season Name: ${season.seasonName}")
                    Log.d("PROGRESS_SAVE", "Playback Position: $playbackPosition ms")
                    Log.d("PROGRESS_SAVE", "=========================")

                    saveProgressByIndices(
                        context,
                        seriesId,
                        currentSeasonIndex,
                        currentEpisodeIndex,
                        playbackPosition
                    )
                } else {
                    Log.e("PROGRESS_SAVE", "Failed to find indices - season: $currentSeasonIndex, episode: $currentEpisodeIndex")
                }
            } ?: Log.e("PROGRESS_SAVE", "Selected season or episode is null")
        } ?: Log.e("PROGRESS_SAVE", "Selected season or episode is null")

        // Cleanup players and resources
        exoPlayer.value?.release()
        // The release steps run whether or not progress was saved.
        hideUiJob.value?.cancel()
        mediaPlayer.value?.release()
        // LibVLC is released last, after the MediaPlayer.
        libVlc.value?.release()
    }
}

/**
 * Saves an episode's position (ms) under progress_<series>_s<season>_e<episode>, with the time of
 * saving under timestamp_<...>: Home's Last Viewed reads both, and the series player resumes from
 * the first. Season and episode are 0-based positions in the series' lists.
 */
fun saveProgressByIndices(context: Context, seriesId: Int, seasonIndex: Int, episodeIndex: Int, positionMs: Int) {
    val suffix = "${seriesId}_s${seasonIndex}_e${episodeIndex}"
    context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit()
        .putInt("progress_$suffix", positionMs)
        .putLong("timestamp_$suffix", System.currentTimeMillis())
        .apply()
}

/** The saved position (ms) of an episode, 0 when none. */
fun savedProgressByIndices(context: Context, seriesId: Int, seasonIndex: Int, episodeIndex: Int): Int =
    context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getInt("progress_${seriesId}_s${seasonIndex}_e${episodeIndex}", 0)
