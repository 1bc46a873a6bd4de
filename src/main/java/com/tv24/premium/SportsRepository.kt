/*
 * Each method forwards its arguments unchanged to SportsApiService and returns what that call
 * returns. Matches default to page 1, while news passes a null page when none is given.
 */
package com.tv24.premium

/** What SportsViewModel asks of the sports server, through SportsApiService. */
class SportsRepository(private val apiService: SportsApiService) {
    suspend fun getMatches(page: Int = 1) = apiService.getMatches(page = page)

    /**
     * SportsViewModel always passes null for team.
     */
    suspend fun getFilteredMatches(season: String?, league: String?, team: String?, page: Int = 1) =
        apiService.getFilteredMatches(season, league, team, page)

    suspend fun getActualities(page: Int? = null) = apiService.getActualities(page)

    suspend fun getStandings() = apiService.getStandings()

    suspend fun getCompetitions() = apiService.getCompetitions()

    suspend fun getSeasons() = apiService.getSeasons()

    suspend fun getLeagues() = apiService.getLeagues()

    suspend fun getDiwanLive(username: String, password: String, categoryId: Int) =
        apiService.getDiwanLive(username, password, categoryId)
}
