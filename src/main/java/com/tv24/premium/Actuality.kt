package com.tv24.premium

/** A sports news item (GET actualities); published is the server's date text. */
data class Actuality(
    val id: Int,
    val title: String,
    val summary: String,
    val img: String,
    val type: Int,
    val status: Int,
    val views: Int,
    val published: String
)
