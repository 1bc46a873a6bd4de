package com.tv24.premium

/**
 * Data class representing a track for selection
 */
data class TrackInfo(
    val groupIndex: Int,
    val trackIndex: Int,
    val label: String
)
