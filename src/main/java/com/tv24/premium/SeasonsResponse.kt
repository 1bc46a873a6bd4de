package com.tv24.premium

/** Holds the season names as plain strings. */
data class SeasonsResponse(
    val seasons: List<String>
)
