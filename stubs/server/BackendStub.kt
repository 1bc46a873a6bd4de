// Stand-in for the IPTV backend that ApiService talks to (the real server can't be had here).
// It serves the endpoints from stubs/data/backend.json and from the accounts a test adds; it ships
// no account of its own.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.LocalDate
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/** A subscription, as a test's own call adds it. expDate is "yyyy-MM-dd" or "N/A" (lifetime). */
data class Account(
    val code: String,
    val username: String,
    val password: String,
    val bouquets: Map<String, Int>,
    val expDate: String = "N/A",
    val demo: Boolean = false,
    val userId: Int = 1,
    val androidId: String? = null,
    val macAddress: String? = null,
    val tvBoxMacAddress: String? = null,
    val vpn: Boolean = false,
    val adminKey: String? = null
) {
    val expired: Boolean get() = expDate != "N/A" && LocalDate.parse(expDate).isBefore(LocalDate.now())
}

class BackendStub(dataFile: File = File("stubs/data/backend.json")) : AutoCloseable {
    val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject
    val accounts = CopyOnWriteArrayList<Account>()
    private val gson = Gson()
    private val routes = mutableMapOf<String, (JsonObject) -> Any?>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /** The path of every request, in order: which server of the list (ServerRoutes.kt) was asked. */
    val paths = CopyOnWriteArrayList<String>()

    /** The base URL that StorageManager is pointed at. */
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        route("login", ::login)
        route("vpn_config") { data["vpn"] }
        route("restore", ::restore)
        updateRoutes()
        serverRoutes()
        catalogRoutes()
        mediaRoutes()
        titlesRoutes()
        epgRoutes()
        server.createContext("/") { exchange -> exchange.use { dispatch(it) } }
        server.executor = Executors.newCachedThreadPool()
        server.start()
    }

    fun route(endpoint: String, handler: (JsonObject) -> Any?) {
        routes[endpoint] = handler
    }

    /** Serves raw HTTP under [path] (for answers that aren't JSON, such as media files). */
    fun context(path: String, handler: (HttpExchange) -> Unit) {
        server.createContext(path, handler)
    }

    fun addAccount(account: Account) {
        accounts += account
    }

    private fun dispatch(exchange: HttpExchange) {
        val path = exchange.requestURI.path.also { paths += it }.trim('/')
        // A server of the list answers under its own path, e.g. backup/login.
        val handler = routes[path] ?: routes[path.substringAfter('/')]
        val body = exchange.requestBody.readBytes().decodeToString()
        val params = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
        val result = handler?.invoke(params)
        val answer = result?.let { if (it is JsonElement) it.toString() else gson.toJson(it) }
        // A file (ByteArray) goes out as it is.
        val bytes = result as? ByteArray ?: (answer ?: """{"success":false,"message":"Not found"}""").toByteArray()
        exchange.responseHeaders.add("Content-Type", if (result is ByteArray) "application/octet-stream" else "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (handler == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** The caller's account, from the username and password or activation code it sends. */
    fun accountOf(params: JsonObject): Account? {
        val username = params.string("username") ?: return null
        return if (params.string("use_password") == "true") {
            accounts.firstOrNull { it.username == username && it.password == params.string("password") }
        } else {
            accounts.firstOrNull { it.code == username }
        }
    }

    private fun login(params: JsonObject): Map<String, Any?> {
        val account = accountOf(params)
            ?: return mapOf("success" to false, "message" to
                if (params.string("use_password") == "true") "Invalid username or password" else "Invalid activation code")
        if (account.expired) return mapOf("success" to false, "message" to "Subscription expired on ${account.expDate}")
        return mapOf(
            "success" to true,
            "bouquet" to account.bouquets,
            "vpn_status" to account.vpn,
            "user_id" to account.userId,
            "exp_date" to account.expDate,
            "username" to account.username,
            "password" to account.password,
            "demo" to account.demo,
            "admin_key" to account.adminKey
        )
    }

    private fun restore(params: JsonObject): Map<String, Any?> {
        val ids = listOf(params.string("device_id"), params.string("mac_adress"), params.string("mac_adress2"))
        val account = accounts.firstOrNull { a ->
            listOf(a.androidId, a.macAddress, a.tvBoxMacAddress).zip(ids).any { (mine, sent) -> mine != null && mine == sent }
        } ?: return mapOf("success" to false, "message" to "No activation code is registered for this device")
        return mapOf("success" to true, "username" to account.code)
    }

    override fun close() = server.stop(0)
}

fun JsonObject.string(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString
