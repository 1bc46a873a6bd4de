/*
 * Keeps a remembered list of focus requesters for tabs and applies focus actions posted by the
 * view model. An action either rebuilds the list to a given size or focuses one tab, optionally
 * scrolling the tab row. Each handled action is then cleared on the view model so it is not
 * replayed. The returned handler hands out requesters by index.
 */
package com.tv24.premium

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun rememberFocusHandler(
    tabState: ScrollState,
    viewModel: CategoriesViewModel
): FocusHandler {
    val tabFocusNodes = remember { mutableStateListOf<FocusRequester>() }
    val focusAction = viewModel.focusAction.value

    val coroutineScope = rememberCoroutineScope()
    // Restarts for each new focusAction value, so a pending delay is cancelled if the action
    // changes meanwhile.
    LaunchedEffect(focusAction) {
        when (focusAction) {
            is FocusAction.ResetFocusNodes -> {
                tabFocusNodes.clear()
                repeat(focusAction.count) {
                    tabFocusNodes.add(FocusRequester())
                }
                viewModel.clearFocusAction()
            }
            is FocusAction.RequestFocus -> {
                // Out-of-range indexes skip the focus but still clear the action; for example,
                // index 3 with three nodes is ignored.
                if (tabFocusNodes.size > focusAction.index) {
                    delay(100)
                    tabFocusNodes[focusAction.index].requestFocus()
                }
                viewModel.clearFocusAction()
            }
            is FocusAction.RequestFocusWithScroll -> {
                if (tabFocusNodes.size > focusAction.index) {
                    delay(100)
                    tabFocusNodes[focusAction.index].requestFocus()
                    // The scroll runs in the composition scope, so it outlives a restart of this
                    // effect.
                    coroutineScope.launch {
                        tabState.scrollTo(focusAction.scrollPosition)
                    }
                }
                viewModel.clearFocusAction()
            }
            null -> {}
        }
    }

    // Falls back to a fresh requester when the index has no registered node
    return remember {
        object : FocusHandler {
            override fun getFocusRequester(index: Int): FocusRequester {
                return tabFocusNodes.getOrNull(index) ?: FocusRequester()
            }
        }
    }
}
