/*
 * Handles remote key presses for the series screen, used as a (KeyEvent) -> Boolean callback that
 * returns true when it consumes a key and false otherwise; on non-TV devices it consumes nothing.
 * Back closes the side menu, passes the bottom overlay to cycleUiState, or pops the navigation
 * back stack when no overlay is shown. Centre and Enter always go to cycleUiState.
 */
package com.tv24.premium

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class EpisodeKeyHandler(
    private val isTv: Boolean,
    private val navController: NavController,
    private val uiState: MutableState<SerieUIState>,
    private val coroutineScope: CoroutineScope,
    private val hideUiJob: MutableState<Job?>
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        if (!isTv) return false

        val keyEvent = event.nativeKeyEvent
        // Only key-down is acted on, so the matching key-up returns false and each press takes
        // effect once.
        if (keyEvent.action == android.view.KeyEvent.ACTION_DOWN) {
            when (keyEvent.keyCode) {
                android.view.KeyEvent.KEYCODE_BACK -> {
                    when (uiState.value) {
                        SerieUIState.SIDE_MENU -> {
                            uiState.value = SerieUIState.NONE
                            return true
                        }
                        SerieUIState.BOTTOM_OVERLAY -> {
                            cycleUiState(uiState, coroutineScope, hideUiJob)
                            return true
                        }
                        SerieUIState.NONE -> {
                            navController.popBackStack()
                            return true
                        }
                    }
                }
                android.view.KeyEvent.KEYCODE_DPAD_CENTER,
                android.view.KeyEvent.KEYCODE_ENTER -> {
                    cycleUiState(uiState, coroutineScope, hideUiJob)
                    return true
                }
            }
        }
        return false
    }
}
