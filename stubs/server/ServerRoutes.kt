// Stand-in for the backend's list of servers that Settings offers ("Server URL"). This one stand-in
// plays every server of stubs/data/servers.json, each under its own path of its URL, so choosing a
// server changes where the app's next calls go (BackendStub.paths shows it).
package stubs

import com.google.gson.JsonParser
import java.io.File

fun BackendStub.serverRoutes() {
    val servers = JsonParser.parseString(File("stubs/data/servers.json").readText()).asJsonArray.map { it.asJsonObject }
    route("server_urls") {
        mapOf("success" to true, "urls" to servers.map { s ->
            mapOf("id" to s["id"].asInt, "name" to s["name"].asString, "api_url" to url + s["path"].asString)
        })
    }
}
