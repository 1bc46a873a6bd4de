/*
 * Handles remote-control keys for the channel side menu on TV devices, using a focus index it
 * tracks itself rather than view focus. Left and right switch categories, up and down move the
 * focus and scroll the list, and back closes the menu. The center or enter key is timed from its
 * down event to its up event: a short press selects the channel, and a long one toggles it in
 * favourites through toggleFavorite. The handler shares menuOpenedAt, manualFocusIndex and
 * pressStartTime as Compose state with the code that builds it.
 */
package com.tv24.premium

import android.content.SharedPreferences
import android.util.Log
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SideMenuKeyHandler(
    private val isTvDevice: Boolean,
    private val onNavigateCategoryLeft: () -> Unit,
    private val onNavigateCategoryRight: () -> Unit,
    private val scope: CoroutineScope,
    private val currentChannels: List<ChannelItem>,
    private val listState: LazyListState,
    private val onBackPressed: () -> Unit,
    private val onChannelSelected: (Int) -> Unit,
    private val menuOpenedAt: MutableState<Long>,
    private val manualFocusIndex: MutableState<Int>,
    private val pressStartTime: MutableState<Long>,
    private val prefs: SharedPreferences,
    private val favoritesKey: String,
    private val favList: MutableState<List<String>>
) : (KeyEvent) -> Boolean {
    /**
     * Works on the underlying Android event so that action, key code and repeat count can be read
     * directly.
     */
    override fun invoke(event: KeyEvent): Boolean = handleKeyEvent(event.nativeKeyEvent)

    fun handleKeyEvent(event: android.view.KeyEvent): Boolean {
        // On other devices every key is returned unhandled, so the normal key handling applies.
        if (!isTvDevice) return false
        // Keys arriving right after the menu opened are ignored.
        if (System.currentTimeMillis() - menuOpenedAt.value < 300) {
            // For example, a key at 1000 ms with the menu opened at 800 ms falls inside the 300 ms
            // window and is passed on.
            Log.d("SideMenu", "Ignoring early key event")
            return false
        }

        when (event.action) {
            android.view.KeyEvent.ACTION_DOWN -> {
                when (event.keyCode) {
                    android.view.KeyEvent.KEYCODE_DPAD_LEFT -> {
                        onNavigateCategoryLeft()
                        return true
                    }
                    android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        onNavigateCategoryRight()
                        return true
                    }
                    android.view.KeyEvent.KEYCODE_DPAD_UP -> {
                        // Up stops at index 0 but is always consumed. The scroll reads the focus
                        // index after the decrement.
                        if (manualFocusIndex.value > 0) {
                            manualFocusIndex.value--
                            scope.launch { listState.animateScrollToItem(manualFocusIndex.value) }
                        }
                        return true
                    }
                    android.view.KeyEvent.KEYCODE_DPAD_DOWN -> {
                        // Down stops at the last channel. At that point it returns false, unlike
                        // up, so the key can go elsewhere.
                        if (manualFocusIndex.value < currentChannels.size - 1) {
                            manualFocusIndex.value++
                            val visibleItems = listState.layoutInfo.visibleItemsInfo
                            val lastVisible =
                                visibleItems.lastOrNull()?.index ?: 0
                            // The list scrolls only when the focus comes within two rows of the
                            // last visible one. With rows 0 to 7 visible, moving to 5 scrolls and
                            // moving to 4 does not. With no visible items lastVisible is 0, so
                            // every move scrolls.
                            if (manualFocusIndex.value >= lastVisible - 2) {
                                scope.launch { listState.animateScrollToItem(manualFocusIndex.value) }
                            }
                            return true
                        }
                        return false
                    }
                    android.view.KeyEvent.KEYCODE_DPAD_CENTER,
                    android.view.KeyEvent.KEYCODE_ENTER -> {
                        // A held key repeats ACTION_DOWN with a rising repeatCount. Only the first
                        // event starts the timer, so the duration covers the whole hold.
                        if (event.repeatCount == 0) {
                            Log.d("SideMenu", "Starting press timer")
                            pressStartTime.value = System.currentTimeMillis()
                        }
                        return true
                    }
                    android.view.KeyEvent.KEYCODE_BACK -> {
                        onBackPressed()
                        return true
                    }
                }
            }
            android.view.KeyEvent.ACTION_UP -> {
                if (event.keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER ||
                    event.keyCode == android.view.KeyEvent.KEYCODE_ENTER
                ) {
                    // pressStartTime is never reset here, so an up without its own down is timed
                    // from the previous press.
                    val duration = System.currentTimeMillis() - pressStartTime.value
                    Log.d("SideMenu", "Button released after $duration ms")
                    // The list may be empty or shorter than the focus index. In that case the
                    // release is consumed but does nothing.
                    if (manualFocusIndex.value in currentChannels.indices) {
                        // A press held for 400 ms or more toggles the favorite; a shorter one selects.
                        if (duration >= 400) {
                            // For example, a down at 1000 ms and an up at 1450 ms give 450 ms,
                            // which counts as a long press.
                            Log.d("SideMenu", "Long press - toggling favorite")
                            toggleFavorite(
                                prefs,
                                favoritesKey,
                                favList,
                                currentChannels[manualFocusIndex.value].id.toString()
                            )
                        } else {
                            Log.d("SideMenu", "Short press - selecting channel")
                            onChannelSelected(manualFocusIndex.value)
                        }
                    }
                    return true
                }
            }
        }
        // This is reached for unlisted keys on down, for ups of keys other than center or enter,
        // and for any other action.
        return false
    }
}
