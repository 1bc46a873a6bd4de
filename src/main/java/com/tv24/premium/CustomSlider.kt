package com.tv24.premium

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onKeyEvent
import java.util.Locale

/**
 * The player's seek bar: a slider over [valueRange] that the D-pad reaches through [focusRequester]
 * and [onKeyEvent]. It turns white while [isFocused]; [showThumbOnly] hides the played part.
 */
@Composable
fun CustomSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    valueRange: ClosedFloatingPointRange<Float>,
    modifier: Modifier = Modifier,
    showThumbOnly: Boolean = false,
    isFocused: Boolean = false,
    focusRequester: FocusRequester = FocusRequester(),
    onKeyEvent: (KeyEvent) -> Boolean = { false }
) {
    val accent = if (isFocused) Color.White else AccentRed
    Slider(
        value = value.coerceIn(valueRange.start, valueRange.endInclusive),
        onValueChange = onValueChange,
        valueRange = valueRange,
        modifier = modifier
            .fillMaxWidth()
            .focusRequester(focusRequester)
            .onKeyEvent(onKeyEvent),
        colors = SliderDefaults.colors(
            thumbColor = accent,
            activeTrackColor = if (showThumbOnly) Color.Gray else accent,
            inactiveTrackColor = Color.Gray
        )
    )
}

/** A position in ms as "m:ss", or "h:mm:ss" from one hour on. */
fun formatTime(ms: Long): String {
    val seconds = ms.coerceAtLeast(0) / 1000
    val hours = seconds / 3600
    return if (hours > 0) String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
    else String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60)
}
