package com.tv24.premium

import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage

private fun MutableState<String>.readSelectedSeason(): String {
    return value
}

private fun MutableState<String>.writeSelectedSeason(newValue: String) {
    value = newValue
}

private fun MutableState<String>.readSelectedLeague(): String {
    return value
}

private fun MutableState<String>.writeSelectedLeague(newValue: String) {
    value = newValue
}

private fun MutableState<Boolean>.readShowSeasonDropdown(): Boolean {
    return value
}

private fun MutableState<Boolean>.writeShowSeasonDropdown(newValue: Boolean) {
    value = newValue
}

private fun MutableState<Boolean>.readShowLeagueDropdown(): Boolean {
    return value
}

private fun MutableState<Boolean>.writeShowLeagueDropdown(newValue: Boolean) {
    value = newValue
}

private fun LazyGridScope.matchsTabItems(
    matches: List<Match>,
    isLoadingMatches: Boolean,
    onNavigateToMatchDetail: (Match) -> Unit
) {
    // Matches are laid out in list order; the grid adds no sorting or filtering.
    items(matches.size) { index ->
        val match = matches[index]
        MatchGridItem(
            match = match,
            modifier = Modifier,
            onClick = { onNavigateToMatchDetail(match) }
        )
    }
    
    // The spinner is appended after the matches, so it appears at the end of the grid while more
    // load. With an empty list it is the only item shown.
    if (isLoadingMatches) {
        item {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(32.dp),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = Color.White)
            }
        }
    }
}

/**
 * A focusable row for a remote-driven list. Highlighting comes from its own focus state, so each
 * instance tracks focus independently.
 */
@Composable
fun DropdownItem(text: String, onClick: () -> Unit) {
    var isFocused by remember { mutableStateOf(false) }
    // The 2dp padding between the two backgrounds leaves a 2dp ring of the outer colour around the
    // dark fill. That ring is cyan only while focused, so swapping or dropping either background
    // removes the focus outline.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
            .background(if (isFocused) Color(0xFF00D9FF) else Color.Transparent)
            .padding(2.dp)
            .background(Color(0xFF1F2937))
            .clickable(onClick = onClick)
            .focusable()
            .onFocusChanged { isFocused = it.isFocused }
            .onKeyEvent { event ->
                if (event.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.type == KeyEventType.KeyUp) {
                    // Fires only on the key-up of D-pad centre, so one press triggers onClick
                    // once. The event is consumed; every other key returns false and passes on for
                    // focus movement.
                    onClick(); true
                } else false
            },
        contentAlignment = Alignment.CenterStart
    ) {
        Text(text = text, color = Color.White, fontSize = 14.sp, modifier = Modifier.padding(horizontal = 12.dp))
    }
}

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun ClassementTab(standings: List<Standing>) {
    val listState = rememberLazyListState()
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(horizontal = 16.dp),
        state = listState,
        contentPadding = PaddingValues(8.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        // The header column widths (30, 35, 30, 30, 30, 40 dp, team name taking the rest) must
        // stay equal to the data rows below, or the columns drift out of line.
        item {
            Row(
                modifier = Modifier.fillMaxWidth().background(Color(0xFF13344F)).padding(vertical = 8.dp, horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("#", modifier = Modifier.width(30.dp), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Text("FÉQUIPE", modifier = Modifier.weight(1f), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Text("MJ", modifier = Modifier.width(35.dp), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                Text("V", modifier = Modifier.width(30.dp), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                Text("N", modifier = Modifier.width(30.dp), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                Text("D", modifier = Modifier.width(30.dp), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                Text("PTS", modifier = Modifier.width(40.dp), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            }
        }
        
        items(standings.size) { index ->
            val team = standings[index]
            // This state is remembered per item position, so each row highlights on its own.
            var isRowFocused by remember { mutableStateOf(false) }
            // Focus colour wins over the stripe. Even indexes use the darker shade, so the first
            // team row is always the darker one.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(if (isRowFocused) Color(0xFF00A8FF) else if (index % 2 == 0) Color(0xFF1A1A1A) else Color(0xFF262626))
                    .padding(vertical = 4.dp, horizontal = 12.dp)
                    .clickable { }
                    .focusable()
                    .onFocusChanged { isRowFocused = it.isFocused }
                    .onKeyEvent { evt ->
                        if (evt.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_DPAD_CENTER && evt.type == KeyEventType.KeyUp) { true } else false
                    },
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The position is index + 1, so standings must arrive already sorted by rank. The
                // first entry shows as 1.
                Text("${index + 1}", modifier = Modifier.width(30.dp), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                    // No content description is given, because the team name beside the logo
                    // already identifies the row.
                    GlideImage(
                    model = team.logo,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp).padding(end = 8.dp),
                    contentScale = ContentScale.Fit
                )
                    Text(team.teamName ?: "Équipe", color = Color.White, fontSize = 12.sp)
                }
                // A missing all block or count shows 0 rather than failing, so an incomplete entry
                // still renders a full row.
                Text("${team.all?.played ?: 0}", modifier = Modifier.width(35.dp), color = Color.White, fontSize = 12.sp, textAlign = TextAlign.Center)
                Text("${team.all?.win ?: 0}", modifier = Modifier.width(30.dp), color = Color.White, fontSize = 12.sp, textAlign = TextAlign.Center)
                Text("${team.all?.draw ?: 0}", modifier = Modifier.width(30.dp), color = Color.White, fontSize = 12.sp, textAlign = TextAlign.Center)
                Text("${team.all?.lose ?: 0}", modifier = Modifier.width(30.dp), color = Color.White, fontSize = 12.sp, textAlign = TextAlign.Center)
                Text("${team.points ?: 0}", modifier = Modifier.width(40.dp), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            }
        }
    }
}
