package com.tv24.premium

import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

/**
 * Disposal result for a Compose DisposableEffect that clears FLAG_KEEP_SCREEN_ON from the window
 * when the effect is disposed.
 */
class KeepScreenOnEffect(private val window: Window) : DisposableEffectResult {
    override fun dispose() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
