/*
 * Fetches sports data (matches, highlights, news, standings, competition tables, seasons, leagues
 * and live channels) from a server whose base addresses come from shared preferences, and turns
 * the JSON replies into model objects. Each public suspend method switches to Dispatchers.IO and
 * builds a URL from BASE_URL or BASE_URL_LIVE. The GET methods fetch the body through httpClient,
 * parse it with org.json and pass each array element to a private parse function. Eight of the
 * nine public methods return Result, turning any exception (network, missing key, wrong type) into
 * a failure instead of throwing. getDiwanLive instead posts JSON through the OkHttp client and
 * returns an empty list on any failure.
 */
package com.tv24.premium

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Holds two HTTP clients: httpClient serves every GET endpoint, while client, an OkHttpClient, is
 * used only by getDiwanLive for its POST.
 */
class SportsApiService(context: Context) {

    internal val httpClient = SimpleHttpClient()
    /**
     * The 30-second connect, read and write timeouts apply only to calls made through this client,
     * and only getDiwanLive makes them.
     */
    internal val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()
    /**
     * Used only to serialize the getDiwanLive request body.
     */
    internal val gson = Gson()
    /**
     * Taking the application context means the service keeps no reference to an Activity or other
     * short-lived context that was passed in.
     */
    private val prefs = context.applicationContext.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)

    // The server's addresses are settings (AppPrefs "sports_base_url" and "sports_live_url"), read
    // at each call, with the defaults below.
    private val BASE_URL: String get() = prefs.getString("sports_base_url", null) ?: DEFAULT_BASE_URL
    private val BASE_URL_LIVE: String get() = prefs.getString("sports_live_url", null) ?: DEFAULT_BASE_URL_LIVE

    companion object {
        const val DEFAULT_BASE_URL = "https://sports.example/diwan/"
        const val DEFAULT_BASE_URL_LIVE = "https://sports.example/"
        private const val DEFAULT_PAGE = 1
        private const val DEFAULT_LIMIT = 10

        /**
         * Same as calling the constructor; each call builds new clients and a new Gson.
         */
        fun create(context: Context): SportsApiService = SportsApiService(context)
    }

    /**
     * Get all matches from the main endpoint
     * GET /diwan/matches
     */
    suspend fun getMatches(season: String? = null, league: String? = null, team: String?= null, page: Int =DEFAULT_PAGE): Result<MatchesResponse> = withContext(Dispatchers.IO) {
        try {
            // Build URL with the page query parameter
            val urlBuilder = StringBuilder("${BASE_URL}matches")
            urlBuilder.append("?page=$page")

            val url = urlBuilder.toString()
            val response = httpClient.get(url)
            val jsonObject = JSONObject(response)
            val matchesArray = jsonObject.getJSONArray("matches")

            val matches = mutableListOf<Match>()
            for (i in 0 until matchesArray.length()) {
                val matchJson = matchesArray.getJSONObject(i)
                matches.add(parseMatch(matchJson))
            }
            matches.firstOrNull()?.let { Log.d("first team", it.id) }
            Result.success(MatchesResponse(matches = matches))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Get matches with filters
     * GET /diwan/matches
     */
    suspend fun getFilteredMatches(
        season: String? = null,
        league: String? = null,
        team: String?= null,
        page: Int =DEFAULT_PAGE
    ): Result<MatchesResponse> = withContext(Dispatchers.IO) {
        // The URL is built with OkHttp's HttpUrl builder, which percent-encodes query values, so a
        // team name containing spaces or '&' is sent intact. Null filters are left out of the
        // query entirely.
        try {
            // Start debug logging
            android.util.Log.d("DiwanDebug", "-----------------------------")
            android.util.Log.d("DiwanDebug", "🔹 Starting getFilteredMatches()")
            android.util.Log.d("DiwanDebug", "Parameters:")
            android.util.Log.d("DiwanDebug", "   ↳ season = $season")
            android.util.Log.d("DiwanDebug", "   ↳ league = $league")
            android.util.Log.d("DiwanDebug", "   ↳ team   = $team")
            android.util.Log.d("DiwanDebug", "   ↳ page   = $page")

            // toHttpUrlOrNull returns null when the stored base is not a valid http or https URL,
            // and the !! then throws, which the catch reports as a failed Result. addPathSegment
            // works whether or not the base ends in '/'. For example, with league "L1" and team
            // null, the default base gives .../diwan/matches?page=1&league=L1.
            val urlBuilder = BASE_URL.toHttpUrlOrNull()!!.newBuilder()
                .addPathSegment("matches")
                .addQueryParameter("page", page.toString())

            season?.let { urlBuilder.addQueryParameter("season", it) }
            league?.let { urlBuilder.addQueryParameter("league", it) }
            team?.let { urlBuilder.addQueryParameter("team", it) }

            val url = urlBuilder.build().toString()
            val response = httpClient.get(url)
            // Only the first 300 characters of the body are logged, so large replies don't flood
            // the log.
            android.util.Log.d("DiwanDebug", "🔹 Raw Response: ${response.take(300)}...")

            val jsonObject = JSONObject(response)
            val matchesArray = jsonObject.getJSONArray("matches")
            android.util.Log.d("DiwanDebug", "🔹 Found ${matchesArray.length()} matches in response")

            val matches = mutableListOf<Match>()
            for (i in 0 until matchesArray.length()) {
                val matchJson = matchesArray.getJSONObject(i)
                val match = parseMatch(matchJson)
                matches.add(match)
                android.util.Log.d("DiwanDebug", "   ↳ Parsed Match #$i: id=${match.id}, teams=${match.homeTeam} vs ${match.awayTeam}")
            }

            android.util.Log.d("DiwanDebug", "✅ Total parsed matches: ${matches.size}")
            android.util.Log.d("DiwanDebug", "-----------------------------")

            Result.success(MatchesResponse(matches = matches))
        } catch (e: Exception) {
            android.util.Log.e("DiwanDebug", "🚨 Error in getFilteredMatches: ${e.message}", e)
            Result.failure(e)
        }
    }



    /**
     * Get highlights
     * GET /diwan/highlights
     */
    suspend fun getHighlights(): Result<HighlightsResponse> = withContext(Dispatchers.IO) {
        try {
            // Every highlight field is read with getString, so one element missing any of them
            // fails the whole call.
            val response = httpClient.get("${BASE_URL}highlights")
            val jsonObject = JSONObject(response)
            val highlightsArray = jsonObject.getJSONArray("highlights")

            val highlights = mutableListOf<Highlight>()
            for (i in 0 until highlightsArray.length()) {
                val highlightJson = highlightsArray.getJSONObject(i)
                highlights.add(parseHighlight(highlightJson))
            }

            Result.success(HighlightsResponse(highlights = highlights))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Get news/actualities
     * GET /diwan/actualities
     */
    suspend fun getActualities(
        page: Int? = null,
        limit: Int =DEFAULT_LIMIT ): Result<ActualityResponse> = withContext(Dispatchers.IO) {
        try {
            // A null page becomes DEFAULT_PAGE. For example, getActualities() with no arguments
            // requests .../actualities?page=1&limit=10.
            val finalPage = page ?: DEFAULT_PAGE

            val urlBuilder = StringBuilder("${BASE_URL}actualities")

            // Always add page and limit parameters
            urlBuilder.append("?page=$finalPage")
            urlBuilder.append("&limit=$limit")

            val url = urlBuilder.toString()
            val response = httpClient.get(url)

            val jsonObject = JSONObject(response)
            val actualitiesArray = jsonObject.getJSONArray("actualities")

            // Get pagination info safely
            val total = jsonObject.optInt("total", 0)
            // When the reply omits "page", the requested page is used instead. A missing total or
            // totalPages reads as 0.
            val currentPage = jsonObject.optInt("page", finalPage)
            val totalPages = jsonObject.optInt("totalPages", 0)

            val actualities = mutableListOf<Actuality>()
            for (i in 0 until actualitiesArray.length()) {
                val actualityJson = actualitiesArray.getJSONObject(i)
                actualities.add(parseActuality(actualityJson))
            }

            Result.success(ActualityResponse(
                actualities = actualities,
                currentPage = currentPage,
                total = total,
                totalPages = totalPages
            ))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Get standings/rankings
     * GET /diwan/standings
     */
    suspend fun getStandings(): Result<StandingsResponse> = withContext(Dispatchers.IO) {
        // Each standing needs nested team, all, home and away objects; parseStanding throws if any
        // is missing, and that fails the whole call.
        try {
            val response = httpClient.get("${BASE_URL}standings")
            val jsonObject = JSONObject(response)
            val standingsArray = jsonObject.getJSONArray("standings")

            val standings = mutableListOf<Standing>()
            for (i in 0 until standingsArray.length()) {
                val standingJson = standingsArray.getJSONObject(i)
                standings.add(parseStanding(standingJson))
            }

            Result.success(StandingsResponse(standings = standings))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Get competitions/rankings by competition
     * GET /diwan/compRanking
     */
    suspend fun getCompetitions(): Result<CompetitionsResponse> = withContext(Dispatchers.IO) {
        try {
            val response = httpClient.get("${BASE_URL}compRanking")
            val jsonObject = JSONObject(response)

            val competitions = mutableListOf<Competition>()

            // The response is an object with competition IDs as keys
            // Each key maps to a Competition object
            val keys = jsonObject.keys()
            // Each top-level key is one competition, so an empty JSON object yields a successful,
            // empty list.
            while (keys.hasNext()) {
                val competitionId = keys.next()
                val competitionJson = jsonObject.getJSONObject(competitionId)

                // competitionName, teamName, teamLogo, playedGames and goalDifference are
                // required, and the other standing fields fall back to "0". optString turns
                // numbers into text, so 3 becomes "3". getInt accepts numeric strings, so "12"
                // becomes 12.
                val competitionName = competitionJson.getString("competitionName")
                val competitionIcon = competitionJson.optString("competitionIcon", "")
                val standingsArray = competitionJson.getJSONArray("standings")

                val standings = mutableListOf<CompetitionStanding>()
                for (i in 0 until standingsArray.length()) {
                    val standingJson = standingsArray.getJSONObject(i)
                    standings.add(
                        CompetitionStanding(
                            position = standingJson.optString("position", "0"),
                            teamName = standingJson.getString("teamName"),
                            teamLogo = standingJson.getString("teamLogo"),
                            playedGames = standingJson.getInt("playedGames"),
                            won = standingJson.optString("won", "0"),
                            draw = standingJson.optString("draw", "0"),
                            lost = standingJson.optString("lost", "0"),
                            goalsFor = standingJson.optString("goalsFor", "0"),
                            goalsAgainst = standingJson.optString("goalsAgainst", "0"),
                            goalDifference = standingJson.getInt("goalDifference"),
                            points = standingJson.optString("points", "0")
                        )
                    )
                }

                // name holds the object key the competition was found under, while competitionName
                // holds the field inside it.
                competitions.add(
                    Competition(
                        name = competitionId,
                        competitionName = competitionName,
                        competitionIcon = competitionIcon,
                        standings = standings
                    )
                )
            }

            Result.success(CompetitionsResponse(competitions = competitions))
        } catch (e: Exception) {
            // Unlike the other Result methods, this one logs the error before returning the
            // failure.
            android.util.Log.e("SportsApiService", "Error fetching competitions: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * Get available seasons
     * GET /diwan/seasons
     */
    suspend fun getSeasons(): Result<SeasonsResponse> = withContext(Dispatchers.IO) {
        try {
            // An empty "seasons" array gives a successful Result with an empty list; a missing one
            // gives a failure.
            val response = httpClient.get("${BASE_URL}seasons")
            val jsonObject = JSONObject(response)
            val seasonsArray = jsonObject.getJSONArray("seasons")

            val seasons = mutableListOf<String>()
            for (i in 0 until seasonsArray.length()) {
                seasons.add(seasonsArray.getString(i))
            }

            Result.success(SeasonsResponse(seasons = seasons))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Get Diwan Live channels
     * POST /channels_by_category
     */
    suspend fun getDiwanLive(
        username: String,
        password: String,
        categoryId: Int): List<Map<String, Any>> = withContext(Dispatchers.IO) {
        try {
            // Gson writes the map as a JSON object, for example
            // {"category_id":5,"username":"u","password":"p"}, which is posted to BASE_URL_LIVE
            // plus "channels_by_category".
            val json = gson.toJson(mutableMapOf(
                "category_id" to categoryId,
                "username" to username,
                "password" to password
            ))
            val request = Request.Builder()
                .url("${BASE_URL_LIVE}channels_by_category")
                .post(json.toRequestBody("application/json".toMediaType()))
                .build()

            // execute() blocks the calling thread, which the surrounding Dispatchers.IO context
            // allows.
            val response = client.newCall(request).execute()

            if (response.isSuccessful) {
                // A null body becomes "[]" and so an empty list. An empty result can therefore
                // mean no channels, a non-2xx reply, or an exception.
                val responseBody = response.body?.string() ?: "[]"
                val jsonArray = JSONArray(responseBody)

                // The reply must be a top-level JSON array of objects. A JSON object reply or a
                // non-object element throws, which the catch turns into an empty list.
                List(jsonArray.length()) { i ->
                    val item = jsonArray.getJSONObject(i).toMap()
                    println("   ↳ [DEBUG] Item $i: $item")
                    item
                }
            } else {
                println("❌ Failed to get channels: code=${response.code}, message=${response.body?.string()}")
                emptyList()
            }
        } catch (e: Exception) {
            println("🚨 [ERROR] Exception in getDiwanLive: ${e.message}")
            e.printStackTrace()
            emptyList()
        }
    }

    /**
     * Get all leagues
     * GET /diwan/leagues
     */
    suspend fun getLeagues(): Result<LeaguesResponse> = withContext(Dispatchers.IO) {
        try {
            // Same shape as getSeasons: a "leagues" array of strings, where an empty array gives
            // an empty successful list.
            val response = httpClient.get("${BASE_URL}leagues")
            val jsonObject = JSONObject(response)
            val leaguesArray = jsonObject.getJSONArray("leagues")

            val leagues = mutableListOf<String>()
            for (i in 0 until leaguesArray.length()) {
                leagues.add(leaguesArray.getString(i))
            }

            Result.success(LeaguesResponse(leagues = leagues))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // =========================
    // PARSE FUNCTIONS
    // =========================

    private fun parseMatch(json: JSONObject): Match {
        // score and thumbnail default to "" and every other field is required. getInt accepts "2"
        // as well as 2 for the scores. A missing key here propagates a JSONException to the
        // calling method's catch.
        return Match(
            id = json.getString("id"),
            date = json.getString("date"),
            homeScore = json.getInt("homeScore"),
            awayScore = json.getInt("awayScore"),
            score = json.optString("score", ""),
            thumbnail = json.optString("thumbnail", ""),
            homeTeam = parseTeam(json.getJSONObject("homeTeam")),
            awayTeam = parseTeam(json.getJSONObject("awayTeam")),
            leagueInfo = parseLeagueInfo(json.getJSONObject("leagueInfo")),
            seasonInfo = parseSeasonInfo(json.getJSONObject("seasonInfo")),
            sourceUrl = json.getString("sourceUrl")
        )
    }

    /**
     * Shared by parseMatch and parseStanding; all three fields are required strings.
     */
    private fun parseTeam(json: JSONObject): Team {
        return Team(
            id = json.getString("id"),
            name = json.getString("name"),
            logo = json.getString("logo")
        )
    }

    private fun parseLeagueInfo(json: JSONObject): LeagueInfo {
        return LeagueInfo(
            id = json.getString("id"),
            name = json.getString("name")
        )
    }

    /**
     * Season objects carry their id under "_id", not "id" as teams and leagues do.
     */
    private fun parseSeasonInfo(json: JSONObject): SeasonInfo {
        return SeasonInfo(
            _id = json.getString("_id"),
            name = json.getString("name")
        )
    }

    private fun parseHighlight(json: JSONObject): Highlight {
        return Highlight(
            id = json.getString("id"),
            title = json.getString("title"),
            thumbnail = json.getString("thumbnail"),
            duration = json.getString("duration"),
            url = json.getString("url")
        )
    }

    /**
     * id, type, status and views must be numbers or numeric strings, since getInt fails on
     * anything else.
     */
    private fun parseActuality(json: JSONObject): Actuality {
        return Actuality(
            id = json.getInt("id"),
            title = json.getString("title"),
            summary = json.getString("summary"),
            img = json.getString("img"),
            type = json.getInt("type"),
            status = json.getInt("status"),
            views = json.getInt("views"),
            published = json.getString("published")
        )
    }

    /**
     * The standing id is read from "_id". all, home and away each go through parseTeamStats and
     * need their own "goals" object.
     */
    private fun parseStanding(json: JSONObject): Standing {
        return Standing(
            id = json.getString("_id"),
            rank = json.getInt("rank"),
            points = json.getInt("points"),
            goalsDiff = json.getInt("goalsDiff"),
            team = parseTeam(json.getJSONObject("team")),
            all = parseTeamStats(json.getJSONObject("all")),
            home = parseTeamStats(json.getJSONObject("home")),
            away = parseTeamStats(json.getJSONObject("away")),
            group = json.getString("group"),
            form = json.getString("form"),
            status = json.getString("status"),
            description = json.getString("description"),
            update = json.getString("update")
        )
    }

    private fun parseTeamStats(json: JSONObject): TeamStats {
        // The JSON key "for" is mapped to for_ because for is a reserved word in Kotlin.
        val goalsJson = json.getJSONObject("goals")
        return TeamStats(
            played = json.getInt("played"),
            win = json.getInt("win"),
            draw = json.getInt("draw"),
            lose = json.getInt("lose"),
            goals = Goals(
                for_ = goalsJson.getInt("for"),
                against = goalsJson.getInt("against")
            )
        )
    }
}
