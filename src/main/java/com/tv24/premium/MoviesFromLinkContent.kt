/*
 * Holds the Compose pieces the link player places around its video: a portrait info row, a
 * landscape header that can be flipped sideways, a sleep-timer dialog and picture-in-picture
 * buttons. The two info pieces read the item's name through the private title() helper. It tries
 * "name", then "displayName", then "title", and gives an empty string when none is set. None of
 * the pieces keeps state. Positions, durations, the mirror flag and the pip flag all come from the
 * caller, which recomposes these pieces as playback moves. Every user action goes back through a
 * callback.
 */
package com.tv24.premium

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

// The screen parts of ComposeMoviesFromLink (see LinkVlcPlayer.kt).

private fun Map<String, Any>.title(): String = (this["name"] ?: this["displayName"] ?: this["title"])?.toString() ?: ""

/** Portrait: the item's image, name and the time line below the video. */
@Composable
fun LiveVerticalEpgItemContent(
    item: Map<String, Any>,
    currentPosition: Long,
    totalDuration: Long,
    image: String,
    dynamicSpaceHolder: DynamicSpaceHolder
) {
    Row(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        AsyncImage(model = image, contentDescription = null, modifier = Modifier.size(96.dp))
        Column(modifier = Modifier.padding(start = 12.dp)) {
            Text(item.title(), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // The current position comes before the total, separated by a slash. Both are
            // formatted by the same formatTime call, so they always share one format.
            Text("${formatTime(currentPosition)} / ${formatTime(totalDuration)}", color = Color.LightGray, fontSize = 14.sp)
            // playTimer is read as Compose state, so this line recomposes whenever the holder's
            // timer text changes, apart from any change in position.
            Text(dynamicSpaceHolder.playTimer.value, color = Color.Gray, fontSize = 12.sp)
        }
    }
}

/** Landscape header: the item's name and the time line, mirrored when [isMirrorDraw] is on. */
@Composable
fun LiveEpgMovieContent(
    item: Map<String, Any>,
    url: String,
    context: Context,
    image: String,
    isMirrorDraw: MutableState<Boolean>,
    totalDuration: Long,
    currentPosition: Long
) {
    // A scaleX of -1 flips the whole column, text included, around its centre. Reading
    // isMirrorDraw here means toggling it redraws only this header.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .scale(scaleX = if (isMirrorDraw.value) -1f else 1f, scaleY = 1f)
            .padding(16.dp)
    ) {
        Text(item.title(), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text("${formatTime(currentPosition)} / ${formatTime(totalDuration)}", color = Color.LightGray, fontSize = 14.sp)
    }
}

/** The sleep timer's choice of hours; [onStart] gets the hours, [onCancel] stops the timer. */
@Composable
fun sleepTimerDialog(context: Context, onStart: (Int) -> Unit, onCancel: () -> Unit) {
    // Choosing an hour count only calls onStart; the dialog stays until the caller stops showing
    // it. Tapping outside or pressing back goes to onCancel, the same as the Cancel button, so
    // leaving the dialog that way stops the timer.
    AlertDialog(
        onDismissRequest = onCancel,
        title = { Text("Sleep timer") },
        text = {
            Column {
                (1..3).forEach { hours ->
                    TextButton(onClick = { onStart(hours) }) { Text("$hours h") }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onCancel) { Text("Cancel") } }
    )
}

/** In picture-in-picture: buttons to close the player or go back to full screen. */
@Composable
fun FloatingPipLayout(isPip: Boolean, isMirrorDraw: Boolean, onClose: () -> Unit, onRestore: () -> Unit) {
    // Nothing is drawn outside picture-in-picture, so callers can place this layout without
    // checking the mode themselves.
    if (!isPip) return
    // The flip applies to the whole Box. When mirrored, the row placed at TopEnd shows at the
    // top-left corner, with its buttons and their text reversed.
    Box(modifier = Modifier.fillMaxSize().scale(scaleX = if (isMirrorDraw) -1f else 1f, scaleY = 1f)) {
        Row(
            modifier = Modifier.align(Alignment.TopEnd).background(Color(0x88000000)),
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            TextButton(onClick = onRestore) { Text("Full screen", color = Color.White) }
            TextButton(onClick = onClose) { Text("Close", color = Color.White) }
        }
    }
}
