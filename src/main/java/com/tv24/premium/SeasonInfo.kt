/*
 * Pairs a season's identifier with its display name.
 */
package com.tv24.premium

data class SeasonInfo(
    val _id: String,
    val name: String
)
