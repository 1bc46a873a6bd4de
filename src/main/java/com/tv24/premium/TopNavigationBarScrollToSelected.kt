/*
 * Animates a lazy list to the item at selectedIndex and must run inside a coroutine.
 */
package com.tv24.premium

import androidx.compose.foundation.lazy.LazyListState

suspend fun scrollToSelected(lazyListState: LazyListState, selectedIndex: Int) {
    lazyListState.animateScrollToItem(selectedIndex)
}
