/*
 * Draws the inside of a competition card: a column holding the competition logo, shown only when
 * competitionIcon is non-empty and loaded asynchronously by Coil, above the single-line
 * competition name, which turns bold when the card is selected.
 */
package com.tv24.premium

import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

@Composable
fun ColumnScope.CompetitionCardContent(competition: Competition, isSelected: Boolean) {
    // Fills all the space the parent gives, keeping 12dp inside each edge, and centres both
    // children on both axes.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(12.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // Competition logo
        if (competition.competitionIcon.isNotEmpty()) {
            // The padding sits inside the 50dp size, so the image gets 50dp by 42dp with the 8dp
            // gap below it; with an empty icon only the name shows, still centred.
            AsyncImage(
                model = competition.competitionIcon,
                contentDescription = competition.competitionName,
                modifier = Modifier
                    .size(50.dp)
                    .padding(bottom = 8.dp)
            )
        }

        // Competition name (marquee)
        Text(
            text = competition.competitionName,
            modifier = Modifier.basicMarquee(),
            color = Color.White,
            fontSize = 13.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
            textAlign = TextAlign.Center,
            maxLines = 1
        )
    }
}
