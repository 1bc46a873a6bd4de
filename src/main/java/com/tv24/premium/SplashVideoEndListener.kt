/*
 * Calls onComplete each time the player reports STATE_ENDED and ignores every other playback
 * state.
 */
package com.tv24.premium

import com.google.android.exoplayer2.Player

class SplashVideoEndListener(
    private val onComplete: () -> Unit
) : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        if (state == Player.STATE_ENDED) onComplete()
    }
}
