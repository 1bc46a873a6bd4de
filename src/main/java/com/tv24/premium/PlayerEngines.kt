package com.tv24.premium

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.MutableState
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer

// The engines of the series and live players, built as the movie player builds its own.

/** An ExoPlayer with the movie player's buffering, choosing tracks through [trackSelector] when given. */
fun buildExoPlayer(context: Context, trackSelector: DefaultTrackSelector? = null): ExoPlayer =
    ExoPlayer.Builder(context)
        .setRenderersFactory(
            DefaultRenderersFactory(context).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
        )
        .setLoadControl(DefaultLoadControl.Builder().setBufferDurationsMs(30_000, 60_000, 2_500, 5_000).build())
        .apply { if (trackSelector != null) setTrackSelector(trackSelector) }
        .build()

/** A LibVLC with the movie player's options. */
fun buildLibVLC(context: Context): LibVLC = LibVLC(
    context, arrayListOf(
        "--network-caching=1500", "--avcodec-codec=h264", "--avcodec-hw=mediacodec", "--no-drop-late-frames",
        "--no-skip-frames", "--android-display-chroma", "--avcodec-skiploopfilter=1", "--avcodec-fast", "--sub-autodetect-file"
    )
)

/**
 * Plays [url] on [player] with the movie player's per-media options. Each time playback starts,
 * the audio and subtitle tracks are listed into [audioTracks] and [subtitleTracks] when given;
 * [onError] runs on a playback error.
 */
fun playVlcUrl(
    libVLC: LibVLC,
    player: MediaPlayer,
    url: String,
    audioTracks: MutableState<List<TrackInfo>>? = null,
    subtitleTracks: MutableState<List<TrackInfo>>? = null,
    onError: () -> Unit = {}
) {
    val media = Media(libVLC, Uri.parse(url)).apply {
        addOption(":http-user-agent=Mozilla/5.0 (Windows NT 10.0; Win64; x64)")
        addOption(":http-referrer=https://www.dailymotion.com/")
        addOption(":http-reconnect")
        addOption(":network-caching=1500")
    }
    player.setMedia(media)
    media.release()
    player.setEventListener { event ->
        when (event.type) {
            MediaPlayer.Event.Playing -> {
                audioTracks?.value = player.audioTracks.orEmpty().mapIndexed { i, d -> TrackInfo(0, d.id, d.name ?: "Audio ${i + 1}") }
                subtitleTracks?.value = player.spuTracks.orEmpty().mapIndexed { i, d -> TrackInfo(0, d.id, d.name ?: "Subtitle ${i + 1}") }
            }
            MediaPlayer.Event.EncounteredError -> {
                Log.e("VLC", "Playback error")
                onError()
            }
        }
    }
    player.play()
}
