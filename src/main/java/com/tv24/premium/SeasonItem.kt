/*
 * Provides the season selector pieces. SeasonItem turns a list index into SeasonButton's click,
 * and SeasonButton draws the labelled chip. The SeasonItem data class pairs a season's name with
 * its episodes.
 */
package com.tv24.premium

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.SeasonItem(
    index: Int,
    isSelected: Boolean,
    season: String,
    isTV: Boolean,
    onSeasonSelected: (Int) -> Unit
) {
    // Captures the index so the button reports its own position. It is remembered on index and
    // onSeasonSelected, so the lambda stays stable across recompositions.
    val onClick = remember(index, onSeasonSelected) { { onSeasonSelected(index) } }
    SeasonButton(
        season = season,
        isSelected = isSelected,
        isTV = isTV,
        onClick = onClick
    )
}

data class SeasonItem(
    val seasonName: String,
    val episodes: List<EpisodeItem>
)

/** A season's button, red while selected: "Season <name>". */
@Composable
fun SeasonButton(season: String, isSelected: Boolean, isTV: Boolean, onClick: () -> Unit) {
    AdaptiveFocusableCard(onClick = onClick, isTV = isTV) {
        // A selected season shows bold text on a red background; the others keep normal weight on
        // the dark gray card color.
        Text(
            text = "Season $season",
            color = Color.White,
            fontSize = if (isTV) 15.sp else 13.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
            modifier = Modifier
                .background(if (isSelected) Color(0xFFE50914) else Color(0xFF1F2937))
                .padding(horizontal = 16.dp, vertical = 8.dp)
        )
    }
}
