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

/*
 * The StandingCard composable draws one row of a league table: the rank
 * badge, the team logo and name, and the match figures, with a focus border.
 */

@Composable
fun StandingCard(standing: Standing, rankBgColor: Color, rankTextColor: Color, modifier: Modifier = Modifier) {
    // This focus flag only drives the border. It is remembered by position in the composition, not
    // by standing.
    var isFocused by remember { mutableStateOf(false) }
    
    // With a transparent container and zero elevation, the border is the only visible sign of
    // focus. Border width does not change layout size, so the columns do not shift when focus
    // moves.
    Card(
        modifier = modifier
            .focusable()
            .onFocusChanged { isFocused = it.isFocused }
            .border(if (isFocused) 2.dp else 0.dp, if (isFocused) Color(0xFFE50914) else Color.Transparent, RoundedCornerShape(8.dp)),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        elevation = CardDefaults.cardElevation(0.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically
        ) {
            Box(modifier = Modifier.size(28.dp).background(rankBgColor, CircleShape), contentAlignment = Alignment.Center) {
                Text(text = standing.rank.toString(), color = rankTextColor, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
            // The padding is applied inside the 24dp size, so the 8dp gap leaves the logo 16dp
            // wide.
            AsyncImage(model = standing.team.logo, contentDescription = standing.team.name, modifier = Modifier.size(24.dp).padding(end = 8.dp))
            // The name takes all width left over by the fixed-width columns and cuts long names to
            // one line with an ellipsis.
            Text(text = standing.team.name, modifier = Modifier.weight(1f), color = Color.White, fontSize = 13.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
            
            // Fixed widths keep each figure column in the same place in every row, whatever the
            // digit count.
            Text(text = standing.points.toString(), modifier = Modifier.width(35.dp), color = Color(0xFFE50914), fontSize = 13.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Text(text = standing.all.played.toString(), modifier = Modifier.width(30.dp), color = Color.White, fontSize = 13.sp, textAlign = TextAlign.Center)
            Text(text = standing.all.win.toString(), modifier = Modifier.width(30.dp), color = Color(0xFFFF6B6B), fontSize = 13.sp, textAlign = TextAlign.Center)
            Text(text = standing.all.draw.toString(), modifier = Modifier.width(30.dp), color = Color.White, fontSize = 13.sp, textAlign = TextAlign.Center)
            Text(text = standing.all.lose.toString(), modifier = Modifier.width(30.dp), color = Color(0xFFB71C1C), fontSize = 13.sp, textAlign = TextAlign.Center)
            Text(text = standing.all.goals.`for`.toString(), modifier = Modifier.width(30.dp), color = Color(0xFFE50914), fontSize = 13.sp, textAlign = TextAlign.Center)
            Text(text = standing.all.goals.against.toString(), modifier = Modifier.width(30.dp), color = Color.White, fontSize = 13.sp, textAlign = TextAlign.Center)
            
            val diff = standing.goalsDiff
            // A plus sign is added for zero and above, so 5 shows "+5", 0 shows "+0", and -3 keeps
            // its own minus as "-3". Zero takes the same colour as a positive difference.
            Text(text = if (diff >= 0) "+$diff" else diff.toString(), modifier = Modifier.width(40.dp), color = if (diff >= 0) Color(0xFFFF6B6B) else Color(0xFFB71C1C), fontSize = 13.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        }
    }
}
