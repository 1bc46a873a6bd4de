/*
 * Wraps a list of league strings in one data object.
 */
package com.tv24.premium

data class LeaguesResponse(
    val leagues: List<String>
)
