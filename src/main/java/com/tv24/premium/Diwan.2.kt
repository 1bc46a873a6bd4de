package com.tv24.premium

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MatchCarousel(
    matches: List<Match>,
    onWatchClick: (Match) -> Unit,
    modifier: Modifier = Modifier
) {
    // Returning before any state is remembered means an empty list renders nothing. It also keeps
    // every "% matches.size" below from dividing by zero.
    if (matches.isEmpty()) return

    val scope = rememberCoroutineScope()
    // The lambda is read on each query, so the page count follows the current list size.
    val pagerState = rememberPagerState(pageCount = { matches.size })

    // Auto-advance to the next page every 4 seconds
    LaunchedEffect(pagerState, matches.size) {
        // This loop runs until the effect is cancelled, which happens when the carousel leaves
        // composition or the match count changes. A count change restarts the 4-second wait.
        while (true) {
            // Button taps and swipes do not restart this wait, so an automatic advance can follow
            // a manual one almost at once.
            delay(4000)
            // This wraps around to the start. With 5 matches, page 4 goes to page 0.
            val next = (pagerState.currentPage + 1) % matches.size
            // This call suspends until the animation ends, so each cycle takes 4 seconds plus the
            // scroll time.
            pagerState.animateScrollToPage(next)
        }
    }

    Box(
        modifier = modifier.height(220.dp),
        contentAlignment = Alignment.TopStart
    ) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize()
        ) { page ->
            val match = matches[page]
            MatchCard(
                match = match,
                onClick = { onWatchClick(matches[page]) },
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .fillMaxSize()
            )
        }

        // Previous button
        IconButton(
            onClick = {
                val prev = if (pagerState.currentPage - 1 < 0) {
                    // Going back from the first page wraps to the last page.
                    matches.lastIndex
                } else {
                    pagerState.currentPage - 1
                }
                scope.launch {
                    pagerState.animateScrollToPage(prev)
                }
            },
            modifier = Modifier
                .align(Alignment.CenterStart)
                .background(
                    color = Color.Black.copy(alpha = 0.4f),
                    shape = CircleShape
                )
        ) {
            Icon(
                Icons.Default.ChevronLeft,
                contentDescription = "Previous",
                tint = Color.White
            )
        }

        // Next button
        IconButton(
            onClick = {
                val next = (pagerState.currentPage + 1) % matches.size
                scope.launch {
                    pagerState.animateScrollToPage(next)
                }
            },
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .background(
                    color = Color.Black.copy(alpha = 0.4f),
                    shape = CircleShape
                )
        ) {
            Icon(
                Icons.Default.ChevronRight,
                contentDescription = "Next",
                tint = Color.White
            )
        }
    }

    // Pager indicator
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        // These dots are emitted beside the Box, not inside it, so where they appear depends on
        // the caller's layout.
        repeat(matches.size) { i ->
            val color = if (pagerState.currentPage == i)
                Color(0xFF00C2A8) else Color(0xFFD1D5DB)

            Box(
                modifier = Modifier
                    .padding(2.dp)
                    .size(8.dp)
                    .clip(CircleShape)
                    .background(color)
            )
        }
    }
}
