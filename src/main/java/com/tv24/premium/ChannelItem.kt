package com.tv24.premium

/**
 * A live channel as the player uses it, from the backend's channel map (numbers may arrive as
 * Double after a Gson round trip): its id (also its favourite id), name, logo, stream URL and EPG id.
 */
data class ChannelItem(
    val id: Int,
    val name: String,
    val logo: String?,
    val streamUrl: String?,
    val epgChannelId: String?
) {
    companion object {
        fun from(map: Map<String, Any?>): ChannelItem = ChannelItem(
            id = (map["id"] as? Number)?.toInt() ?: map["id"]?.toString()?.toDoubleOrNull()?.toInt() ?: 0,
            name = (map["name"] ?: map["title"])?.toString().orEmpty(),
            logo = (map["cover"] ?: map["stream_icon"])?.toString(),
            streamUrl = (map["sourceUrl"] ?: map["stream_url"])?.toString(),
            epgChannelId = map["epg_channel_id"]?.toString()
        )
    }
}
