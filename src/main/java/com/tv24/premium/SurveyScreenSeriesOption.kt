/*
 * Draws one tappable tile that lets the user pick "Series" as the survey's content type, backed by
 * a MutableState shared with the rest of the form. The tile reads that state to choose its
 * background colour and writes "Series" into it when clicked, so Compose redraws this tile and any
 * other reader of the same state. It must be invoked inside a BoxScope.
 */
package com.tv24.premium

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * selectedContentType holds the chosen label, or null when nothing has been picked; null draws the
 * tile as unselected.
 */
internal class SurveyScreenSeriesOption(private val selectedContentType: MutableState<String?>) {
    @Composable
    operator fun BoxScope.invoke() {
        // The string compared here must match the one written on click, or the tile would never
        // highlight. For example, a value of "Movie" gives ButtonUnselected, and a tap stores
        // "Series", which gives AccentRed. Tapping again writes the same value, so the tile never
        // deselects itself.
        val modifier = Modifier.fillMaxWidth().height(56.dp).clip(RoundedCornerShape(10.dp)).background(if (selectedContentType.value == "Series") AccentRed else ButtonUnselected).clickable { selectedContentType.value = "Series" }
        Box(modifier, contentAlignment = Alignment.Center) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(painter = painterResource(id = R.drawable.series_icon), contentDescription = "Series", modifier = Modifier.size(20.dp), tint = TextWhite)
                Spacer(modifier = Modifier.height(3.dp))
                Text(text = "Series", color = TextWhite, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            }
        }
    }
}
