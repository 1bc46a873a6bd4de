// Stand-in for the media hosts that the catalogue's sourceUrl and channel streams name (the real
// streaming servers can't be had here). It answers GET /media/<name> with small files made once
// with ffmpeg (stubs/data/media, gzipped). Movies and episodes get a 60 s Matroska file with two
// audio tracks (English, French; 8 kHz PCM, which ExoPlayer plays without a codec) and an English
// subtitle track. A live channel (channel-N.m3u8) is an HLS playlist of one 60 s MPEG-TS segment
// (channel-N.ts: H.264 video and AAC audio) whose picture size makes the quality badge: channel-N
// is HD, Full HD, SD, HD, ... by N. Range requests are honoured, so players can seek. Each
// request's name is kept in mediaRequests.
package stubs

import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.GZIPInputStream

private val mediaFiles = mutableMapOf<String, ByteArray>()

private fun mediaFile(name: String): ByteArray = synchronized(mediaFiles) {
    mediaFiles.getOrPut(name) { GZIPInputStream(File("stubs/data/media/$name.gz").inputStream()).use { it.readBytes() } }
}

/** The content type and bytes a media name stands for, or null for a name the stand-in doesn't serve. */
fun mediaFor(name: String): Pair<String, ByteArray>? {
    val channel = Regex("channel-(\\d+)\\.(m3u8|ts)").matchEntire(name)?.groupValues
    return when {
        name.startsWith("movie-") || name.startsWith("series-") -> "video/x-matroska" to mediaFile("movie.mkv")
        channel?.get(2) == "m3u8" -> "application/vnd.apple.mpegurl" to """
            #EXTM3U
            #EXT-X-VERSION:3
            #EXT-X-TARGETDURATION:60
            #EXT-X-MEDIA-SEQUENCE:0
            #EXTINF:60.0,
            channel-${channel[1]}.ts
            #EXT-X-ENDLIST
            """.trimIndent().toByteArray()
        channel != null -> "video/mp2t" to mediaFile(listOf("channel-hd", "channel-fhd", "channel-sd")[(channel[1].toInt() - 1).mod(3)] + ".ts")
        else -> null
    }
}

private val requests = WeakHashMap<BackendStub, MutableList<String>>()

/** The media names asked for, in order. */
val BackendStub.mediaRequests: MutableList<String>
    get() = synchronized(requests) { requests.getOrPut(this) { CopyOnWriteArrayList() } }

fun BackendStub.mediaRoutes() {
    context("/media/") { exchange -> exchange.use { serveMedia(it) } }
}

private fun BackendStub.serveMedia(exchange: HttpExchange) {
    val name = exchange.requestURI.path.substringAfter("/media/")
    mediaRequests += name
    val (type, bytes) = mediaFor(name) ?: run {
        exchange.sendResponseHeaders(404, -1)
        return
    }
    // "bytes=FROM-" or "bytes=FROM-TO"
    val range = Regex("bytes=(\\d+)-(\\d*)").find(exchange.requestHeaders.getFirst("Range") ?: "")
    val from = range?.groupValues?.get(1)?.toLong() ?: 0L
    val to = range?.groupValues?.get(2)?.toLongOrNull()?.coerceAtMost(bytes.size - 1L) ?: (bytes.size - 1L)
    exchange.responseHeaders.add("Content-Type", type)
    exchange.responseHeaders.add("Accept-Ranges", "bytes")
    if (range != null) exchange.responseHeaders.add("Content-Range", "bytes $from-$to/${bytes.size}")
    val length = (to - from + 1).coerceAtLeast(0)
    exchange.sendResponseHeaders(if (range != null) 206 else 200, if (length == 0L) -1 else length)
    if (exchange.requestMethod != "HEAD" && length > 0) exchange.responseBody.write(bytes, from.toInt(), length.toInt())
}
