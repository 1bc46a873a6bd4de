package com.tv24.premium

/**
 * plot defaults to null so callers may omit it, and runtime is stored as text.
 */
data class EpisodeItem(
    val title: String,
    val sourceUrl: String,
    val episodeImage: String?,
    val episodeRuntime: String?,
    val plot: String? = null
)
