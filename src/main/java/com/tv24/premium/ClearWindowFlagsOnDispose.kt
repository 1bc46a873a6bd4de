/*
 * Implements a Compose disposable-effect result whose dispose removes FLAG_KEEP_SCREEN_ON from the
 * given window, so the screen can sleep again.
 */
package com.tv24.premium

import android.view.Window

import androidx.compose.runtime.DisposableEffectResult

/**
 * Clears the keep-screen-on flag on dispose
 */
private class ClearWindowFlagsOnDispose(
    private val window: Window
) : DisposableEffectResult {
    override fun dispose() {
        window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
