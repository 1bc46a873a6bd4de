/*
 * Maps remote keys on the player controls to moves of a selected-button index and to the callback
 * of the button at that index. The caller shares two states with it: isSliderFocused decides
 * whether Left, Right and Enter act on the buttons, and focusedIndex holds the selected button.
 * Up, Left, Right and Enter call restartUITimer; Back and Down do not.
 */
package com.tv24.premium

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent

/**
 * Handles D-pad / key events for the player controls (Episodes screen).
 * Buttons by index: Prev, Next, -10s, Play, +10s, Tracks/Quality, Aspect, PiP, Speed, Menu (TV only).
 *
 * Up: Focuses the slider.
 * Down: Leaves the slider and focuses Previous Episode.
 */
class EpisodesControlsKeyHandler(
    private val restartUITimer: () -> Unit,
    private val previousEpisodeFocusRequester: FocusRequester,
    private val isTvDevice: Boolean,
    private val hasPreviousEpisode: Boolean,
    private val onPreviousEpisode: () -> Unit,
    private val hasNextEpisode: Boolean,
    private val onNextEpisode: () -> Unit,
    private val onBackward10s: () -> Unit,
    private val onPlayPause: () -> Unit,
    private val onForward10s: () -> Unit,
    private val spacetoon: Boolean,
    private val showQualityButton: Boolean,
    private val onQualityButtonSelected: () -> Unit,
    private val onTrackSelection: () -> Unit,
    private val onAspectRatioChange: () -> Unit,
    private val onPipClick: () -> Unit,
    private val onPlaybackSpeedClick: () -> Unit,
    private val onEpisodeMenuClick: () -> Unit,
    private val onBackPressed: () -> Unit,
    private val isSliderFocused: MutableState<Boolean>,
    private val focusedIndex: MutableState<Int>
) : (KeyEvent) -> Boolean {

    /**
     * Highest button index: 9 on TV, where the Menu button exists, and 8 otherwise, so Right stops
     * at Speed on other devices.
     */
    private val maxIndex = if (isTvDevice) 9 else 8

    override fun invoke(event: KeyEvent): Boolean {
        val nativeEvent = event.nativeKeyEvent

        // Key-up events return false unconsumed, so each press is handled once.
        if (nativeEvent.action != android.view.KeyEvent.ACTION_DOWN) return false

        when (nativeEvent.keyCode) {
            android.view.KeyEvent.KEYCODE_BACK -> {
                onBackPressed()
                return true
            }

            // Only sets the flag; focusedIndex keeps its value, so the same button is selected
            // again once the slider is left.
            android.view.KeyEvent.KEYCODE_DPAD_UP -> {
                isSliderFocused.value = true
                restartUITimer()
                return true
            }

            // Moves real focus to the Previous Episode button but leaves focusedIndex unchanged.
            android.view.KeyEvent.KEYCODE_DPAD_DOWN -> {
                isSliderFocused.value = false
                previousEpisodeFocusRequester.requestFocus()
                return true
            }

            android.view.KeyEvent.KEYCODE_DPAD_LEFT -> {
                restartUITimer()
                if (!isSliderFocused.value) {
                    // Clamped at 0 with no wrap: Left from index 0 stays at 0. While the slider is
                    // focused, the index is left alone but the key is still consumed.
                    focusedIndex.value = (focusedIndex.value - 1).coerceAtLeast(0)
                }
                return true
            }

            android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> {
                restartUITimer()
                if (!isSliderFocused.value) {
                    // Example on a non-TV device: Right from 8 gives 9, which is clamped to 8.
                    focusedIndex.value = (focusedIndex.value + 1).coerceAtMost(maxIndex)
                }
                return true
            }

            android.view.KeyEvent.KEYCODE_DPAD_CENTER, android.view.KeyEvent.KEYCODE_ENTER -> {
                restartUITimer()
                if (!isSliderFocused.value) {
                    when (focusedIndex.value) {
                        // At either end of the episode list, Prev or Next does nothing, but the
                        // key is still consumed.
                        0 -> if (hasPreviousEpisode) onPreviousEpisode()
                        1 -> if (hasNextEpisode) onNextEpisode()
                        2 -> onBackward10s()
                        3 -> onPlayPause()
                        4 -> onForward10s()
                        // Opens quality selection only when spacetoon and showQualityButton are
                        // both true; otherwise it opens track selection.
                        5 -> if (spacetoon && showQualityButton) onQualityButtonSelected() else onTrackSelection()
                        6 -> onAspectRatioChange()
                        7 -> onPipClick()
                        8 -> onPlaybackSpeedClick()
                        // Menu acts only on TV. Index values outside 0..9 match no branch and do
                        // nothing.
                        9 -> if (isTvDevice) onEpisodeMenuClick()
                    }
                }
                // Restarting the timer again after the callback makes the hide countdown start
                // from when the action finished.
                restartUITimer()
                return true
            }
        }
        return false
    }
}
