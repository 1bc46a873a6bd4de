/*
 * Holds one match: its teams, scores, league, season and source.
 */
package com.tv24.premium

data class Match(
    val id: String,
    val date: String,
    val homeScore: Int,
    val awayScore: Int,
    val score: String = "",
    val thumbnail: String = "",
    val homeTeam: Team,
    val awayTeam: Team,
    val leagueInfo: LeagueInfo,
    val seasonInfo: SeasonInfo,
    val sourceUrl: String
) {
    /**
     * Computed on every read, so "Home vs Away" follows the current team names.
     */
    val displayName: String
        get() = "${homeTeam.name} vs ${awayTeam.name}"
}
