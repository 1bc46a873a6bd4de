package com.tv24.premium

/**
 * Only id is required, and every other field defaults to null when absent. similarItems nests
 * further MediaItems, and seasons maps each key to its episode list.
 */
data class MediaItem(
    val id: Int,
    val title: String? = null,
    val displayName: String? = null,
    val plot: String? = null,
    val cast: String? = null,
    val genre: String? = null,
    val rating: Double? = null,
    val releaseDate: String? = null,
    val releaseYear: String? = null,
    val director: String? = null,
    val runtime: Int? = null,
    val episodeRuntime: Int? = null,
    val cover: String? = null,
    val movieImage: String? = null,
    val coverBig: String? = null,
    val youtubeTrailer: String? = null,
    val similarItems: List<MediaItem>? = null,
    val sourceUrl: String? = null,
    val seasons: Map<String, List<Episode>>? = null,
    val icon: String? = null,
    val movieCover: String? = null,
    val actors: List<Actor>? = null
)
