/*
 * Animates the list so the item at the shared manual focus index is at the top with zero offset,
 * suspending until the scroll ends.
 */
package com.tv24.premium

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

suspend fun scrollToManualFocusIndex(
    listState: LazyListState,
    manualFocusIndex: MutableState<Int>
) {
    listState.animateScrollToItem(manualFocusIndex.value, 0)
}
