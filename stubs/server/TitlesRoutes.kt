// Stand-in for the IPTV backend's title calls (the real server can't be had here): the details of a
// channel, movie or series (with its actors, similar titles and seasons), the titles naming an
// actor, and search by text and type, all computed from stubs/data/catalog.json and the request.
// As with the catalogue, only the ids the app sends (those its bouquets allow) are answered.
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject

fun BackendStub.titlesRoutes() {
    route("channel_details") { p ->
        val channel = Catalog.item("channels", p["id"]?.asInt ?: -1) ?: return@route JsonNull.INSTANCE
        answer(listOf(channel), "channels")[0].asJsonObject.apply {
            addProperty("title", channel.string("name"))
            addProperty("category", Catalog.categoryName(channel["category_id"].asInt))
        }
    }
    route("movie_details") { p -> details("movies", p) }
    route("series_details") { p -> details("series", p) }
    route("actor_items") { p ->
        val type = p.string("type").orEmpty()
        answer(allowedOf(type, p.ints("ids")).filter { p.string("name") in castOf(it) }, type)
    }
    // Names holding the text, case aside; "all" searches movies, series and channels in turn.
    route("search") { p ->
        val text = p.string("text").orEmpty().trim().lowercase()
        val type = p.string("type").orEmpty()
        JsonArray().apply {
            for (t in listOf("movies", "series", "channels").filter { type == "all" || type == it }) {
                val found = allowedOf(t, p.ints("${t}_ids")).filter { text.isNotEmpty() && text in it.string("name").orEmpty().lowercase() }
                answer(found, t).forEach { add(it) }
            }
        }
    }
}

/** A movie or series the request's ids allow, with its actors (from its cast) and up to ten similar titles (a shared genre). */
private fun BackendStub.details(type: String, p: JsonObject): Any {
    val allowed = allowedOf(type, p.ints("ids"))
    val item = allowed.firstOrNull { it["id"].asInt == p["id"]?.asInt } ?: return JsonNull.INSTANCE
    val genres = genreList(item)
    val similar = allowed.filter { it !== item && genreList(it).any { g -> g in genres } }.take(10)
    return answer(listOf(item), type)[0].asJsonObject.apply {
        add("actors", JsonArray().apply { castOf(item).forEach { name -> add(JsonObject().apply { addProperty("name", name) }) } })
        add("similarItems", answer(similar, type))
    }
}

private fun allowedOf(type: String, ids: Set<Int>) = Catalog.items(type).filter { it["id"].asInt in ids }

private fun genreList(item: JsonObject) = item.string("genre").orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }

private fun castOf(item: JsonObject) = item.string("cast").orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }
