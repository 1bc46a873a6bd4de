/*
 * One team's row in a standings table; most figures are strings, but playedGames and
 * goalDifference are Int.
 */
package com.tv24.premium

data class CompetitionStanding(
    val position: String,
    val teamName: String,
    val teamLogo: String,
    val playedGames: Int,
    val won: String,
    val draw: String,
    val lost: String,
    val goalsFor: String,
    val goalsAgainst: String,
    val goalDifference: Int,
    val points: String
)
