/*
 * Suspends while the pager animates its scroll back to the given page.
 */
package com.tv24.premium

import androidx.compose.foundation.pager.PagerState

suspend fun PagerState.animatePrevPage(prevPage: Int) {
    animateScrollToPage(prevPage)
}
