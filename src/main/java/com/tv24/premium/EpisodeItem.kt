/*
 * Shows one episode row via EpisodeCard, passing a one-based number and a click that reports
 * zero-based season and episode indices.
 */
package com.tv24.premium

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

data class EpisodeItem(
    val title: String,
    val sourceUrl: String,
    val episodeImage: String?,
    val episodeRuntime: String?,
    val plot: String? = null
)

@Composable
internal fun LazyItemScope.EpisodeItem(
    index: Int,
    ep: Map<String, Any?>,
    serieImage: String,
    isTV: Boolean,
    onEpisodeSelected: (Int, Int) -> Unit,
    selectedSeason: String?
) {
    val epNum = index + 1
    val onClick = remember(index, onEpisodeSelected, selectedSeason) {
        {
            // Null or non-numeric season falls back to 1; e.g. "3" with index 4 reports (2, 4).
            val seasonIdx = selectedSeason?.toIntOrNull() ?: 1
            onEpisodeSelected(seasonIdx - 1, index)
        }
    }
    EpisodeCard(
        episode = ep,
        serieImage = serieImage,
        isTV = isTV,
        index = epNum,
        onClick = onClick
    )
}
