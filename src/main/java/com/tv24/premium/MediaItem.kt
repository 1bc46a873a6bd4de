/*
 * Describes a title with optional details and builds one from a loosely typed map, recursing into
 * similar items.
 */
package com.tv24.premium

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

/**
 * A title's map, as the backend answers it (name, imdbRating, releaseYear, cover, actors,
 * similarItems, ...), as a MediaItem.
 */
fun mapToMediaItem(item: Map<String, Any?>): MediaItem {
    /**
     * Returns a key's value as text, treating a missing, null or empty value as absent so the
     * fallbacks below can apply.
     */
    fun text(key: String) = item[key]?.toString()?.takeIf { it.isNotEmpty() }
    /**
     * Keeps only the map entries of a list; a missing or non-list value gives an empty list.
     */
    fun maps(key: String) = (item[key] as? List<*>).orEmpty().filterIsInstance<Map<String, Any?>>()
    return MediaItem(
        id = (item["id"] as? Number)?.toInt() ?: 0,
        title = text("title") ?: text("name"),
        displayName = text("name") ?: text("title"),
        plot = text("plot"),
        cast = text("cast"),
        genre = text("genre"),
        rating = text("imdbRating")?.toDoubleOrNull() ?: (item["rating"] as? Number)?.toDouble(),
        releaseDate = text("releaseDate") ?: text("releaseYear"),
        releaseYear = text("releaseYear"),
        director = text("director"),
        runtime = (item["runtime"] as? Number)?.toInt(),
        cover = text("cover"),
        youtubeTrailer = text("youtubeTrailer"),
        similarItems = maps("similarItems").map { mapToMediaItem(it) },
        sourceUrl = text("sourceUrl"),
        actors = maps("actors").map { Actor(it["name"]?.toString().orEmpty()) }
    )
}
