/*
 * Renders white clock text in Compose: DigitalClock shows the current time as HH:mm, TimeText
 * shows a given string in a monospace font, and AnimatedColon shows a colon that fades in and out.
 * Each composable keeps its own remembered state and no state is shared between them, so they are
 * independent. Each timer loop runs inside a LaunchedEffect, and Compose cancels that coroutine
 * when the composable leaves the composition.
 */
package com.tv24.premium

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

@Composable
fun DigitalClock(
    modifier: Modifier = Modifier
) {
    // The value is epoch milliseconds, and each write to it triggers a recomposition.
    var currentTime by remember { mutableStateOf(System.currentTimeMillis()) }
    
    // The Unit key starts this loop once per entry into the composition. A minute change can show
    // up to about a second late.
    LaunchedEffect(Unit) {
        while (true) {
            delay(1000)
            currentTime = System.currentTimeMillis()
        }
    }
    
    // Keyed on currentTime, so the text is reformatted every second, but it only changes once
    // every 60 ticks.
    val timeString = remember(currentTime) {
        SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(currentTime))
    }
    
    Text(
        text = timeString,
        color = Color.White,
        fontSize = 15.sp
    )
}

@Composable
fun TimeText(
    text: String
) {
    Text(
        text = text,
        color = Color.White,
        fontSize = 24.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily.Monospace // Monospace to keep digits aligned
    )
}

@Composable
fun AnimatedColon() {
    var visible by remember { mutableStateOf(true) }
    
    // The alpha moves between 1 and 0.3 over 500 ms, the same as the toggle period, so one
    // dim-and-brighten cycle takes about 1 s.
    val alpha by animateFloatAsState(
        targetValue = if (visible) 1f else 0.3f,
        animationSpec = tween(500),
        label = "colonAlpha"
    )
    
    LaunchedEffect(Unit) {
        while (true) {
            delay(500)
            visible = !visible
        }
    }
    
    Text(
        text = ":",
        modifier = Modifier.padding(horizontal = 8.dp),
        color = Color.White.copy(alpha = alpha),
        fontSize = 24.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily.Monospace
    )
}
