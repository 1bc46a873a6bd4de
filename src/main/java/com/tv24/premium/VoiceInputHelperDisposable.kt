/*
 * Returned from a DisposableEffect so that leaving the composition calls the voice helper's
 * cleanup.
 */
package com.tv24.premium

import androidx.compose.runtime.DisposableEffectResult
import com.tv24.premium.utils.VoiceInputHelper

class VoiceInputHelperDisposable(private val voiceInputHelper: VoiceInputHelper) : DisposableEffectResult {
    override fun dispose() {
        voiceInputHelper.cleanup()
    }
}
