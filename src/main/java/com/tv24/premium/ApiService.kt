package com.tv24.premium

import android.content.Context
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.util.concurrent.TimeUnit

/**
 * Client of the IPTV backend. Each call POSTs its parameters as a JSON object to
 * `<api url>/<endpoint>`, the API URL being the one StorageManager holds, and reads a JSON answer.
 * Calls never throw: a failed request gives an empty result.
 */
class ApiService(private val context: Context) {

    /** Posts [params] to [endpoint]; the answer as org.json (JSONObject or JSONArray), or null. */
    private suspend fun post(endpoint: String, params: Map<String, Any?> = emptyMap()): Any? =
        withContext(Dispatchers.IO) {
            val base = StorageManager.getApiUrl(context).orEmpty().trimEnd('/')
            try {
                val body = JSONObject(params).toString().toRequestBody(JSON_TYPE)
                client.newCall(Request.Builder().url("$base/$endpoint").post(body).build()).execute().use { response ->
                    val text = response.body?.string().orEmpty()
                    if (text.isBlank()) null else JSONTokener(text).nextValue()
                }
            } catch (e: Exception) {
                Log.e("ApiService", "$endpoint failed", e)
                null
            }
        }

    private suspend fun postForMap(endpoint: String, params: Map<String, Any?> = emptyMap()): Map<String, Any> =
        (post(endpoint, params) as? JSONObject)?.toMap() ?: emptyMap()

    /** Logs in with an activation code, or with a username and password when use_password is set. */
    suspend fun loginWithCode(params: MutableMap<String, String>): Map<String, Any> = postForMap("login", params)

    suspend fun getVpnConfig(currentVersion: Int): Map<String, Any> =
        postForMap("vpn_config", mapOf("version" to currentVersion))

    /** Finds the activation code registered for this device's ids. */
    suspend fun restoreWithDeviceId(androidId: String?, macAddress: String?, tvBoxMacAddress: String?): Map<String, Any> =
        postForMap("restore", mapOf("device_id" to androidId, "mac_adress" to macAddress, "mac_adress2" to tvBoxMacAddress))

    // In-app update: the latest version of the app and where its package is.
    suspend fun getAppVersion(): Map<String, Any> =
        postForMap("app_version", mapOf("version_code" to BuildConfig.VERSION_CODE))
    // Settings and account: the list of servers the app may talk to.

    /** The servers: success, and urls [{id (Int), name, api_url}]. */
    suspend fun getServerUrls(): ServerUrlsResult {
        val answer = post("server_urls") as? JSONObject
        @Suppress("UNCHECKED_CAST")
        val urls = answer?.optJSONArray("urls").toKotlin() as? List<Map<String, Any>>
        return ServerUrlsResult(answer?.optBoolean("success") == true, urls.orEmpty())
    }

    suspend fun listUrls(): List<Map<String, Any>> = getServerUrls().urls

    // ---- Titles: details of a channel, movie or series, titles by actor, search ----

    /** The answer as Kotlin maps and lists, or null when the backend knows no such title. */
    private suspend fun postForDetails(endpoint: String, params: Map<String, Any?>): Map<String, Any?>? =
        (post(endpoint, params).toKotlin() as? Map<*, *>)?.entries?.associate { it.key.toString() to it.value }

    private suspend fun postForItems(endpoint: String, params: Map<String, Any?>): List<Map<String, Any?>> =
        (post(endpoint, params).toKotlin() as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()
            .map { m -> m.entries.associate { it.key.toString() to it.value } }

    /** A channel's title, cover (logo URL), category (its name) and stream_id. */
    suspend fun getChannelDetails(id: Int): Map<String, Any?>? = postForDetails("channel_details", mapOf("id" to id))

    /** A movie with its actors and similarItems, when [moviesIds] (the ids the account may see) hold it. */
    suspend fun getMovieDetails(id: Int, moviesIds: List<Int>): Map<String, Any?>? =
        postForDetails("movie_details", mapOf("id" to id, "ids" to moviesIds))

    /** A series with its actors, similarItems and seasons (season name -> its episodes). */
    suspend fun getSeriesDetails(id: Int, seriesIds: List<Int>): Map<String, Any?>? =
        postForDetails("series_details", mapOf("id" to id, "ids" to seriesIds))

    /** The titles of [type] among [ids] whose cast names the actor. */
    suspend fun getItemsByActor(name: String, type: String, ids: List<Int>): List<Map<String, Any?>> =
        postForItems("actor_items", mapOf("name" to name, "type" to type, "ids" to ids))

    /** The titles whose name holds [text], of [type] ("all", "movies", "series", "channels"), each with its "type". */
    suspend fun search(text: String, type: String, moviesIds: List<Int>, seriesIds: List<Int>, channelsIds: List<Int>) =
        postForItems("search", mapOf("text" to text, "type" to type, "movies_ids" to moviesIds, "series_ids" to seriesIds, "channels_ids" to channelsIds))

    // ---- Home, categories and providers (the catalogue) ----
    // [bouquetIds] here are the movie, series or channel ids the account's bouquets allow
    // (getBouquets); the backend answers only with those.

    /** all_movies_ids, all_series_ids, all_channels_ids of the given bouquets, as org.json arrays of ints. */
    suspend fun getBouquets(bouquetIds: List<Int>): Map<String, Any> = postForMap("bouquets", mapOf("ids" to bouquetIds))

    /** A type's parent categories ({id, name, remote_ids}); "Last Added" (id -1) carries its items. */
    suspend fun getParentCategories(type: String, bouquetIds: List<Int>): List<Map<String, Any?>> =
        postForItems("parent_categories", mapOf("type" to type, "ids" to bouquetIds))

    /** The categories among [remoteIds] that hold allowed items ({id, name}), in that order. */
    suspend fun getSubcategories(type: String, remoteIds: List<String>, bouquetIds: List<Int>): List<Map<String, Any?>> =
        postForItems("subcategories", mapOf("type" to type, "remote_ids" to remoteIds, "ids" to bouquetIds))

    suspend fun getCategoryItems(type: String, categoryId: Int, bouquetIds: List<Int>): List<Map<String, Any?>> =
        postForItems("category_items", mapOf("type" to type, "category_id" to categoryId, "ids" to bouquetIds))

    /**
     * The special services for kids or not, or with [providers] the watch providers ({name, image,
     * gif}). A service's movies/series/channels_categories stay org.json arrays.
     */
    suspend fun getKidsSpecialService(kids: Boolean, providers: Boolean = false): List<Map<String, Any>> =
        (post("special_services", mapOf("kids" to kids, "providers" to providers)) as? JSONArray)
            ?.let { a -> (0 until a.length()).mapNotNull { a.optJSONObject(it)?.toMap() } } ?: emptyList()

    /** {success, genres: {movies: [..], series: [..]}} as Kotlin maps and lists. */
    suspend fun getGenresByProvider(watchProvider: String): Map<String, Any?> =
        (post("provider_genres", mapOf("provider" to watchProvider)).toKotlin() as? Map<*, *>)
            ?.entries?.associate { it.key.toString() to it.value } ?: emptyMap()

    suspend fun getItemsByGenreAndProvider(watchProvider: String, genre: String, contentType: String, bouquetIds: List<Int>) =
        postForItems("provider_items", mapOf("provider" to watchProvider, "genre" to genre, "type" to contentType, "ids" to bouquetIds))

    suspend fun getSpacetoonFeatured(): List<Map<String, Any?>> = postForItems("spacetoon_featured", emptyMap())

    suspend fun getMoviesByIds(ids: List<Int>): List<Map<String, Any?>> = postForItems("movies_by_ids", mapOf("ids" to ids))

    suspend fun getSeriesByIds(ids: List<Int>): List<Map<String, Any?>> = postForItems("series_by_ids", mapOf("ids" to ids))

    // ---- Players ----

    /** A channel's programmes of the day: [{title, description, start_timestamp, stop_timestamp (Unix s)}]. */
    suspend fun getEpg(epgChannelId: String): List<Map<String, Any?>> = postForItems("epg", mapOf("epg_channel_id" to epgChannelId))

    companion object {
        private val JSON_TYPE = "application/json; charset=utf-8".toMediaType()
        private val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }
}

class ServerUrlsResult(val success: Boolean, val urls: List<Map<String, Any>>)

/** A JSON value with objects and arrays turned into Kotlin maps and lists, and JSON null into null. */
fun Any?.toKotlin(): Any? = when (this) {
    is JSONObject -> keys().asSequence().associateWith { opt(it).toKotlin() }
    is JSONArray -> (0 until length()).map { opt(it).toKotlin() }
    JSONObject.NULL -> null
    else -> this
}
