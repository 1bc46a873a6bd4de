/*
 * Turns remote-control key presses into player UI actions on TV devices; on other devices every
 * key is left unhandled. It has the (KeyEvent) -> Boolean shape of a Compose key callback, so an
 * instance can be passed directly as a key handler. It reads and writes the screen's shared state
 * through the MutableState holders it is built with. Only key-down events act: Back steps out of
 * overlays, Center/Enter shows or hides them, Up/Down switch channels, and Left/Right move focus
 * and audio between screens in multi-screen mode.
 */
package com.tv24.premium

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.input.key.KeyEvent
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class KeyEventHandler(
    private val isTvDevice: Boolean,
    private val screenPlayers: SnapshotStateList<ScreenPlayerState>,
    private val context: Context,
    private val navController: NavController,
    private val uiStateDelegate: MutableState<UIState>,
    private val coroutineScope: CoroutineScope,
    private val hideUiJobDelegate: MutableState<Job?>,
    private val currentChannelsDelegate: MutableState<List<ChannelItem>>,
    private val selectedIndexDelegate: MutableState<Int>,
    private val currentChannelDelegate: MutableState<ChannelItem?>,
    private val videoUrlDelegate: MutableState<String?>,
    private val epgFullListDelegate: MutableState<List<EpgItem>>,
    private val epgShortListDelegate: MutableState<List<EpgItem>>,
    private val multiScreenModeDelegate: MutableState<Boolean>,
    private val focusedScreenIndexDelegate: MutableState<Int>,
    private val activeAudioIndexDelegate: MutableState<Int>,
    private val multiScreenCountDelegate: MutableState<Int>,
    private val sideMenuVisibleDelegate: MutableState<Boolean>,
    ) : (KeyEvent) -> Boolean {
    /**
     * Unwraps the Compose event to the platform KeyEvent, so the same logic can also be called
     * with a raw Android event.
     */
    override fun invoke(event: KeyEvent): Boolean {
        return this.handleKey(event.nativeKeyEvent)
    }

    /**
     * Returns true when the key was consumed; false lets the key go on to other handlers.
     */
    fun handleKey(keyEvent: android.view.KeyEvent): Boolean {
        if (this.isTvDevice) {

            Log.d("Root", "DPAD_LEFT pressed")
            // Key-up events fall through to the final false, so only the press of a key triggers
            // an action.
            if (keyEvent.action == android.view.KeyEvent.ACTION_DOWN) {

                when (keyEvent.keyCode) {
                    android.view.KeyEvent.KEYCODE_BACK -> {
                        // Back closes whatever is shown before it leaves anything. An overlay goes
                        // back to NONE. Only with nothing shown does it quit multi-screen mode or
                        // pop the navigation back stack.
                        when (getUiState(uiStateDelegate)) {
                            UIState.NONE -> {
                                if (getMultiScreenMode(multiScreenModeDelegate)) {
                                    // Clears both the Compose flag and the saved preference,
                                    // keeping the two in step.
                                    setMultiScreenModeState(multiScreenModeDelegate, false)
                                    MultiScreenPreferences.setMultiScreenMode(context, false)
                                    return true
                                } else {
                                    navController.popBackStack()
                                    return true
                                }
                            }

                            UIState.BOTTOM_OVERLAY -> {
                                setUiState(uiStateDelegate, UIState.NONE)
                                return true
                            }

                            UIState.FULL_EPG -> {
                                setUiState(uiStateDelegate, UIState.NONE)
                                return true
                            }

                            UIState.SIDE_MENU -> {
                                setUiState(uiStateDelegate, UIState.NONE)
                                // The side menu has its own visibility flag, which is reset
                                // together with the UI state.
                                setSideMenuVisible(sideMenuVisibleDelegate, false)
                                return true
                            }


                        }
                    }

                    android.view.KeyEvent.KEYCODE_DPAD_CENTER, android.view.KeyEvent.KEYCODE_ENTER -> {
                        // When the bottom overlay is up, Center hides it. Otherwise cycleUiState
                        // moves on to the next UI state and receives the hide-timer job holder.
                        if (getUiState(uiStateDelegate) == UIState.BOTTOM_OVERLAY) {
                            setUiState(uiStateDelegate, UIState.NONE)
                            restartHideUiTimer(coroutineScope,hideUiJobDelegate,uiStateDelegate)

                        } else {
                            cycleUiState(uiStateDelegate, coroutineScope, hideUiJobDelegate)

                        }
                        return true
                    }

                    android.view.KeyEvent.KEYCODE_DPAD_UP -> {
                        // Switches channel only when no UI is shown, then shows the bottom overlay
                        // and restarts its auto-hide timer. With an overlay already open, the key
                        // is still consumed but does nothing here.
                        if (getUiState(uiStateDelegate) == UIState.NONE) {
                            setUiState(uiStateDelegate, UIState.BOTTOM_OVERLAY)
                            // Up maps to the next channel and Down, below, to the previous one;
                            // both helpers take the same set of state holders.
                            playNextChannel(currentChannelsDelegate,
                                selectedIndexDelegate,
                                coroutineScope,
                                currentChannelDelegate,
                                videoUrlDelegate,
                                context,
                                epgFullListDelegate,
                                epgShortListDelegate,
                                hideUiJobDelegate,
                                uiStateDelegate)
                            restartHideUiTimer(coroutineScope, hideUiJobDelegate, uiStateDelegate)
                        }
                        return true
                    }

                    android.view.KeyEvent.KEYCODE_DPAD_DOWN -> {
                        if (getUiState(uiStateDelegate) == UIState.NONE) {
                            setUiState(uiStateDelegate, UIState.BOTTOM_OVERLAY)
                            playPreviousChannel(currentChannelsDelegate,
                                selectedIndexDelegate,
                                coroutineScope,
                                currentChannelDelegate,
                                videoUrlDelegate,
                                context,
                                epgFullListDelegate,
                                epgShortListDelegate,
                                hideUiJobDelegate,
                                uiStateDelegate)
                            restartHideUiTimer(coroutineScope, hideUiJobDelegate, uiStateDelegate)
                        }
                        return true
                    }

                    android.view.KeyEvent.KEYCODE_DPAD_LEFT -> {
                        // Left and Right act only in multi-screen mode with no UI shown. Otherwise
                        // this branch ends without returning, and the method returns false,
                        // leaving the key to other handlers.
                        if (getMultiScreenMode(multiScreenModeDelegate) && getUiState(uiStateDelegate) == UIState.NONE) {
                            // Moves focus one screen left and stops at 0. From index 2 the new
                            // index is 1; from 0 it stays 0.
                            val newIndex = (getFocusedScreenIndex(focusedScreenIndexDelegate) - 1).coerceAtLeast(0)
                            // When focus is already at the edge nothing changes, but the key is
                            // still consumed.
                            if (newIndex != getFocusedScreenIndex(focusedScreenIndexDelegate)) {
                                setFocusedScreenIndex(focusedScreenIndexDelegate, newIndex)
                                setActiveAudioIndex(activeAudioIndexDelegate, newIndex)
                                // Only the focused screen plays sound. ExoPlayer volume is 1f for
                                // it and 0f for the others, while VLC gets 100 versus 0, because
                                // the two libraries use different volume scales.
                                screenPlayers.forEachIndexed { index, player ->
                                    player.exoPlayer?.volume = if (index == newIndex) 1f else 0f
                                    player.vlcPlayer?.setVolume(if (index == newIndex) 100 else 0)
                                }
                            }
                            return true
                        }
                    }

                    android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        if (getMultiScreenMode(multiScreenModeDelegate) && getUiState(uiStateDelegate) == UIState.NONE) {
                            // Clamps to the last screen. With 4 screens and focus on 2 the new
                            // index is 3; from 3 it stays 3.
                            val newIndex = (getFocusedScreenIndex(focusedScreenIndexDelegate) + 1).coerceAtMost(getMultiScreenCount(multiScreenCountDelegate) - 1)
                            if (newIndex != getFocusedScreenIndex(focusedScreenIndexDelegate)) {
                                setFocusedScreenIndex(focusedScreenIndexDelegate,newIndex)
                                setActiveAudioIndex(activeAudioIndexDelegate, newIndex)
                                screenPlayers.forEachIndexed { index, player ->
                                    player.exoPlayer?.volume = if (index == newIndex) 1f else 0f
                                    player.vlcPlayer?.setVolume(if (index == newIndex) 100 else 0)
                                }
                            }
                            return true
                        }
                    }



                }
            }
        }
        // Reached on non-TV devices, on key-up events, on keys not listed above, and on Left/Right
        // outside multi-screen mode or while UI is shown.
        return false
    }
}
