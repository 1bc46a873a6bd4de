/*
 * Handles remote key presses for the movie player screen. handleKeyEvent builds a fresh handler
 * for each event and invokes it, while the menu flag and hide-timer job live in shared Compose
 * state. On TV it acts only on ACTION_DOWN: Back either closes the menu or leaves the screen, and
 * center/Enter opens the menu. A true result marks the event as consumed. False lets other
 * handlers see it.
 */
package com.tv24.premium

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.navigation.NavController

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

private class MoviesKeyHandler(
    private val isTv: Boolean,
    private val navController: NavController,
    private val showMenu: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val hideUiJob: MutableState<Job?>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val native = event.nativeKeyEvent
        // On non-TV devices no key is consumed here.
        if (isTv) {
            when (native.action) {
                android.view.KeyEvent.ACTION_DOWN -> {
                    when (native.keyCode) {
                        android.view.KeyEvent.KEYCODE_BACK -> {
                            // Back closes an open menu first; it pops the navigation stack only
                            // when the menu is already hidden.
                            if (showMenu.value) {
                                showMenu.value = false
                            } else {
                                navController.popBackStack()
                            }
                            return true
                        }
                        android.view.KeyEvent.KEYCODE_DPAD_CENTER, android.view.KeyEvent.KEYCODE_ENTER -> {
                            if (!showMenu.value) {
                                // The hide timer restarts only when the menu opens. A press while
                                // the menu is open is still consumed, but the timer is left
                                // running.
                                restartHideUiTimer(coroutineScope, hideUiJob, showMenu)
                                showMenu.value = true
                            }
                            return true
                        }
                    }
                }
            }
        }
        // Key-up events, unhandled keys and all non-TV input reach this point unconsumed.
        return false
    }
}

/** The movie player's root key handling (see MoviesKeyHandler). */
fun handleKeyEvent(
    event: KeyEvent,
    isTv: Boolean,
    navController: NavController,
    showMenu: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    hideUiJob: MutableState<Job?>
): Boolean = MoviesKeyHandler(isTv, navController, showMenu, coroutineScope, hideUiJob)(event)
