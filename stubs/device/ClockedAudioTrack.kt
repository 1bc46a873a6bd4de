// Stand-in for the audio output device under Robolectric (there is no sound hardware on this JVM).
// Robolectric's own AudioTrack shadow takes every byte at once and reports it as played, so a
// player's audio clock would race to the end of the media. This one plays in step with the
// (test-advanced) clock: the play head moves at the track's sample rate while playing, stops on
// pause, and a write takes only what fits in the track's buffer. Installed for every test through
// src/test/resources/robolectric.properties.
package stubs.device

import android.media.AudioFormat
import android.media.AudioTrack
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAudioTrack
import java.nio.ByteBuffer

@Implements(AudioTrack::class)
class ClockedAudioTrack : ShadowAudioTrack() {
    @RealObject
    private lateinit var track: AudioTrack
    private var writtenFrames = 0L
    private var playedFrames = 0L
    private var playingSince = -1L

    private val frameSize: Int
        get() = track.channelCount * when (track.audioFormat) {
            AudioFormat.ENCODING_PCM_8BIT -> 1
            AudioFormat.ENCODING_PCM_FLOAT, AudioFormat.ENCODING_PCM_32BIT -> 4
            AudioFormat.ENCODING_PCM_24BIT_PACKED -> 3
            else -> 2
        }

    private fun head(): Long {
        val running = if (playingSince < 0) 0 else (SystemClock.uptimeMillis() - playingSince) * track.sampleRate / 1000
        return minOf(writtenFrames, playedFrames + running)
    }

    /** How many of [size] bytes the buffer takes now, counted as written. */
    private fun accept(size: Int): Int {
        val free = (track.bufferSizeInFrames - (writtenFrames - head())).coerceAtLeast(0) * frameSize
        val bytes = minOf(size.toLong(), free).toInt() / frameSize * frameSize
        writtenFrames += bytes / frameSize
        return bytes
    }

    @Implementation
    override fun getPlaybackHeadPosition(): Int = head().toInt()

    @Implementation
    override fun native_write_byte(data: ByteArray, offset: Int, size: Int, format: Int, blocking: Boolean): Int =
        super.native_write_byte(data, offset, accept(size), format, blocking)

    @Implementation
    override fun native_write_native_bytes(data: ByteBuffer, position: Int, size: Int, format: Int, blocking: Boolean): Int =
        super.native_write_native_bytes(data, position, accept(size), format, blocking)

    @Implementation
    override fun play() {
        super.play()
        if (playingSince < 0) playingSince = SystemClock.uptimeMillis()
    }

    @Implementation
    fun pause() {
        playedFrames = head()
        playingSince = -1
        Shadow.directlyOn<Any, AudioTrack>(track, AudioTrack::class.java, "pause")
    }

    @Implementation
    override fun flush() {
        super.flush()
        writtenFrames = head()
    }
}
