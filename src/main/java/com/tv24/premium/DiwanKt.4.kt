package com.tv24.premium

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * One standings row: rank badge, logo and team name, then points, played, won, drawn, lost, goals
 * for, goals against and goal difference.
 */
@Composable
fun CompetitionStandingCard(standing: CompetitionStanding, modifier: Modifier = Modifier) {
    var isFocused by remember { mutableStateOf(false) }
    val pos = standing.position.toIntOrNull() ?: 0
    val rankBgColor = Color(0xFF1A1F2E)
    val rankTextColor = Color.White

    // Unfocused, the border is zero width and transparent; focused, it is a 2.dp red outline. Its
    // 8.dp shape matches the card's shape so the outline follows the rounded corners.
    Card(
        modifier = modifier
            .focusable()
            .onFocusChanged { isFocused = it.isFocused }
            .border(
                width = if (isFocused) 2.dp else 0.dp,
                color = if (isFocused) Color(0xFFE50914) else Color.Transparent,
                shape = RoundedCornerShape(8.dp)
            ),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color.Transparent
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 0.dp
        )
    ) {
        // Stat columns use fixed widths, so their values line up from one card to the next.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Rank
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .background(rankBgColor, androidx.compose.foundation.shape.CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = standing.position,
                    color = rankTextColor,
                    fontSize = 13.sp,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
                )
            }

            // Team Logo & Name
            AsyncImage(
                model = standing.teamLogo,
                contentDescription = standing.teamName,
                modifier = Modifier
                    .size(24.dp)
                    .padding(end = 8.dp)
            )
            
            // weight(1f) gives the name whatever width the fixed stat columns leave, and a long
            // name is cut to one line with an ellipsis.
            Text(
                text = standing.teamName,
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontSize = 13.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )

            // Stats
            Text(text = standing.points, modifier = Modifier.width(35.dp), color = Color(0xFFE50914), fontSize = 13.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold, textAlign = TextAlign.Center)
            // playedGames is the only stat converted with toString; every other stat is shown as
            // the string it already is.
            Text(text = standing.playedGames.toString(), modifier = Modifier.width(30.dp), color = Color.White, fontSize = 13.sp, textAlign = TextAlign.Center)
            Text(text = standing.won, modifier = Modifier.width(30.dp), color = Color(0xFFFF6B6B), fontSize = 13.sp, textAlign = TextAlign.Center)
            Text(text = standing.draw, modifier = Modifier.width(30.dp), color = Color.White, fontSize = 13.sp, textAlign = TextAlign.Center)
            Text(text = standing.lost, modifier = Modifier.width(30.dp), color = Color(0xFFB71C1C), fontSize = 13.sp, textAlign = TextAlign.Center)
            Text(text = standing.goalsFor, modifier = Modifier.width(30.dp), color = Color(0xFFE50914), fontSize = 13.sp, textAlign = TextAlign.Center)
            Text(text = standing.goalsAgainst, modifier = Modifier.width(30.dp), color = Color.White, fontSize = 13.sp, textAlign = TextAlign.Center)
            // Zero and positive differences get a leading plus, so 0 shows as "+0" and 3 as "+3";
            // negative values already carry their minus sign, so -2 stays "-2".
            val diffStr = if (standing.goalDifference >= 0) "+${standing.goalDifference}" else "${standing.goalDifference}"
            // The same >= 0 test picks the colour, so a difference of zero takes the lighter red
            // used for gains.
            Text(text = diffStr, modifier = Modifier.width(40.dp), color = if (standing.goalDifference >= 0) Color(0xFFFF6B6B) else Color(0xFFB71C1C), fontSize = 13.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold, textAlign = TextAlign.Center)
        }
    }
}
