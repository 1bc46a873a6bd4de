package com.tv24.premium

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.PictureInPictureParams
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.util.Rational
import android.widget.FrameLayout
import android.widget.Toast
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.interfaces.IMedia
import org.videolan.libvlc.util.VLCVideoLayout

// The parts of ComposeMoviesFromLink: one libVLC player shared by the
// screen's controls and its video view, and the small helpers the screen calls.

const val FIT_AUTOMATICALLY = 0
const val REQUEST_CODE_POST_NOTIFICATIONS = 1001
const val REQUEST_CODE_FOREGROUND_SERVICE = 1002

/** An audio track of the playing media: libVLC's track id and its language or name. */
data class Audio(val id: Int, val lang: String)

/** Crop modes of the link player. */
enum class AspectRatio(val ratio: String?) { RATIO_16_9("16:9"), RATIO_4_3("4:3"), RATIO_FILL(null) }

/** The one libVLC player of the link screen. */
class LinkVlcPlayer private constructor(context: Context) {
    val libVLC = LibVLC(context.applicationContext, arrayListOf("--network-caching=1500"))
    val player = MediaPlayer(libVLC)

    val isMediaPlaying: Boolean get() = player.isPlaying
    val time: Long get() = player.time
    val videoTracksCount: Int get() = player.videoTracksCount
    var audioTrack: Int
        get() = player.audioTrack
        set(value) {
            player.audioTrack = value
        }
    var rate: Float
        get() = player.rate
        set(value) {
            player.rate = value
        }

    fun play() = player.play()
    fun pause() = player.pause()
    fun stop() = player.stop()
    fun seekTo(ms: Long) {
        player.time = ms.coerceAtLeast(0)
    }

    fun setAspectRatio(ratio: String?) {
        player.aspectRatio = ratio
    }

    /** A crop ratio, or null for the whole picture; RATIO_FILL fills the screen. */
    fun setCrop(crop: AspectRatio?) {
        player.videoScale = if (crop == AspectRatio.RATIO_FILL) MediaPlayer.ScaleType.SURFACE_FILL else MediaPlayer.ScaleType.SURFACE_BEST_FIT
        if (crop != null && crop != AspectRatio.RATIO_FILL) player.aspectRatio = crop.ratio
    }

    fun release() {
        player.release()
        libVLC.release()
        if (shared === this) shared = null
    }

    companion object {
        private var shared: LinkVlcPlayer? = null
        fun get(context: Context): LinkVlcPlayer = shared ?: LinkVlcPlayer(context).also { shared = it }
    }
}

/** The link screen's hold on the shared player. */
class MediaPlayerState(private val context: Context, private val activity: Activity?) {
    val isPlaying: Boolean get() = linkPlayer?.isMediaPlaying == true
    private var linkPlayer: LinkVlcPlayer? = null

    fun getOrCreateLinkVlcPlayer(context: Context): LinkVlcPlayer =
        linkPlayer ?: LinkVlcPlayer.get(context).also { linkPlayer = it }

    fun release() {
        linkPlayer?.stop()
        linkPlayer = null
    }
}

/**
 * The link screen's video: plays [url] on the shared player inside a VLCVideoLayout and reports
 * its state (libVLC event codes), length and position, the audio tracks and errors.
 */
@SuppressLint("ViewConstructor")
class LibVLCVideoView(
    context: Context,
    url: String,
    isPlaying: MutableState<Boolean>,
    isHwDecode: MutableState<Boolean>,
    availableCores: Int,
    aspectRatio: MutableFloatState,
    audioTrack: MutableState<List<Audio>?>,
    audioGroup: MutableState<List<Audio>?>,
    audioGroupIndex: MutableIntState,
    isFitScreen: MutableState<Int>,
    volume: Float,
    decoderCoreShare: Float,
    sleepTimerStart: MutableState<Boolean>,
    activity: Activity?,
    onDecoderThreads: (Double) -> Unit,
    onDuration: (Long) -> Unit,
    onPosition: (Long) -> Unit,
    onOpening: () -> Unit,
    onError: () -> Unit,
    onTrackAdded: (Int, Boolean) -> Unit
) : FrameLayout(context) {
    private val state = mutableIntStateOf(0)

    fun getState(): State<Int> = state

    init {
        val linkPlayer = LinkVlcPlayer.get(context)
        val layout = VLCVideoLayout(context)
        addView(layout)
        onDecoderThreads(availableCores * decoderCoreShare.toDouble())
        val media = Media(linkPlayer.libVLC, Uri.parse(url)).apply {
            setHWDecoderEnabled(isHwDecode.value, false)
        }
        linkPlayer.player.media = media
        media.release()
        linkPlayer.player.setVolume((volume * 100).toInt())
        linkPlayer.player.videoScale =
            if (isFitScreen.value == FIT_AUTOMATICALLY) MediaPlayer.ScaleType.SURFACE_BEST_FIT else MediaPlayer.ScaleType.SURFACE_FILL
        linkPlayer.player.setEventListener { event ->
            when (event.type) {
                MediaPlayer.Event.Opening -> onOpening()
                MediaPlayer.Event.Playing -> {
                    state.intValue = event.type
                    isPlaying.value = true
                    val tracks = linkPlayer.player.audioTracks?.filter { it.id >= 0 }?.map { Audio(it.id, it.name) }
                    audioTrack.value = tracks
                    audioGroup.value = tracks
                    audioGroupIndex.intValue = tracks?.indexOfFirst { it.id == linkPlayer.audioTrack }?.coerceAtLeast(0) ?: 0
                    linkPlayer.player.currentVideoTrack?.let { if (it.height > 0) aspectRatio.floatValue = it.width.toFloat() / it.height }
                    onDuration(linkPlayer.player.length)
                    onTrackAdded(IMedia.Track.Type.Audio, (tracks?.size ?: 0) > 1)
                }
                MediaPlayer.Event.TimeChanged -> onPosition(event.timeChanged)
                MediaPlayer.Event.LengthChanged -> onDuration(event.lengthChanged)
                MediaPlayer.Event.EndReached, MediaPlayer.Event.Vout -> state.intValue = event.type
                MediaPlayer.Event.EncounteredError -> onError()
            }
        }
        linkPlayer.player.attachViews(layout, null, false, false)
        if (!sleepTimerStart.value) linkPlayer.play()
    }
}

fun showToast(context: Context, message: String) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

/** Closes the screen's activity. */
fun Context.finish() {
    (this as? Activity)?.finish()
}

/** Enters picture-in-picture at the video's [aspectRatio] (16:9 when unknown). */
fun pipMode(context: Context, activity: Activity, aspectRatio: Float, minimumWidthUnits: Int) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
    val ratio = if (aspectRatio > 0) Rational((aspectRatio * 1000).toInt().coerceAtLeast(minimumWidthUnits), 1000) else Rational(16, 9)
    activity.enterPictureInPictureMode(PictureInPictureParams.Builder().setAspectRatio(ratio).build())
}

/** libVLC's version, for the debug line. */
fun libVLCVersion(context: Context): String = try {
    LibVLC.version() ?: ""
} catch (e: Throwable) {
    ""
}

/** Saves the link item's position as the movie players do ("<type>_progress_<id>"), then lets the caller leave. */
fun decideHistoryMovies(
    context: Context,
    type: String,
    item: Map<String, Any>,
    position: Long,
    showFilter: Boolean,
    onDone: (Boolean, Map<String, Any>) -> Unit
) {
    val id = (item["id"] as? Number)?.toInt() ?: item["id"]?.toString()?.toIntOrNull() ?: 0
    context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit()
        .putInt("${type}_progress_$id", position.toInt()).apply()
    onDone(!showFilter, item)
}

/** The app's share of CPU time since the last call, in percent of all cores. */
class CpuUsageMonitor {
    private var lastCpu = Process.getElapsedCpuTime()
    private var lastReal = SystemClock.elapsedRealtime()

    fun getCpuUsage(): Int {
        val cpu = Process.getElapsedCpuTime()
        val real = SystemClock.elapsedRealtime()
        val usage = if (real > lastReal) (cpu - lastCpu) * 100 / ((real - lastReal) * Runtime.getRuntime().availableProcessors()) else 0
        lastCpu = cpu
        lastReal = real
        return usage.toInt().coerceIn(0, 100)
    }
}

class MemoryMonitor(private val context: Context) {
    fun getMemoryInfo(): ActivityManager.MemoryInfo = ActivityManager.MemoryInfo().also {
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(it)
    }
}

/** What the link screen's header shows: the time line, the playing URL, and the item with its image. */
class DynamicSpaceHolder {
    val playTimer = mutableStateOf("")
    val playingUrl = mutableStateOf("")
    val image = mutableStateOf("")
    val item = mutableStateOf<Map<String, Any>>(emptyMap())

    fun setPlayTimer(text: String) {
        playTimer.value = text
    }

    fun setPlayingUrl(url: String) {
        playingUrl.value = url
    }

    /** Shows [item] and [image] in the portrait header, then runs the two permission requests. */
    fun call(context: Context, image: String, item: Map<String, Any>, first: () -> Unit, second: () -> Unit, host: Context) {
        this.image.value = image
        this.item.value = item
        first()
        second()
    }

    fun checkAppInForeground(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.runningAppProcesses?.any {
            it.processName == context.packageName && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } == true
    }
}
