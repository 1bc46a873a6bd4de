// Stand-in for the IPTV backend's catalogue (the real server can't be had here): bouquets, parent
// categories and their subcategories, movies, series, channels, special services and watch
// providers, all read from stubs/data/catalog.json. Each answer is computed from that data and the
// request: the app sends the movie/series/channel ids its bouquets allow, and sees only those.
// Media paths in the data ("media/...") are answered as URLs of this stub server.
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.io.File

/** The catalogue data; other stand-ins may read it too. */
object Catalog {
    val data: JsonObject by lazy { JsonParser.parseString(File("stubs/data/catalog.json").readText()).asJsonObject }

    /** "movies", "series" or "channels". */
    fun items(type: String): List<JsonObject> = data.getAsJsonArray(type)?.map { it.asJsonObject } ?: emptyList()

    fun item(type: String, id: Int): JsonObject? = items(type).firstOrNull { it["id"].asInt == id }

    fun categoryName(id: Int): String? =
        data.getAsJsonArray("categories").map { it.asJsonObject }.firstOrNull { it["id"].asInt == id }?.get("name")?.asString
}

fun BackendStub.catalogRoutes() {
    route("bouquets") { p ->
        val chosen = Catalog.data.getAsJsonArray("bouquets").map { it.asJsonObject }.filter { it["id"].asInt in p.ints("ids") }
        fun union(key: String) = JsonArray().apply {
            chosen.flatMap { b -> b.getAsJsonArray(key).map { it.asInt } }.distinct().forEach { add(it) }
        }
        JsonObject().apply {
            add("all_movies_ids", union("movies"))
            add("all_series_ids", union("series"))
            add("all_channels_ids", union("channels"))
        }
    }
    // Parents holding any allowed item; movies and series also get "Last Added" (id -1) with the
    // five newest allowed items.
    route("parent_categories") { p ->
        val type = p.string("type").orEmpty()
        val allowed = allowed(type, p.ints("ids"))
        val parents = Catalog.data.getAsJsonObject("parents").getAsJsonArray(type)?.map { it.asJsonObject } ?: emptyList()
        JsonArray().apply {
            if (type != "channels" && allowed.isNotEmpty()) add(JsonObject().apply {
                addProperty("id", -1)
                addProperty("name", "Last Added")
                add("items", answer(allowed.sortedByDescending { it["added"].asString }.take(5), type))
            })
            parents.filter { parent -> parent.getAsJsonArray("remote_ids").any { c -> allowed.any { it["category_id"].asInt == c.asInt } } }
                .forEach { add(it) }
        }
    }
    // The categories named by remote_ids, in that order, that hold an allowed item.
    route("subcategories") { p ->
        val type = p.string("type").orEmpty()
        val allowed = allowed(type, p.ints("ids"))
        JsonArray().apply {
            p.ints("remote_ids").forEach { id ->
                val count = allowed.count { it["category_id"].asInt == id }
                val name = Catalog.categoryName(id)
                if (count > 0 && name != null) add(JsonObject().apply {
                    addProperty("id", id); addProperty("name", name); addProperty("count", count)
                })
            }
        }
    }
    route("category_items") { p ->
        val type = p.string("type").orEmpty()
        val category = p["category_id"]?.asInt
        answer(allowed(type, p.ints("ids")).filter { it["category_id"].asInt == category }, type)
    }
    route("movies_by_ids") { p -> answer(allowed("movies", p.ints("ids")), "movies") }
    route("series_by_ids") { p -> answer(allowed("series", p.ints("ids")), "series") }
    // Special services for kids or not; with "providers", the watch providers instead.
    route("special_services") { p ->
        val list = if (p["providers"]?.asBoolean == true) Catalog.data.getAsJsonArray("providers")
        else JsonArray().apply {
            Catalog.data.getAsJsonArray("services").filter { it.asJsonObject["kids"].asBoolean == p["kids"]?.asBoolean }.forEach { add(it) }
        }
        resolveMedia(list)
    }
    // A provider's genres per type, from the genres of its items.
    route("provider_genres") { p ->
        val provider = p.string("provider")
        fun genres(type: String) = JsonArray().apply {
            Catalog.items(type).filter { it.string("provider") == provider }.flatMap { genresOf(it) }.distinct().forEach { add(it) }
        }
        val known = Catalog.data.getAsJsonArray("providers").any { it.asJsonObject.string("name") == provider }
        JsonObject().apply {
            addProperty("success", known)
            if (known) add("genres", JsonObject().apply { add("movies", genres("movies")); add("series", genres("series")) })
        }
    }
    route("provider_items") { p ->
        val type = p.string("type").orEmpty()
        val genre = p.string("genre")
        answer(allowed(type, p.ints("ids")).filter { it.string("provider") == p.string("provider") && genre in genresOf(it) }, type)
    }
    route("spacetoon_featured") {
        JsonArray().apply {
            for (type in listOf("movies", "series")) {
                answer(Catalog.items(type).filter { it.string("provider") == "Spacetoon" && it["featured"]?.asBoolean == true }, type)
                    .forEach { add(it) }
            }
        }
    }
}

private fun allowed(type: String, ids: Set<Int>) = Catalog.items(type).filter { it["id"].asInt in ids }

private fun genresOf(item: JsonObject) = item.string("genre").orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }

/** The ids of a JSON array of numbers or numeric strings. */
fun JsonObject.ints(name: String): Set<Int> =
    (get(name) as? JsonArray)?.mapNotNull { it.asString.trim().toIntOrNull() }?.toSet() ?: emptySet()

/** Items as answered: each with its "type" and category name, media paths made URLs of this server. */
fun BackendStub.answer(items: List<JsonObject>, type: String): JsonArray = JsonArray().apply {
    items.forEach { item ->
        add(resolveMedia(item.deepCopy().apply {
            addProperty("type", type)
            addProperty("category", Catalog.categoryName(item["category_id"].asInt))
        }))
    }
}

fun BackendStub.resolveMedia(e: JsonElement): JsonElement = when {
    e is JsonObject -> JsonObject().also { o -> e.entrySet().forEach { (k, v) -> o.add(k, resolveMedia(v)) } }
    e is JsonArray -> JsonArray().also { a -> e.forEach { a.add(resolveMedia(it)) } }
    e is JsonPrimitive && e.isString && e.asString.startsWith("media/") -> JsonPrimitive(url + e.asString)
    else -> e
}
