/*
 * Shows the selected minimum year in a rounded, clickable box and toggles the caller's minimum
 * picker flag. It reads selectedMinYear but never writes it, and writes only showMinYearPicker.
 * Because both states belong to the caller, a click here makes the caller's readers of the flag
 * recompose. The isTV flag changes only spacing and font size.
 */
package com.tv24.premium

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Card content showing the selected minimum year; a click toggles the minimum year picker. */
@Composable
internal fun BoxScope.YearRangeMinCardContent(
    isTV: Boolean,
    showMinYearPicker: MutableState<Boolean>,
    selectedMinYear: MutableState<Int?>,
) {
    // Order of modifiers matters: clipping before background and clickable keeps both the fill and
    // the click indication inside the 8 dp corners. Each click flips the flag, true to false and
    // false to true. Padding is applied last, inside the clickable area, at 16 dp on TV and 12 dp
    // otherwise.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape = RoundedCornerShape(size = 8.dp))
            .background(color = Color(red = 42, green = 42, blue = 42, alpha = 255))
            .clickable(
                onClick = { showMinYearPicker.value = !showMinYearPicker.value }
            )
            .padding(if (isTV) 16.dp else 12.dp),
        contentAlignment = Alignment.Center
    ) {
        // A null minimum is shown as "Any", and a set year such as 1995 is shown as "1995". The
        // font is 14 sp on TV and 12 sp otherwise.
        Text(
            text = selectedMinYear.value?.toString() ?: "Any",
            color = Color.White,
            fontSize = if (isTV) 14.sp else 12.sp
        )
    }
}
