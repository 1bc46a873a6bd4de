package com.tv24.premium

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
private fun LazyItemScope.SeasonItem(
    index: Int,
    isSelected: Boolean,
    season: String,
    isTV: Boolean,
    onSeasonSelected: (Int) -> Unit
) {
    // Remembering keeps one onClick instance across recompositions until index or callback
    // changes.
    val onClick = remember(index, onSeasonSelected) { { onSeasonSelected(index) } }
    SeasonButton(
        season = season,
        isSelected = isSelected,
        isTV = isTV,
        onClick = onClick
    )
}
