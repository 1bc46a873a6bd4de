/*
 * Plain episode record: number, title, and optional plot, image, duration.
 */
package com.tv24.premium

data class Episode(
    val episodeNumber: Int,
    val title: String,
    val plot: String?,
    val episodeImage: String?,
    val duration: Int?
)
