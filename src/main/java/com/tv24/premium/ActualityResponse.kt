package com.tv24.premium

/** One page of news; total and totalPages are 0 when the server leaves them out. */
data class ActualityResponse(
    val actualities: List<Actuality>,
    val currentPage: Int,
    val total: Int = 0,
    val totalPages: Int = 0
)
