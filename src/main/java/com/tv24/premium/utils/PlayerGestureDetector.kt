/*
 * Turns drags on the player into seeking, volume or brightness changes. The Modifier extension at
 * the end forwards drag start, moves and end to the detector. The detector picks the gesture kind
 * on the first move and applies volume and brightness at once during the drag, but calls onSeekTo
 * only when a seek drag ends. onDragStart must run first, because it records the side, position
 * and level that onDrag measures from.
 */
package com.tv24.premium.utils

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import kotlin.math.abs

/** What a touch drag on the player changes. */
enum class GestureType { NONE, SEEK, VOLUME, BRIGHTNESS }

/**
 * Touch gestures on the player (phones and tablets): a horizontal drag seeks (the full width is
 * two minutes), a vertical drag on the right half sets the volume and on the left half the
 * screen brightness. The gesture's kind, value text and progress (0..1) are states for
 * GestureFeedbackOverlay. Nothing happens while the controls are visible.
 */
class PlayerGestureDetector(
    private val context: Context,
    private val onSeekTo: (Long) -> Unit,
    private val getCurrentPosition: () -> Long,
    private val getDuration: () -> Long,
    private val isControlsVisible: () -> Boolean
) {
    /**
     * Observable state for the overlay: the kind of gesture, its text, its progress and whether to
     * show it.
     */
    val gestureType = mutableStateOf(GestureType.NONE)
    val gestureValue = mutableStateOf("")
    val gestureProgress = mutableFloatStateOf(0f)
    val showGestureFeedback = mutableStateOf(false)

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Snapshots taken at drag start. onDrag works from these plus the summed drag, not from live
     * values.
     */
    private var startPosition = 0L
    private var seekTarget = 0L
    private var startLevel = 0f
    /**
     * The sum of all drag deltas since onDragStart.
     */
    private var travelled = Offset.Zero

    private var rightHalf = false

    fun onDragStart(start: Offset, width: Float) {
        travelled = Offset.Zero
        gestureType.value = GestureType.NONE
        // While the controls show, the type stays NONE and onDrag returns too, so nothing changes
        // and onDragEnd does not seek.
        if (isControlsVisible()) return
        // The side is fixed at the start point, so a drag that begins right of centre stays a
        // volume drag even if it crosses over.
        rightHalf = start.x > width / 2
        startPosition = getCurrentPosition()
        startLevel = if (rightHalf) volumeLevel() else brightnessLevel()
    }

    fun onDrag(drag: Offset, width: Float, height: Float) {
        if (isControlsVisible()) return
        travelled += drag
        // The kind is chosen once, on the first move, and kept until onDragEnd. A mostly sideways
        // move seeks; a tie between x and y counts as vertical, and then the starting side
        // decides.
        if (gestureType.value == GestureType.NONE) {
            gestureType.value = when {
                abs(travelled.x) > abs(travelled.y) -> GestureType.SEEK
                rightHalf -> GestureType.VOLUME
                else -> GestureType.BRIGHTNESS
            }
            showGestureFeedback.value = true
        }
        when (gestureType.value) {
            GestureType.SEEK -> {
                val duration = getDuration().coerceAtLeast(0)
                // The full width is 120 000 ms. Example: width 1000 and a +250 px drag from 60 000
                // ms gives 90 000, which is then clamped to 0..duration. A negative duration is
                // first raised to 0, so the target stays 0.
                seekTarget = (startPosition + (travelled.x / width * 120_000).toLong()).coerceIn(0, duration)
                gestureValue.value = "${formatClock(seekTarget)} / ${formatClock(duration)}"
                // A zero duration gives progress 0 instead of a division by zero.
                gestureProgress.floatValue = if (duration > 0) seekTarget.toFloat() / duration else 0f
            }
            GestureType.VOLUME -> {
                // Dragging up (negative y) raises the level: from 0.4, an upward drag of half the
                // height gives 0.9.
                val level = (startLevel - travelled.y / height).coerceIn(0f, 1f)
                val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                // The level is truncated to a volume step (0.9 of a max of 15 is 13.5, set as 13).
                // Flags 0 asks for no system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (level * max).toInt(), 0)
                show("Volume", level)
            }
            GestureType.BRIGHTNESS -> {
                // Kept at least 0.01, so the window is never set to brightness 0. Only an Activity
                // context changes the window; otherwise only the text updates.
                val level = (startLevel - travelled.y / height).coerceIn(0.01f, 1f)
                (context as? Activity)?.window?.let { window ->
                    window.attributes = window.attributes.apply { screenBrightness = level }
                }
                show("Brightness", level)
            }
            GestureType.NONE -> {}
        }
    }

    fun onDragEnd() {
        // Only a seek commits here, since volume and brightness were applied during the drag.
        // Cancel also lands here, so a cancelled seek drag still seeks.
        if (gestureType.value == GestureType.SEEK) onSeekTo(seekTarget)
        gestureType.value = GestureType.NONE
        showGestureFeedback.value = false
    }

    private fun show(name: String, level: Float) {
        gestureValue.value = "$name ${(level * 100).toInt()}%"
        gestureProgress.floatValue = level
    }

    private fun volumeLevel(): Float {
        // Raised to at least 1 so the division cannot be by zero.
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1)
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / max
    }

    /**
     * A negative screenBrightness, meaning the window follows the system setting, or a
     * non-Activity context starts from 0.5.
     */
    private fun brightnessLevel(): Float =
        (context as? Activity)?.window?.attributes?.screenBrightness?.takeIf { it >= 0 } ?: 0.5f

    /**
     * Minutes do not roll over into hours: 3 725 000 ms gives 62:05.
     */
    private fun formatClock(ms: Long): String = "%d:%02d".format(ms / 60_000, ms / 1000 % 60)
}

/**
 * Feeds touch drags to [detector]. Taps are left to the modifiers after this one; the pointer
 * handling restarts when [isControlsVisible] changes.
 */
fun Modifier.playerGestureDetector(detector: PlayerGestureDetector, isControlsVisible: Boolean): Modifier =
    pointerInput(detector, isControlsVisible) {
        // pointerInput restarts when its keys change, so switching the detector or the controls'
        // visibility cancels a running drag. Consuming each change keeps parent handlers from
        // seeing the drag, and the size is read on every event.
        detectDragGestures(
            onDragStart = { detector.onDragStart(it, size.width.toFloat()) },
            onDragEnd = { detector.onDragEnd() },
            onDragCancel = { detector.onDragEnd() },
            onDrag = { change, drag ->
                change.consume()
                detector.onDrag(drag, size.width.toFloat(), size.height.toFloat())
            }
        )
    }
