/*
 * Draws one match's detail page as a black column that scrolls vertically, and turns its two
 * buttons into calls on the caller's callbacks. The only state the screen keeps is the TV check,
 * so everything shown comes from the Match passed in and is redrawn when a new one arrives. The
 * back card calls onBackClick directly. The WATCH card packs the match into the same kind of
 * string-keyed map the movie player takes, so the caller can send a match down the movie playback
 * path.
 */
package com.tv24.premium

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A match's page: league, season and date, both teams with the score, a WATCH button that hands
 * the movie player the match's stream (id, name, sourceUrl) and a back button.
 */
@Composable
fun MatchDetailsScreen(match: Match, onWatchClick: (Map<String, Any>) -> Unit, onBackClick: () -> Unit) {
    val context = LocalContext.current
    // The device is checked once and the answer is kept across recompositions; it only decides how
    // AdaptiveFocusableCard handles focus and clicks on this page.
    val isTV = remember { context.isTvDevice() }
    Column(
        modifier = Modifier.fillMaxSize().background(Color.Black).verticalScroll(rememberScrollState()).padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            AdaptiveFocusableCard(onClick = onBackClick, isTV = isTV) {
                Icon(Icons.Default.ArrowBack, contentDescription = "Back", tint = Color.White, modifier = Modifier.padding(8.dp))
            }
            Spacer(Modifier.width(12.dp))
            Text(match.displayName, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }
        Text("${match.leagueInfo.name} · ${match.seasonInfo.name}", color = Color(0xFF00C2A8), fontSize = 16.sp)
        Text(match.dateText, color = Color.Gray, fontSize = 14.sp)
        // Both badges get weight 1f, so they split the width left over after the score text
        // equally. That keeps the score centred however long the team names are.
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            TeamBadge(match.homeTeam, Modifier.weight(1f), logoSize = 72)
            Text("${match.homeScore} - ${match.awayScore}", color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.Bold)
            TeamBadge(match.awayTeam, Modifier.weight(1f), logoSize = 72)
        }
        // The map keys must match what the movie player reads. A numeric id such as "1234" is
        // passed as 1234. An id that is not a whole number falls back to its String hashCode,
        // which gives the same Int for the same id each time but cannot be turned back into the
        // id.
        AdaptiveFocusableCard(
            onClick = {
                onWatchClick(mapOf(
                    // The movie player reads the id as a number (its progress key).
                    "id" to (match.id.toIntOrNull() ?: match.id.hashCode()),
                    "displayName" to match.displayName,
                    "sourceUrl" to match.sourceUrl
                ))
            },
            isTV = isTV
        ) {
            // The red fill and padding sit inside the card, so the card's focus and click handling
            // wrap the whole button.
            Row(
                modifier = Modifier.background(Color(0xFFE50914)).padding(horizontal = 24.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Default.PlayArrow, contentDescription = null, tint = Color.White)
                Spacer(Modifier.width(8.dp))
                Text("WATCH", color = Color.White, fontWeight = FontWeight.Bold)
            }
        }
    }
}
