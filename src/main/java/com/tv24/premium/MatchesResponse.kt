/*
 * Wraps a list of matches as one response object.
 */
package com.tv24.premium

data class MatchesResponse(
    val matches: List<Match>
)
