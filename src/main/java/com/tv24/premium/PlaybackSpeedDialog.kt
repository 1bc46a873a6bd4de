/*
 * Shows a fixed list of playback speeds in a dialog, highlights the one equal to currentSpeed and
 * reports a tap through two callbacks. It keeps no state: the caller owns both the current speed
 * and whether the dialog is shown.
 */
package com.tv24.premium

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

/**
 * This order is the order shown, top to bottom. Each speed is labelled with its Float text, so
 * 0.5f reads "0.5x" and 1.0f reads "1.0x".
 */
private val playbackSpeeds = listOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f)

/** The playback speeds, the current one marked; picking one reports it and closes. [isTvDevice] picks the TV layout. */
@Composable
fun PlaybackSpeedDialog(
    currentSpeed: Float,
    onSpeedChange: (Float) -> Unit,
    onDismiss: () -> Unit,
    isTvDevice: Boolean
) {
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .width(if (isTvDevice) 300.dp else 220.dp)
                .background(BackgroundDark, RoundedCornerShape(12.dp))
                .padding(16.dp)
        ) {
            Text("Playback speed", color = TextWhite, fontSize = if (isTvDevice) 20.sp else 16.sp, fontWeight = FontWeight.Bold)
            // The highlight uses exact Float equality, so only a currentSpeed that is one of these
            // values is marked. For example, 1.0f marks "1.0x", while 1.1f marks none.
            playbackSpeeds.forEach { speed ->
                Text(
                    text = "${speed}x",
                    color = if (speed == currentSpeed) AccentRed else TextWhite,
                    fontSize = if (isTvDevice) 18.sp else 15.sp,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // The speed is reported before the dismiss, so the caller applies the
                            // new speed before it hides the dialog.
                            onSpeedChange(speed)
                            onDismiss()
                        }
                        .padding(vertical = 10.dp)
                )
            }
        }
    }
}
