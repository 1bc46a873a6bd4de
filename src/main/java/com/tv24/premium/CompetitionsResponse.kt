/*
 * Wraps the list of competitions, each carrying its own standings table.
 */
package com.tv24.premium

data class CompetitionsResponse(
    val competitions: List<Competition>
)
