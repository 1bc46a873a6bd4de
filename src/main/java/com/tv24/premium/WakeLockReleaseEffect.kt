/*
 * Disposal result that releases the wake lock when the effect is disposed. A null lock, or one no
 * longer held, is left untouched.
 */
package com.tv24.premium

import android.os.PowerManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class WakeLockReleaseEffect(private val wakeLock: MutableState<PowerManager.WakeLock?>) : DisposableEffectResult {
    override fun dispose() {
        wakeLock.value?.let {
            if (it.isHeld) {
                it.release()
            }
        }
    }
}
