/*
 * Sports cards: a match card that sets a team badge on each side of the score, the badge itself, a
 * news card, and a header row for the standings table. Each card puts its content inside
 * AdaptiveFocusableCard, which takes the card's click handler, and team and news pictures load by
 * URL through Coil.
 */
package com.tv24.premium

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/** The date and time of a match as "yyyy-MM-dd HH:mm" (the server sends ISO text). */
val Match.dateText: String get() = date.replace('T', ' ').take(16)

/** A match: league and date, then both teams with their logos around the score. */
@Composable
fun MatchCard(match: Match, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The caller's modifier goes to the focus card, so a size set by a grid cell applies to the
    // whole card.
    AdaptiveFocusableCard(onClick = onClick, modifier = modifier, cornerRadius = 12.dp) {
        Column(
            modifier = Modifier.fillMaxWidth().background(Color(0xFF1F2937)).padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(match.leagueInfo.name, color = Color(0xFF00C2A8), fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Text(match.dateText, color = Color.Gray, fontSize = 11.sp)
            // Both badges weigh 1f, so they share what the score leaves equally and the score
            // stays centred however long the team names are.
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                TeamBadge(match.homeTeam, Modifier.weight(1f))
                Text(
                    "${match.homeScore} - ${match.awayScore}",
                    color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold
                )
                TeamBadge(match.awayTeam, Modifier.weight(1f))
            }
        }
    }
}

/**
 * Logo over name; logoSize counts dp, 36 by default, and a name past two lines ends in an
 * ellipsis.
 */
@Composable
fun TeamBadge(team: Team, modifier: Modifier = Modifier, logoSize: Int = 36) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        AsyncImage(model = team.logo, contentDescription = null, modifier = Modifier.size(logoSize.dp))
        Text(
            team.name, color = Color.White, fontSize = 12.sp, textAlign = TextAlign.Center,
            maxLines = 2, overflow = TextOverflow.Ellipsis
        )
    }
}

/** A news item: picture, title, summary, date and views. */
@Composable
fun ActualityCard(actuality: Actuality, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The 1.02f scale keeps the focus zoom small on a card that spans the row.
    AdaptiveFocusableCard(onClick = onClick, modifier = modifier, scale = 1.02f) {
        Row(
            modifier = Modifier.fillMaxWidth().background(Color(0xFF1F2937), RoundedCornerShape(8.dp)).padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AsyncImage(model = actuality.img, contentDescription = null, modifier = Modifier.size(width = 96.dp, height = 64.dp))
            Spacer(Modifier.width(12.dp))
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Two lines at most with no overflow set, so a longer title is clipped without an
                // ellipsis.
                Text(actuality.title, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 2)
                Text(actuality.summary, color = Color.LightGray, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                // With 150 views this line ends in "· 150 vues".
                Text("${actuality.published} · ${actuality.views} vues", color = Color.Gray, fontSize = 11.sp)
            }
        }
    }
}

/** The column titles over CompetitionStandingCard rows, with the same widths. */
@Composable
fun ClassementTableHeader() {
    Row(
        modifier = Modifier.fillMaxWidth().background(Color(0xFF13344F)).padding(horizontal = 8.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Fixed columns total 28 + 24 + 35 + 6×30 + 40 = 307 dp; ÉQUIPE gets the rest of the row
        // inside its 8 dp side padding.
        HeaderText("#", Modifier.width(28.dp))
        Spacer(Modifier.width(24.dp))
        HeaderText("ÉQUIPE", Modifier.weight(1f), TextAlign.Start)
        HeaderText("PTS", Modifier.width(35.dp))
        // Six 30 dp columns in the order played, won, drawn, lost, goals for, goals against, as in
        // the rows.
        listOf("MJ", "V", "N", "D", "BP", "BC").forEach { HeaderText(it, Modifier.width(30.dp)) }
        HeaderText("DIFF", Modifier.width(40.dp))
    }
}

/**
 * Every header cell is white bold 12 sp, centred unless the caller passes another alignment, as
 * ÉQUIPE does.
 */
@Composable
private fun HeaderText(text: String, modifier: Modifier, align: TextAlign = TextAlign.Center) {
    Text(text, modifier = modifier, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold, textAlign = align)
}
