/*
 * Draws the voice input microphone, which pulses while listening. The caller's animated states set
 * the red tint's transparency and the icon's scale. When idle, it is a plain 24dp icon in
 * TextGray, and the accessibility label names the action a tap would take.
 */
package com.tv24.premium

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

@Composable
internal fun VoiceInputButtonIcon(isListening: Boolean, pulseAlpha: State<Float>, pulseScale: State<Float>) {
    Icon(
        imageVector = Icons.Default.Mic,
        contentDescription = if (isListening) "Stop listening" else "Start voice input",
        modifier = if (isListening) {
            // graphicsLayer scales only the drawing, so the 24dp layout size and the neighbouring
            // elements stay put as the pulse runs.
            Modifier
                .size(24.dp)
                .graphicsLayer(
                    scaleX = pulseScale.value,
                    scaleY = pulseScale.value
                )
        } else {
            Modifier.size(24.dp)
        },
        tint = if (isListening) Color.Red.copy(alpha = pulseAlpha.value) else TextGray
    )
}
