// Stand-in for the sports server behind SportsApiService (the real one can't be had here): the
// GET endpoints under diwan/ (matches, highlights, actualities, standings, compRanking, seasons,
// leagues) and the POST channels_by_category of the live host, all computed from
// stubs/data/sports.json and the request. The live channels are given only to an account that a
// test added to the main BackendStub. Media paths in the data ("media/...") are answered as URLs:
// streams of the media stand-in on BackendStub (MediaRoutes.kt), pictures of this server, which
// serves the app's logo as every picture.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import kotlin.math.ceil

class SportsStub(
    private val backend: BackendStub,
    dataFile: File = File("stubs/data/sports.json")
) : AutoCloseable {
    private val data = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val root get() = "http://127.0.0.1:${server.address.port}/"

    /** The settings the app reads: "sports_base_url" and "sports_live_url". */
    val baseUrl get() = root + "diwan/"
    val liveUrl get() = root

    private val teams = data.list("teams").associateBy { it.str("id") }
    private val leagues = data.list("leagues").associateBy { it.str("id") }
    private val seasons = data.list("seasons").associateBy { it.str("_id") }

    /** Every match as answered, newest first. */
    private val matches: List<JsonObject> get() = data.list("matches").sortedByDescending { it.str("date") }.map { m ->
        JsonObject().apply {
            listOf("id", "date", "homeScore", "awayScore").forEach { add(it, m[it]) }
            addProperty("score", "${m.str("homeScore")} - ${m.str("awayScore")}")
            add("homeTeam", media(teams.getValue(m.str("home"))))
            add("awayTeam", media(teams.getValue(m.str("away"))))
            add("leagueInfo", leagues.getValue(m.str("league")).let { l -> obj("id" to l.str("id"), "name" to l.str("name")) })
            add("seasonInfo", seasons.getValue(m.str("season")))
            addProperty("thumbnail", root + "media/match-${m.str("id")}.png")
            addProperty("sourceUrl", backend.url + "media/movie-match-${m.str("id")}.mkv")
        }
    }

    init {
        server.createContext("/") { exchange -> exchange.use { dispatch(it) } }
        server.executor = Executors.newCachedThreadPool()
        server.start()
    }

    private fun dispatch(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/')
        if (path.startsWith("media/")) {
            val file = File("src/main/res/drawable/logo.png")
            exchange.responseHeaders.add("Content-Type", "image/png")
            exchange.sendResponseHeaders(200, file.length())
            exchange.responseBody.write(file.readBytes())
            return
        }
        val query = exchange.requestURI.rawQuery?.split('&')?.associate {
            val (k, v) = (it.split('=', limit = 2) + "").map { s -> URLDecoder.decode(s, "UTF-8") }
            k to v
        } ?: emptyMap()
        val answer: Any? = when (path) {
            "diwan/matches" -> matches(query)
            "diwan/highlights" -> highlights()
            "diwan/actualities" -> actualities(query)
            "diwan/standings" -> mapOf("standings" to table(data.str("currentSeason"), "l1").map(::standing))
            "diwan/compRanking" -> compRanking()
            "diwan/seasons" -> mapOf("seasons" to seasons.values.map { it.str("name") })
            "diwan/leagues" -> mapOf("leagues" to leagues.values.map { it.str("name") })
            "channels_by_category" -> channels(JsonParser.parseString(exchange.requestBody.readBytes().decodeToString()).asJsonObject)
            else -> null
        }
        val bytes = (if (answer is JsonElement) answer.toString() else gson.toJson(answer ?: mapOf("message" to "Not found"))).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        val refused = answer is Map<*, *> && answer["success"] == false
        exchange.sendResponseHeaders(if (answer == null) 404 else if (refused) 401 else 200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** A page of matches, filtered by season and league name and by team id or name. */
    private fun matches(q: Map<String, String>): Map<String, Any> {
        val found = matches.filter { m ->
            (q["season"] == null || m.obj("seasonInfo").str("name") == q["season"]) &&
                (q["league"] == null || m.obj("leagueInfo").str("name") == q["league"]) &&
                (q["team"] == null || listOf("homeTeam", "awayTeam").any { side ->
                    m.obj(side).let { it.str("id") == q["team"] || it.str("name") == q["team"] }
                })
        }
        return mapOf("matches" to found.page(q["page"], data["pageSize"].asInt))
    }

    private fun highlights() = mapOf("highlights" to data.list("highlights").map { h ->
        val match = matches.first { it.str("id") == h.str("match") }
        mapOf(
            "id" to h.str("id"),
            "title" to "${match.obj("homeTeam").str("name")} - ${match.obj("awayTeam").str("name")}",
            "thumbnail" to match.str("thumbnail"),
            "duration" to h.str("duration"),
            "url" to backend.url + "media/movie-highlight-${h.str("id")}.mkv"
        )
    })

    private fun actualities(q: Map<String, String>): Map<String, Any> {
        val all = data.list("actualities").map { a ->
            a.deepCopy().apply {
                addProperty("img", root + "media/actuality-${a.str("id")}.png")
                addProperty("type", 1)
                addProperty("status", 1)
            }
        }
        val limit = q["limit"]?.toIntOrNull() ?: 10
        val page = q["page"]?.toIntOrNull() ?: 1
        return mapOf(
            "actualities" to all.page(q["page"], limit),
            "total" to all.size,
            "page" to page,
            "totalPages" to ceil(all.size / limit.toDouble()).toInt()
        )
    }

    /** Each league's table for the current season, keyed by league id. */
    private fun compRanking() = JsonObject().apply {
        leagues.values.forEach { league ->
            add(league.str("id"), gson.toJsonTree(mapOf(
                "competitionName" to league.str("name"),
                "competitionIcon" to root + league.str("icon"),
                "standings" to table(data.str("currentSeason"), league.str("id")).map { row ->
                    mapOf(
                        "position" to row.rank.toString(), "teamName" to row.team.str("name"),
                        "teamLogo" to row.team.str("logo"), "playedGames" to row.all.played,
                        "won" to row.all.win.toString(), "draw" to row.all.draw.toString(),
                        "lost" to row.all.lose.toString(), "goalsFor" to row.all.goalsFor.toString(),
                        "goalsAgainst" to row.all.against.toString(), "goalDifference" to row.all.diff,
                        "points" to row.all.points.toString()
                    )
                }
            )))
        }
    }

    private class Tally(var played: Int = 0, var win: Int = 0, var draw: Int = 0, var lose: Int = 0,
                        var goalsFor: Int = 0, var against: Int = 0) {
        val points get() = 3 * win + draw
        val diff get() = goalsFor - against
        fun add(scored: Int, conceded: Int) {
            played++; goalsFor += scored; against += conceded
            when { scored > conceded -> win++; scored == conceded -> draw++; else -> lose++ }
        }
        fun json() = mapOf("played" to played, "win" to win, "draw" to draw, "lose" to lose,
            "goals" to mapOf("for" to goalsFor, "against" to against))
    }

    private class Row(val team: JsonObject, var rank: Int = 0, val all: Tally = Tally(), val home: Tally = Tally(),
                      val away: Tally = Tally(), var form: String = "", var update: String = "")

    /** A league's table for a season, from its matches: 3 points a win, 1 a draw. */
    private fun table(seasonId: String, leagueId: String): List<Row> {
        val rows = mutableMapOf<String, Row>()
        matches.filter { it.obj("seasonInfo").str("_id") == seasonId && it.obj("leagueInfo").str("id") == leagueId }
            .reversed().forEach { m ->
                val (hs, aws) = m["homeScore"].asInt to m["awayScore"].asInt
                listOf(Triple("homeTeam", hs, aws), Triple("awayTeam", aws, hs)).forEach { (side, scored, conceded) ->
                    val row = rows.getOrPut(m.obj(side).str("id")) { Row(m.obj(side)) }
                    row.all.add(scored, conceded)
                    (if (side == "homeTeam") row.home else row.away).add(scored, conceded)
                    row.form = (row.form + when { scored > conceded -> "W"; scored == conceded -> "D"; else -> "L" }).takeLast(5)
                    row.update = m.str("date")
                }
            }
        return rows.values.sortedWith(compareBy({ -it.all.points }, { -it.all.diff }, { -it.all.goalsFor }, { it.team.str("name") }))
            .onEachIndexed { i, row -> row.rank = i + 1 }
    }

    private fun standing(row: Row) = mapOf(
        "_id" to "${data.str("currentSeason")}-${row.team.str("id")}", "rank" to row.rank, "points" to row.all.points,
        "goalsDiff" to row.all.diff, "team" to row.team, "all" to row.all.json(), "home" to row.home.json(),
        "away" to row.away.json(), "group" to leagues.getValue("l1").str("name"), "form" to row.form,
        "status" to "same", "description" to "", "update" to row.update
    )

    /** The category's channels, for a known account whose subscription runs. */
    private fun channels(params: JsonObject): Any {
        val account = backend.accounts.firstOrNull {
            it.username == params.string("username") && it.password == params.string("password")
        }
        if (account == null || account.expired) return mapOf("success" to false, "message" to "Invalid username or password")
        val channels = data.obj("live").get(params.string("category_id")) ?: return JsonArray()
        return JsonArray().apply { channels.asJsonArray.forEach { add(media(it.asJsonObject)) } }
    }

    private fun media(o: JsonObject) = JsonObject().apply {
        o.entrySet().forEach { (k, v) ->
            val media = v is JsonPrimitive && v.isString && v.asString.startsWith("media/")
            add(k, if (!media) v else JsonPrimitive((if (v.asString.endsWith(".png")) root else backend.url) + v.asString))
        }
    }

    private fun <T> List<T>.page(page: String?, size: Int): List<T> {
        val n = (page?.toIntOrNull() ?: 1).coerceAtLeast(1)
        return drop((n - 1) * size).take(size)
    }

    private fun JsonObject.list(name: String) = getAsJsonArray(name).map { it.asJsonObject }
    private fun JsonObject.obj(name: String): JsonObject = getAsJsonObject(name)
    private fun JsonObject.str(name: String): String = get(name).asString
    private fun obj(vararg pairs: Pair<String, String>) = JsonObject().apply { pairs.forEach { (k, v) -> addProperty(k, v) } }

    override fun close() = server.stop(0)
}
