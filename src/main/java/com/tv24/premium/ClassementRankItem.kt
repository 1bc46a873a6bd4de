package com.tv24.premium

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

// Koulè fon ak koulè tèks pou chak ran nan klasman an
private fun getRankColors(rank: Int): Pair<Color, Color> {
    // Ranks 1 to 3 get podium colours; every other rank, including 0 or negative, falls to the
    // dark blue default.
    return when (rank) {
        1 -> Pair(Color(0xFFFDD835), Color.Black)   // Premye = Ò
        2 -> Pair(Color(0xFF9E9E9E), Color.White)   // Dezyèm = Ajan
        3 -> Pair(Color(0xFFFF9800), Color.White)   // Twazyèm = Zoranj
        else -> Pair(Color(0xFF1A1F2E), Color.White) // Lòt yo = Ble fonse
    }
}

// Yon kat pou chak ekip nan klasman an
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

// Yon liy klasman sou paj akèy la, ak koulè ran li
@Composable
fun StandingItem(standing: Standing) {
    val (rankBgColor, rankTextColor) = getRankColors(standing.rank)
    StandingCard(standing, rankBgColor, rankTextColor, Modifier.fillMaxWidth())
}
