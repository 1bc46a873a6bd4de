// Stand-in for the update server behind ApiService.getAppVersion (the real one can't be had here).
// It announces the version in stubs/data/update.json (kept in BackendStub.data["update"], which a
// test may raise) and serves a package file of the size given there; its bytes stand in for an APK.
package stubs

import com.google.gson.JsonParser
import java.io.File

fun BackendStub.updateRoutes() {
    data.add("update", JsonParser.parseString(File("stubs/data/update.json").readText()).asJsonObject)
    fun update() = data.getAsJsonObject("update")
    route("app_version") {
        mapOf(
            "version_code" to update()["version_code"].asInt,
            "version_name" to update()["version_name"].asString,
            "apk_url" to url + update()["file"].asString
        )
    }
    route(update()["file"].asString) { ByteArray(update()["size"].asInt) { (it % 251).toByte() } }
}
