/*
 * Scrolls an EPG list one item back from its first visible item with animation, stopping at the
 * top.
 */
package com.tv24.premium

import androidx.compose.foundation.lazy.LazyListState

suspend fun scrollToPreviousEpgItem(listState: LazyListState) {
    val currentIndex = listState.firstVisibleItemIndex
    val newIndex = (currentIndex - 1).coerceAtLeast(0)
    listState.animateScrollToItem(newIndex, 0)
}
