// Stand-in for libVLC's native engine (libvlcjni and the VLC core), which can't run on this JVM:
// LibVLC's constructor loads Android-only native libraries and ends the process when that fails.
// The real org.videolan.libvlc Java classes stay in the app and run; these Robolectric shadows
// take the place of their native methods only. The playback itself is handed to ExoPlayer (a
// served package), which fetches, demuxes and clocks the media behind each libVLC MediaPlayer;
// the stand-in reports its state as libVLC events, time, length and track lists. Installed for
// every test through src/test/resources/robolectric.properties.
package stubs.vlc

import android.content.Context
import android.net.Uri
import android.os.Looper
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.videolan.libvlc.AWindow
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.interfaces.ILibVLC
import org.videolan.libvlc.interfaces.IMedia

@Implements(value = LibVLC::class, isInAndroidSdk = false)
class ShadowLibVLC {
    /** The options the app created its LibVLC with. */
    var options: List<String> = emptyList()

    @Implementation
    protected fun nativeNew(options: Array<String>, homePath: String) {
        this.options = options.toList()
    }

    @Implementation
    protected fun nativeRelease() {}

    companion object {
        @JvmStatic
        @Implementation
        protected fun loadLibraries() {}
    }
}

@Implements(value = Media::class, isInAndroidSdk = false)
class ShadowMedia {
    var location: String? = null
    val options = mutableListOf<String>()

    @Implementation
    protected fun nativeNewFromLocation(libVLC: ILibVLC, mrl: String) {
        location = mrl
    }

    @Implementation
    protected fun nativeNewFromPath(libVLC: ILibVLC, path: String) {
        location = Uri.fromFile(java.io.File(path)).toString()
    }

    @Implementation
    protected fun nativeAddOption(option: String) {
        options += option
    }

    /**
     * Always reports success without reading the media, whereas libVLC's parse fetches its tracks
     * and metadata; here tracks become known only once ExoPlayer prepares the media.
     */
    @Implementation
    protected fun nativeParse(flags: Int): Boolean = true

    @Implementation
    protected fun nativeGetMrl(): String? = location
}

@Implements(value = MediaPlayer::class, isInAndroidSdk = false)
class ShadowMediaPlayer : Player.Listener {
    @RealObject
    private lateinit var player: MediaPlayer
    private var engine: ExoPlayer? = null
    var aspectRatio: String? = null
    var scale = 0f

    /** The media it was last given. */
    var location: String? = null

    @Implementation
    protected fun nativeNewFromLibVlc(libVLC: ILibVLC, window: AWindow?) {
        engine = ExoPlayer.Builder((libVLC as LibVLC).appContext).setLooper(Looper.getMainLooper()).build()
            .also { it.addListener(this) }
        players += player
    }

    @Implementation
    protected fun nativeSetMedia(media: IMedia?) {
        val location = (media as? Media)?.let { Shadow.extract<ShadowMedia>(it).location } ?: return
        this.location = location
        engine?.setMediaItem(com.google.android.exoplayer2.MediaItem.fromUri(location))
        engine?.prepare()
    }

    @Implementation
    protected fun nativePlay() {
        engine?.play()
    }

    @Implementation
    fun pause() {
        engine?.pause()
    }

    @Implementation
    protected fun nativeStop() {
        engine?.stop()
        dispatch(MediaPlayer.Event.Stopped)
    }

    @Implementation
    protected fun nativeRelease() {
        engine?.release()
        engine = null
        players -= player
    }

    @Implementation
    fun isPlaying(): Boolean = engine?.isPlaying == true

    @Implementation
    fun getTime(): Long = engine?.currentPosition ?: -1

    @Implementation
    fun getLength(): Long = engine?.duration?.takeIf { it != C.TIME_UNSET } ?: -1

    @Implementation
    fun nativeSetTime(time: Long, fast: Boolean): Long {
        engine?.seekTo(time.coerceAtLeast(0))
        return time
    }

    @Implementation
    fun getRate(): Float = engine?.playbackParameters?.speed ?: 1f

    @Implementation
    fun setRate(rate: Float) {
        engine?.playbackParameters = PlaybackParameters(rate)
    }

    @Implementation
    fun getVolume(): Int = ((engine?.volume ?: 1f) * 100).toInt()

    @Implementation
    fun setVolume(volume: Int): Int {
        // Returns 0 whatever volume is given, where libVLC returns -1 for a volume outside its
        // range.
        engine?.volume = volume / 100f
        return 0
    }

    /**
     * Aspect ratio and scale are only stored to be read back; unlike libVLC they do not change how
     * the picture is shown.
     */
    @Implementation
    protected fun nativeSetAspectRatio(aspect: String?) {
        aspectRatio = aspect
    }

    @Implementation
    protected fun nativeGetAspectRatio(): String? = aspectRatio

    @Implementation
    protected fun nativeSetScale(scale: Float) {
        this.scale = scale
    }

    @Implementation
    protected fun nativeGetScale(): Float = scale

    /** The media's tracks of one type; a track's libVLC id is its number in the file. */
    private fun groups(type: Int): List<Tracks.Group> = engine?.currentTracks?.groups?.filter { it.type == type }.orEmpty()

    private fun idOf(group: Tracks.Group): Int = group.getTrackFormat(0).id?.toIntOrNull() ?: -1

    private fun descriptions(type: Int): Array<MediaPlayer.TrackDescription>? = groups(type).map { group ->
        val format = group.getTrackFormat(0)
        ReflectionHelpers.callStaticMethod<MediaPlayer.TrackDescription>(
            MediaPlayer::class.java, "createTrackDescriptionFromNative",
            ClassParameter.from(Int::class.javaPrimitiveType, idOf(group)),
            ClassParameter.from(String::class.java, format.label ?: format.language)
        )
    }.toTypedArray().takeIf { it.isNotEmpty() }

    /** The chosen track of a type: the last one set, else the one the engine picked. */
    private val chosen = mutableMapOf<Int, Int>()

    private fun selected(type: Int): Int = chosen[type] ?: groups(type).firstOrNull { it.isSelected }?.let(::idOf) ?: -1

    private fun select(type: Int, id: Int): Boolean {
        val exo = engine ?: return false
        val group = groups(type).firstOrNull { idOf(it) == id }
        chosen[type] = if (group == null) -1 else id
        exo.trackSelectionParameters = exo.trackSelectionParameters.buildUpon().apply {
            if (group == null) setTrackTypeDisabled(type, true)
            else setTrackTypeDisabled(type, false).setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, 0))
        }.build()
        return group != null || id == -1
    }

    @Implementation
    protected fun nativeGetAudioTracks() = descriptions(C.TRACK_TYPE_AUDIO)

    @Implementation
    protected fun nativeGetAudioTracksCount(): Int = groups(C.TRACK_TYPE_AUDIO).size

    @Implementation
    protected fun nativeGetAudioTrack(): Int = selected(C.TRACK_TYPE_AUDIO)

    @Implementation
    protected fun nativeSetAudioTrack(id: Int): Boolean = select(C.TRACK_TYPE_AUDIO, id)

    @Implementation
    protected fun nativeGetSpuTracks() = descriptions(C.TRACK_TYPE_TEXT)

    @Implementation
    protected fun nativeGetSpuTracksCount(): Int = groups(C.TRACK_TYPE_TEXT).size

    @Implementation
    protected fun nativeGetSpuTrack(): Int = selected(C.TRACK_TYPE_TEXT)

    @Implementation
    protected fun nativeSetSpuTrack(id: Int): Boolean = select(C.TRACK_TYPE_TEXT, id)

    @Implementation
    protected fun nativeGetVideoTracksCount(): Int = groups(C.TRACK_TYPE_VIDEO).size

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) dispatch(MediaPlayer.Event.Playing)
        else if (engine?.playbackState == Player.STATE_READY) dispatch(MediaPlayer.Event.Paused)
    }

    override fun onPlaybackStateChanged(state: Int) {
        if (state == Player.STATE_ENDED) dispatch(MediaPlayer.Event.EndReached)
    }

    override fun onPlayerError(error: PlaybackException) = dispatch(MediaPlayer.Event.EncounteredError)

    companion object {
        /** The MediaPlayers made and not yet released. */
        val players = mutableListOf<MediaPlayer>()
    }

    /** Reports an event as the native engine does, through VLCObject's own dispatch. */
    private fun dispatch(type: Int) {
        ReflectionHelpers.callInstanceMethod<Unit>(
            player, "dispatchEventFromNative",
            ClassParameter.from(Int::class.javaPrimitiveType, type),
            ClassParameter.from(Long::class.javaPrimitiveType, 0L),
            ClassParameter.from(Long::class.javaPrimitiveType, 0L),
            ClassParameter.from(Float::class.javaPrimitiveType, 0f),
            ClassParameter.from(String::class.java, null)
        )
    }
}
