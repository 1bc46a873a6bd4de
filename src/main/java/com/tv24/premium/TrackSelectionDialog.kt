/*
 * Shows a modal dialog of audio and subtitle tracks as radio rows, marking in each group the track
 * equal to the active one passed in. Picking a row only calls the matching callback. The dialog
 * keeps no selection of its own, so a mark moves only when the caller passes a new active track.
 * TrackRow draws every row and sends both the row click and the radio click to the same handler.
 */
package com.tv24.premium

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

/**
 * Lists the audio tracks and the subtitle tracks ("Off" first, reported as null); picking one
 * reports it. [isTvDevice] picks the TV layout (larger text).
 */
@Composable
fun TrackSelectionDialog(
    isTvDevice: Boolean,
    audioTracks: List<TrackInfo>,
    subtitleTracks: List<TrackInfo>,
    activeAudioTrack: TrackInfo?,
    activeSubtitleTrack: TrackInfo?,
    onAudioSelected: (TrackInfo) -> Unit,
    onSubtitleSelected: (TrackInfo?) -> Unit,
    onDismiss: () -> Unit
) {
    // One size is used for every heading, row and button text: 18 sp on TV, 15 sp otherwise.
    val textSize = if (isTvDevice) 18.sp else 15.sp
    Dialog(onDismissRequest = onDismiss) {
        // Width and the 480 dp height cap come before verticalScroll, so a long track list scrolls
        // inside the cap instead of growing the dialog.
        Column(
            modifier = Modifier
                .width(if (isTvDevice) 420.dp else 300.dp)
                .heightIn(max = 480.dp)
                .background(BackgroundDark, RoundedCornerShape(12.dp))
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {
            Text("Audio", color = TextWhite, fontSize = textSize, fontWeight = FontWeight.Bold)
            // An empty audio list gets a note instead of rows. The subtitle section needs no such
            // note, because its Off row is always there.
            if (audioTracks.isEmpty()) Text("No audio tracks", color = TextGray, fontSize = textSize)
            // A row is marked when its track equals activeAudioTrack by TrackInfo's equals. With a
            // null active track, no audio row is marked.
            audioTracks.forEach { track ->
                TrackRow(track.label, track == activeAudioTrack, textSize) { onAudioSelected(track) }
            }
            Text(
                "Subtitles", color = TextWhite, fontSize = textSize, fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = 12.dp)
            )
            // Off is marked whenever activeSubtitleTrack is null, and it reports null, so null
            // means "no subtitles" both coming in and going out.
            TrackRow("Off", activeSubtitleTrack == null, textSize) { onSubtitleSelected(null) }
            subtitleTracks.forEach { track ->
                TrackRow(track.label, track == activeSubtitleTrack, textSize) { onSubtitleSelected(track) }
            }
            // Close calls the same onDismiss as onDismissRequest, so the button, Back and a tap
            // outside all end the dialog the same way.
            TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.End)) {
                Text("Close", color = AccentRed, fontSize = textSize)
            }
        }
    }
}

/**
 * The whole row and its radio button both call onClick, so a tap on either one selects. The radio
 * button keeps no state and shows only what selected says.
 */
@Composable
private fun TrackRow(label: String, selected: Boolean, textSize: androidx.compose.ui.unit.TextUnit, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(
            selected = selected, onClick = onClick,
            colors = RadioButtonDefaults.colors(selectedColor = AccentRed, unselectedColor = Color.Gray)
        )
        Text(label, color = TextWhite, fontSize = textSize)
    }
}
