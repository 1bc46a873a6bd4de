package com.tv24.premium

/**
 * Groups episodes under a season name. The type allows an empty list.
 */
data class SeasonItem(
    val seasonName: String,
    val episodes: List<EpisodeItem>
)
