/*
 * On dispose, removes the end listener from the player first and only then releases the player.
 */
package com.tv24.premium

import androidx.compose.runtime.DisposableEffectResult
import com.google.android.exoplayer2.ExoPlayer

class SplashVideoPlayerDisposable(
    private val player: ExoPlayer,
    private val listener: SplashVideoEndListener
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
        player.release()
    }
}
