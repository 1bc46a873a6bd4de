package com.tv24.premium

/** A video highlight of the sports server (GET highlights). */
data class Highlight(
    val id: String,
    val title: String,
    val thumbnail: String,
    val duration: String,
    val url: String
)
