// Stand-in for the backend's programme guide (the real EPG server can't be had here). Each
// channel's programmes in stubs/data/epg.json (title, description, length in minutes) repeat
// through the day from midnight UTC; "epg" answers the day's listings of the channel named by
// epg_channel_id, with start and stop as Unix seconds, so what is on now follows the clock.
package stubs

import com.google.gson.JsonParser
import java.io.File
import java.time.LocalDate
import java.time.ZoneOffset

fun BackendStub.epgRoutes() {
    val guide = JsonParser.parseString(File("stubs/data/epg.json").readText()).asJsonObject
    route("epg") { p ->
        val programmes = guide.getAsJsonArray(p.string("epg_channel_id") ?: "")?.map { it.asJsonObject }.orEmpty()
        val midnight = LocalDate.now(ZoneOffset.UTC).atStartOfDay().toEpochSecond(ZoneOffset.UTC)
        val listings = mutableListOf<Map<String, Any?>>()
        var start = midnight
        while (programmes.isNotEmpty() && start < midnight + 86_400) {
            for (programme in programmes) {
                val stop = start + programme["minutes"].asLong * 60
                listings += mapOf(
                    "title" to programme.string("title"), "description" to programme.string("description"),
                    "start_timestamp" to start, "stop_timestamp" to stop
                )
                start = stop
            }
        }
        listings
    }
}
