package com.tv24.premium

/** One team's line of the league table (GET standings). */
data class Standing(
    val id: String,
    val rank: Int,
    val points: Int,
    val goalsDiff: Int,
    val team: Team,
    val all: TeamStats,
    val home: TeamStats,
    val away: TeamStats,
    val group: String,
    val form: String?,
    val status: String,
    val description: String,
    val update: String
)
