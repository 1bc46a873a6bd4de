package com.tv24.premium

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

// Background and text colours of a rank badge in the standings
private fun getRankColors(rank: Int): Pair<Color, Color> {
    // Ranks 1 to 3 get podium colours; every other rank, including 0 or negative, falls to the
    // dark blue default.
    return when (rank) {
        1 -> Pair(Color(0xFFFDD835), Color.Black)   // First: gold
        2 -> Pair(Color(0xFF9E9E9E), Color.White)   // Second: silver
        3 -> Pair(Color(0xFFFF9800), Color.White)   // Third: orange
        else -> Pair(Color(0xFF1A1F2E), Color.White) // Others: dark blue
    }
}

// One card for each team in the standings
private fun LazyListScope.classementItems(standings: List<Standing>) {
    items(standings.size) { index ->
        val standing = standings[index]
        // Colour follows standing.rank, not the list index, so an unsorted list still colours each
        // team by its rank.
        val (rankBgColor, rankTextColor) = getRankColors(standing.rank)
        StandingCard(
            standing,
            rankBgColor,
            rankTextColor,
            Modifier.fillMaxWidth()
        )
    }
}

// A standings row of the home tab, with its rank colours
@Composable
fun StandingItem(standing: Standing) {
    val (rankBgColor, rankTextColor) = getRankColors(standing.rank)
    StandingCard(standing, rankBgColor, rankTextColor, Modifier.fillMaxWidth())
}
