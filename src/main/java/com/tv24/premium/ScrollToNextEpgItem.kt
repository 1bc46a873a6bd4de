/*
 * Scrolls an EPG list one item forward with animation, clamped to the last item; an empty list
 * gives -1, which becomes 0.
 */
package com.tv24.premium

import androidx.compose.foundation.lazy.LazyListState

 suspend fun scrollToNextEpgItem(listState : LazyListState,epgList:List<EpgItem>) {
    val currentIndex = listState.firstVisibleItemIndex
    val newIndex = (currentIndex + 1).coerceAtMost(epgList.size - 1).coerceAtLeast(0)
    listState.animateScrollToItem(newIndex, 0)
}
