// Stand-in for the two outside servers of the request screens (the real ones can't be had here):
// the survey server that SurveyScreen posts content requests to (AppPrefs "survey_url"), which keeps
// each request it receives and answers with the status a test sets; and the chatbot server behind
// sendChatRequest (AppPrefs "chat_url"), which recommends titles of the asked type from the stand-in
// catalogue (stubs/data/catalog.json) whose names or genres match words of the question, streaming
// its answer token by token as JSON lines, then the whole answer with its recommendations.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class RequestStub(
    private val catalogFile: File = File("stubs/data/catalog.json"),
    /** Prefix of the catalogue's relative cover paths (the backend stand-in's URL). */
    private val coverBase: String = ""
) : AutoCloseable {
    val surveyRequests = CopyOnWriteArrayList<JsonObject>()
    /** The HTTP status the survey server answers with. */
    @Volatile var surveyStatus = 200
    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/survey") { exchange -> exchange.use { survey(it) } }
        server.createContext("/chat") { exchange -> exchange.use { chat(it) } }
        server.executor = Executors.newCachedThreadPool()
        server.start()
    }

    private fun body(exchange: HttpExchange): JsonObject =
        JsonParser.parseString(exchange.requestBody.readBytes().decodeToString().ifBlank { "{}" }).asJsonObject

    private fun survey(exchange: HttpExchange) {
        val request = body(exchange)
        surveyRequests += request
        val status = if (request.string("title").isNullOrBlank()) 422 else surveyStatus
        val answer = gson.toJson(mapOf("success" to (status in 200..299), "message" to
            if (status in 200..299) "Request for \"${request.string("title")}\" received" else "Request refused")).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, answer.size.toLong())
        exchange.responseBody.write(answer)
    }

    private fun chat(exchange: HttpExchange) {
        val request = body(exchange)
        val type = if (request.string("type") == "series") "series" else "movies"
        val label = if (type == "series") "series" else "movies"
        val words = words(request.string("message").orEmpty()).toSet()
        val items = JsonParser.parseString(catalogFile.readText()).asJsonObject.getAsJsonArray(type).map { it.asJsonObject }
        fun genres(item: JsonObject) = item.string("genre").orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }
        val matches = items.filter { item -> (words(item.string("name").orEmpty()) + genres(item).flatMap(::words)).any { it in words } }
        val answer = if (matches.isEmpty()) {
            "I found no $label matching your question. Try a genre such as " +
                items.flatMap(::genres).distinct().joinToString(", ") + "."
        } else {
            "Here are ${matches.size} $label for you: " +
                matches.joinToString("; ") { "${it.string("name")} (${genres(it).joinToString(", ")})" } + "."
        }
        exchange.responseHeaders.add("Content-Type", "application/x-ndjson; charset=utf-8")
        exchange.sendResponseHeaders(200, 0)
        val out = exchange.responseBody
        fun send(line: Any) {
            out.write((gson.toJson(line) + "\n").toByteArray())
            out.flush()
        }
        Regex("""\S+\s*""").findAll(answer).forEach { send(mapOf("token" to it.value)) }
        send(mapOf("message" to answer, "recommendations" to matches.map {
            mapOf("id" to it["id"].asInt, "type" to if (type == "series") "séries tv" else "films",
                "cover" to it.string("cover")?.let { cover -> coverBase + cover })
        }))
    }

    /** Lower-case words of three letters or more, a plural "s" dropped, small words left out. */
    private fun words(text: String) = text.lowercase().split(Regex("[^\\p{L}\\p{N}]+"))
        .filter { it.length >= 3 && it !in SMALL_WORDS }.map { it.removeSuffix("s") }

    override fun close() = server.stop(0)

    private companion object {
        val SMALL_WORDS = setOf("the", "and", "for", "you", "any", "with", "some", "what", "can", "are", "about")
    }
}
