package com.tv24.premium

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * A series' seasons as buttons, then the episodes of the selected one. [episodesData] maps each
 * season's name to its episodes, in the series' order; [onEpisodeClick] gets 0-based season and
 * episode indices.
 */
@Composable
fun EpisodesSection(
    episodesData: Map<String, List<Map<String, Any?>>>,
    seriesName: String,
    coverImage: String,
    selectedSeasonIndex: Int,
    onSeasonChange: (Int) -> Unit,
    isTV: Boolean,
    onEpisodeClick: (Int, Int) -> Unit
) {
    val seasons = episodesData.keys.toList()
    val selectedSeason = seasons.getOrNull(selectedSeasonIndex)
    val episodes = selectedSeason?.let { episodesData[it] }.orEmpty()
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            itemsIndexed(seasons) { index, season ->
                SeasonItem(index, index == selectedSeasonIndex, season, isTV, onSeasonChange)
            }
        }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            itemsIndexed(episodes) { index, episode ->
                EpisodeItem(index, episode, coverImage, isTV, onEpisodeClick, selectedSeason)
            }
        }
    }
}
