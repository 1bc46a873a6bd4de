package com.tv24.premium

import android.content.SharedPreferences

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import com.google.android.exoplayer2.ExoPlayer
import org.videolan.libvlc.MediaPlayer

/**
 * Save playback position and release ExoPlayer on dispose
 */
private class SavePlayerProgressOnDispose(
    private val sharedPrefs: SharedPreferences,
    private val progressKey: String,
    private val exoPlayer: MutableState<ExoPlayer?>,
    private val mediaPlayer: MutableState<MediaPlayer?>
) : DisposableEffectResult {
    override fun dispose() {
        // The position must be read before release below. Milliseconds are narrowed to Int, and 0
        // is stored when there is no player; under VLC the position comes from its MediaPlayer.
        sharedPrefs.edit()
            .putInt(
                progressKey,
                exoPlayer.value?.currentPosition?.toInt() ?: mediaPlayer.value?.time?.toInt() ?: 0
            ).apply()
        exoPlayer.value?.release()
    }
}

/** Saves the movie's position under [progressKey], then releases ExoPlayer. */
fun saveProgressOnDispose(
    sharedPrefs: SharedPreferences,
    progressKey: String,
    exoPlayer: MutableState<ExoPlayer?>,
    mediaPlayer: MutableState<MediaPlayer?>
) = SavePlayerProgressOnDispose(sharedPrefs, progressKey, exoPlayer, mediaPlayer).dispose()
