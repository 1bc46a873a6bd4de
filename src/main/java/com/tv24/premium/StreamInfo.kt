package com.tv24.premium

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Format

/** The playing stream's picture and sound, for the quality badge and the stream info line. */
data class StreamInfo(
    val width: Int = 0,
    val height: Int = 0,
    val videoCodec: String? = null,
    val audioCodec: String? = null,
    val frameRate: Float = 0f
) {
    /** SD, HD, Full HD or 4K by the picture's height; null while it is unknown. */
    val quality: String?
        get() = when {
            height <= 0 -> null
            height >= 2160 -> "4K"
            height >= 1080 -> "Full HD"
            height >= 720 -> "HD"
            else -> "SD"
        }

    val badge: Int?
        get() = when (quality) {
            "4K" -> R.drawable.ultrahd
            "Full HD" -> R.drawable.fullhd_quality
            "HD" -> R.drawable.hd_quality
            "SD" -> R.drawable.sd_quality
            else -> null
        }
}

/** What [exoPlayer] plays: the formats it renders, else those its current tracks announce. */
fun collectStreamInfo(exoPlayer: ExoPlayer): StreamInfo {
    fun announced(type: Int): Format? = exoPlayer.currentTracks.groups.firstOrNull { it.type == type }?.getTrackFormat(0)
    val video = exoPlayer.videoFormat ?: announced(C.TRACK_TYPE_VIDEO)
    val audio = exoPlayer.audioFormat ?: announced(C.TRACK_TYPE_AUDIO)
    return StreamInfo(
        width = video?.width?.coerceAtLeast(0) ?: 0,
        height = video?.height?.coerceAtLeast(0) ?: 0,
        videoCodec = video?.sampleMimeType,
        audioCodec = audio?.sampleMimeType,
        frameRate = video?.frameRate?.coerceAtLeast(0f) ?: 0f
    )
}
