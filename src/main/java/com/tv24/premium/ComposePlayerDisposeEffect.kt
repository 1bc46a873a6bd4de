/*
 * Undoes the player screen's setup when its Compose effect is disposed, letting the screen turn
 * off again and saving multi-screen mode as off.
 */
package com.tv24.premium

import android.content.Context
import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

class ComposePlayerDisposeEffect(
    private val window: Window,
    private val context: Context
) : DisposableEffectResult {
    override fun dispose() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
         MultiScreenPreferences.setMultiScreenMode(context, false)
    }
}
