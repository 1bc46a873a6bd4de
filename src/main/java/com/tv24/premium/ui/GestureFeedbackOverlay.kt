/*
 * Draws a translucent rounded panel with the current gesture's value text and a progress bar, fed
 * by PlayerGestureDetector's states. It composes nothing when feedback is off or the type is NONE,
 * so callers can keep it in their layout at all times.
 */
package com.tv24.premium.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tv24.premium.AccentRed
import com.tv24.premium.utils.GestureType

/** While a touch gesture runs, shows what it changes: its value text and a progress bar. */
@Composable
fun GestureFeedbackOverlay(
    gestureType: GestureType,
    gestureValue: String,
    gestureProgress: Float,
    showFeedback: Boolean,
    modifier: Modifier = Modifier
) {
    // Returning early composes nothing at all, so the panel takes no space while hidden.
    if (!showFeedback || gestureType == GestureType.NONE) return
    Column(
        modifier = modifier
            .background(Color(0xAA000000), RoundedCornerShape(12.dp))
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(gestureValue, color = Color.White, fontSize = 18.sp)
        // The bar expects 0..1, and the detector keeps seek, volume and brightness progress in
        // that range.
        LinearProgressIndicator(
            progress = { gestureProgress },
            color = AccentRed,
            modifier = Modifier.width(160.dp).padding(top = 8.dp)
        )
    }
}
