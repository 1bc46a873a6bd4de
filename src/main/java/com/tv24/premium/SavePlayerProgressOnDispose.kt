package com.tv24.premium

import android.content.SharedPreferences

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import com.google.android.exoplayer2.ExoPlayer

/**
 * Save playback position and release ExoPlayer on dispose
 */
private class SavePlayerProgressOnDispose(
    private val sharedPrefs: SharedPreferences,
    private val progressKey: String,
    private val exoPlayer: MutableState<ExoPlayer?>
) : DisposableEffectResult {
    override fun dispose() {
        // The position must be read before release below. Milliseconds are narrowed to Int, and 0
        // is stored when there is no player.
        sharedPrefs.edit()
            .putInt(
                progressKey,
                exoPlayer.value?.currentPosition?.toInt() ?: 0
            ).apply()
        exoPlayer.value?.release()
    }
}
