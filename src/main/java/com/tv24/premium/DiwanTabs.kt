/*
 * Renders the sports tabs of a TV-style Compose screen: a home layout, a filterable and paged
 * matches grid, a standings table and a single competition standing row. Data comes from
 * SportsViewModel, and navigation goes back out through the callbacks each tab receives. In
 * MatchsTab the season and league choices live in saved composable state and are passed to
 * fetchMatchesBySeason. A snapshotFlow on the grid state calls loadMoreMatches when the user
 * scrolls near the end of the grid. Most rows and buttons are focusable, and they show focus with
 * a colour or border change so they can be driven by a D-pad.
 */
package com.tv24.premium

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import android.view.KeyEvent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.text.style.TextOverflow
import coil.compose.AsyncImage

// Home tab: featured match carousel and latest actualities on the left, standings on the right.
@Composable
fun AccueilTab(
    viewModel: SportsViewModel,
    onPlusClick: (Int) -> Unit,
    onNavigateToMatchDetail: (Match) -> Unit,
    onNavigateToActualityDetail: (Int) -> Unit,
    onNavigateToHighlight: (String) -> Unit
) {
    // Scrolls the outer Row, so both columns scroll together as one block rather than each on its
    // own.
    val scrollState = rememberScrollState()

    Row(modifier = Modifier.fillMaxSize()
        .padding(16.dp)
        .verticalScroll(scrollState))
    {
        // Weights of 1.8 and 1.2 split the Row width in the ratio 1.8 to 1.2 of the 3.0 total, so
        // the left column gets 60% and the right gets 40%, less the right column's 16 dp start
        // padding.
        Column(modifier = Modifier.weight(1.8f),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(24.dp))
        {
            Row(verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp))
            {
                Icon(
                    imageVector = Icons.Default.Star,
                    contentDescription = "À la une",
                    tint = Color(0xFF00C2A8)
                )
                Text(text = "À la une", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            }
            // The carousel is skipped entirely while there are no matches; otherwise take(5)
            // passes the first five, or all of them when fewer are held.
            if(viewModel.matches.value.isNotEmpty())
                MatchCarousel(viewModel.matches.value.take(5),onNavigateToMatchDetail)

            Column(
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Icon(
                            painter = painterResource(id = R.drawable.news_icon),
                            contentDescription = "Actualités icon",
                            modifier = Modifier.size(20.dp),
                            tint = Color.White
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = "Dernières actualités",
                            color = Color.White,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    // The card and the TextButton inside it both call onPlusClick(4), so a click
                    // or D-pad activation on either one reaches the same handler; the receiver
                    // decides what the 4 means.
                    AdaptiveFocusableCard(onClick = { onPlusClick(4) }) {
                        TextButton(onClick = { onPlusClick(4) }) {
                            Icon(
                                imageVector = Icons.Default.Add,
                                contentDescription = "More Actualités",
                                tint = Color.White
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                            Text(text = "Plus", color = Color.White, fontSize = 16.sp)
                        }
                    }
                }
                Column(verticalArrangement = Arrangement.spacedBy(12.dp))
                {
                    // One ActualityCard is drawn per recent actuality inside a plain Column, so
                    // every item is composed at once, and the navigation callback receives only
                    // the actuality's id.
                    viewModel.recentActualities.forEach { actuality ->

                        ActualityCard(
                            actuality = actuality,
                            onClick = { onNavigateToActualityDetail(actuality.id) },
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }
            }
        }
        // The start padding sits inside the weighted width, so the standings card is 16 dp
        // narrower than its 40% share.
        Column(modifier = Modifier
            .weight(1.2f)
            .padding(start = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start)
        {
            Card(
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(Color(0xFF1F2937))
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.classement_icon),
                            contentDescription = "Classement Icon",
                            modifier = Modifier.width(40.dp)
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = "Classement",
                            color = Color.White,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Each entry in topStandings becomes one StandingItem, in the order the
                        // view model gives; an empty list leaves only the header and the Plus
                        // button.
                        viewModel.topStandings.forEach { entry ->
                            StandingItem(entry)
                        }
                    }

                    // Same pattern as the actualities button, but it passes 3, so the handler can
                    // tell which Plus was pressed.
                    AdaptiveFocusableCard(onClick = { onPlusClick(3) }) {
                        TextButton(onClick = { onPlusClick(3) }) {
                            Icon(
                                imageVector = Icons.Default.Add,
                                contentDescription = "More classements",
                                tint = Color.White
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                            Text(text = "Plus", color = Color.White, fontSize = 16.sp)
                        }
                    }
                }
            }
        }
    }
}

// MatchsTab composable: the season and league filter dropdowns above the matches grid.
// The grid content is matchsTabItems, below.
@Composable
fun MatchsTab(
    viewModel: SportsViewModel,
    onNavigateToMatchDetail: (Match) -> Unit
) {
    // These values are read once per composition and then used both to draw the filters and as
    // keys for the remembered grid content below.
    val matches = viewModel.matches.value
    val isLoadingMatches = viewModel.isLoadingMatches.value
    val hasMoreMatches = viewModel.hasMoreMatches.value

    // Filter states
    var selectedSeason by rememberSaveable { mutableStateOf<String?>(null) }
    var selectedLeague by rememberSaveable { mutableStateOf<String?>(null) }
    // The dropdown flags use remember and not rememberSaveable, so after a configuration change
    // both dropdowns come back closed while the chosen season and league are kept.
    var showSeasonDropdown by remember { mutableStateOf(false) }
    var showLeagueDropdown by remember { mutableStateOf(false) }

    // The seasons and leagues to choose from
    val seasons = viewModel.seasons.value
    val leagues = viewModel.leagues.value
    
    // The same state object is passed to the LazyVerticalGrid and read by the effect below, so the
    // near-end check sees the grid's real scroll position.
    val gridState = rememberLazyGridState()

    // Near the end of the grid the next page is asked for, once per number of matches held, so a
    // page that failed is not asked for again until the list changes.
    LaunchedEffect(gridState) {
        // snapshotFlow re-runs this block whenever the layout info it reads changes, such as on a
        // scroll or when items are added, and emits the result each time.
        snapshotFlow {
            val layout = gridState.layoutInfo
            // Example: with 30 items laid out and last visible index 27, the check is 27 >= 30 -
            // 3, which is true. With an empty grid, the fallback 0 is tested against -3, which is
            // also true, so a load is asked for at once.
            val nearEnd = (layout.visibleItemsInfo.lastOrNull()?.index ?: 0) >= layout.totalItemsCount - 3
            // Near the end, the block emits the current match count, and otherwise -1. Repeated
            // layout changes at the same count give equal values, which distinctUntilChanged
            // drops, while a new count after a page arrives lets the next request through.
            if (nearEnd) viewModel.matches.value.size else -1
        }
            .distinctUntilChanged()
            .collect { if (it >= 0) viewModel.loadMoreMatches() }
    }
    
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Filters (season and league)
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.Black)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Season filter
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Opening one dropdown closes the other, and both flags are changed only by
                    // these two toggles and by the item clicks that set them false, so at most one
                    // list is open at a time.
                    AdaptiveFocusableCard(
                        onClick = { 
                            showSeasonDropdown = !showSeasonDropdown
                            if (showSeasonDropdown) showLeagueDropdown = false
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(50.dp)
                    ) {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(Color(0xFF1F2937), RoundedCornerShape(8.dp))
                                .padding(12.dp),
                            contentAlignment = Alignment.CenterStart
                        ) {
                            // A null selection shows the "all seasons" label; the same holds for
                            // the league box with its own label.
                            Text(
                                text = selectedSeason ?: "Toutes les saisons",
                                color = Color.White,
                                fontSize = 14.sp
                            )
                        }
                    }
                }
                
                // League filter
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.TopStart
                ) {
                    AdaptiveFocusableCard(
                        onClick = { 
                            showLeagueDropdown = !showLeagueDropdown
                            if (showLeagueDropdown) showSeasonDropdown = false
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(50.dp)
                    ) {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(Color(0xFF1F2937), RoundedCornerShape(8.dp))
                                .padding(12.dp),
                            contentAlignment = Alignment.CenterStart
                        ) {
                            Text(
                                text = selectedLeague ?: "Toutes les ligues",
                                color = Color.White,
                                fontSize = 14.sp
                            )
                        }
                    }
                }
            }
            
            // Season dropdown, shown under the Row when open
            AnimatedVisibility(visible = showSeasonDropdown) {
                // The height cap of 250 dp makes a long season list scroll inside its LazyColumn.
                // Because the card sits in the Column, opening it pushes the grid down instead of
                // overlaying it.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp)
                        .heightIn(max = 250.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFF1F2937)),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                ) {
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        item {
                            // Clearing the season keeps the current league filter, and the
                            // dropdown is closed after the fetch is started.
                            AdaptiveFocusableCard(
                                onClick = {
                                    selectedSeason = null
                                    // Filter by league only
                                    viewModel.fetchMatchesBySeason(null, selectedLeague)
                                    showSeasonDropdown = false
                                },
                                modifier = Modifier.fillMaxWidth(),
                                scale = 1.0f
                            ) {
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .background(Color(0xFF2A2A2A))
                                        .padding(12.dp)
                                ) {
                                    Text(
                                        text = "Toutes les saisons",
                                        color = Color.White,
                                        fontSize = 14.sp
                                    )
                                }
                            }
                        }
                        // Items are built by index from the seasons list read at the top of this
                        // composition.
                        items(seasons.size) { index ->
                            val season = seasons[index]
                            // Both branches pass the league currently selected, whether it is null
                            // or set, so the call always pairs the new season with the existing
                            // league filter.
                            AdaptiveFocusableCard(
                                onClick = {
                                    selectedSeason = season
                                    // Filter by season, and by league if one is selected
                                    if (selectedLeague != null) {
                                        // Filter by season and league
                                        viewModel.fetchMatchesBySeason(season, selectedLeague)
                                    } else {
                                        // Filter by season only
                                        viewModel.fetchMatchesBySeason(season, null)
                                    }
                                    showSeasonDropdown = false
                                },
                                modifier = Modifier.fillMaxWidth(),
                                scale = 1.0f
                            ) {
                                // Only the row whose value equals the selected season gets the
                                // blue background; the "all" row above never does.
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .background(
                                            if (selectedSeason == season) Color(0xFF0D47A1) else Color(0xFF2A2A2A)
                                        )
                                        .padding(12.dp)
                                ) {
                                    Text(
                                        text = season,
                                        color = Color.White,
                                        fontSize = 14.sp
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // League dropdown, shown under the Row when open
            AnimatedVisibility(visible = showLeagueDropdown) {
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp)
                        .heightIn(max = 250.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFF1F2937)),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                ) {
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        item {
                            // Clearing the league keeps the current season filter, mirroring the
                            // "all seasons" row.
                            AdaptiveFocusableCard(
                                onClick = {
                                    selectedLeague = null
                                    // Filter by season only
                                    viewModel.fetchMatchesBySeason(selectedSeason, null)
                                    showLeagueDropdown = false
                                },
                                modifier = Modifier.fillMaxWidth(),
                                scale = 1.0f
                            ) {
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .background(Color(0xFF2A2A2A))
                                        .padding(12.dp)
                                ) {
                                    Text(
                                        text = "Toutes les ligues",
                                        color = Color.White,
                                        fontSize = 14.sp
                                    )
                                }
                            }
                        }
                        items(leagues.size) { index ->
                            val league = leagues[index]
                            // As with seasons, the new league is always combined with whatever
                            // season is selected, including none.
                            AdaptiveFocusableCard(
                                onClick = {
                                    selectedLeague = league
                                    // Filter by league, and by season if one is selected
                                    if (selectedSeason != null) {
                                        // Filter by season and league
                                        viewModel.fetchMatchesBySeason(selectedSeason, league)
                                    } else {
                                        // Filter by league only
                                        viewModel.fetchMatchesBySeason(null, league)
                                    }
                                    showLeagueDropdown = false
                                },
                                modifier = Modifier.fillMaxWidth(),
                                scale = 1.0f
                            ) {
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .background(
                                            if (selectedLeague == league) Color(0xFF0D47A1) else Color(0xFF2A2A2A)
                                        )
                                        .padding(12.dp)
                                ) {
                                    Text(
                                        text = league,
                                        color = Color.White,
                                        fontSize = 14.sp
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // Matches grid
        val gridContent = remember<LazyGridScope.() -> Unit>(matches, isLoadingMatches, onNavigateToMatchDetail) {
            {
                // The lambda is remembered with matches, isLoadingMatches and
                // onNavigateToMatchDetail as keys, so it is rebuilt only when one of these
                // changes. Any new value passed to matchsTabItems must also be added as a
                // key, or the grid will keep showing the old captured value.
                matchsTabItems(matches, isLoadingMatches, onNavigateToMatchDetail)
            }
        }

        // The grid uses three fixed columns and draws the remembered gridContent, which is rebuilt
        // only when its keys change.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.fillMaxSize(),
            state = gridState,
            contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            content = gridContent
        )
    }
}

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
    // Items are addressed by position with no stable keys, so a fresh list after a filter change
    // simply replaces the cells in order.
    items(matches.size) { index ->
        val match = matches[index]
        MatchCard(
            match = match,
            modifier = Modifier,
            onClick = { onNavigateToMatchDetail(match) }
        )
    }
    
    // The spinner is a single grid item, so it takes one cell of the three columns, not a full
    // row. While it shows, it also adds one to totalItemsCount, which the near-end check uses.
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
 * Draws a 40 dp dropdown row that can be activated by touch or D-pad, with a cyan ring while it
 * holds focus.
 */
@Composable
fun DropdownItem(text: String, onClick: () -> Unit) {
    var isFocused by remember { mutableStateOf(false) }
    // The outer background is painted first and the 2 dp padding comes before the inner dark
    // background, so only a 2 dp ring of the outer colour shows; it is cyan when focused and
    // transparent otherwise.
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
                    // Only a key-up of DPAD_CENTER runs onClick, and returning true consumes that
                    // event; every other key returns false and passes on.
                    onClick(); true
                } else false
            },
        contentAlignment = Alignment.CenterStart
    ) {
        Text(text = text, color = Color.White, fontSize = 14.sp, modifier = Modifier.padding(horizontal = 12.dp))
    }
}

/**
 * Lists the full standings as a table, with a header row followed by one focusable row per
 * Standing; the opt-in is needed for GlideImage.
 */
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
        // The header column widths (30, weight 1, 35, 30, 30, 30, 40 dp) match the data row widths
        // below, so a change to one column must be made in both places or the columns will stop
        // lining up.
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
            val standing = standings[index]
            // Focus state is remembered per item slot and is used only to pick the row background.
            var isRowFocused by remember { mutableStateOf(false) }
            // The background is the focused blue when the row has focus, and otherwise alternates
            // by index parity, dark on even and lighter on odd. DPAD_CENTER key-up is consumed
            // without any further action, and the click handler is empty.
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
                // The rank shown is the list position plus one, not a value taken from the
                // Standing, so the list order decides the numbering.
                Text("${index + 1}", modifier = Modifier.width(30.dp), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                    // Glide loads the team logo from standing.team.logo, with no content
                    // description, beside the team name.
                    GlideImage(
                    model = standing.team.logo,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp).padding(end = 8.dp),
                    contentScale = ContentScale.Fit
                )
                    Text(standing.team.name, color = Color.White, fontSize = 12.sp)
                }
                // Played, wins, draws, losses and points come from standing.all and
                // standing.points and are formatted by string templates.
                Text("${standing.all.played}", modifier = Modifier.width(35.dp), color = Color.White, fontSize = 12.sp, textAlign = TextAlign.Center)
                Text("${standing.all.win}", modifier = Modifier.width(30.dp), color = Color.White, fontSize = 12.sp, textAlign = TextAlign.Center)
                Text("${standing.all.draw}", modifier = Modifier.width(30.dp), color = Color.White, fontSize = 12.sp, textAlign = TextAlign.Center)
                Text("${standing.all.lose}", modifier = Modifier.width(30.dp), color = Color.White, fontSize = 12.sp, textAlign = TextAlign.Center)
                Text("${standing.points}", modifier = Modifier.width(40.dp), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            }
        }
    }
}

/**
 * Draws one competition table row: a rank badge, the team logo and name, then points, played
 * games, wins, draws, losses, goals for, goals against and goal difference. It is focusable, and
 * it shows focus with a red border.
 */
@Composable
fun CompetitionStandingCard(standing: CompetitionStanding, modifier: Modifier = Modifier) {
    var isFocused by remember { mutableStateOf(false) }
    val pos = standing.position.toIntOrNull() ?: 0
    val rankBgColor = Color(0xFF1A1F2E)
    val rankTextColor = Color.White

    // The border is 0 dp and transparent when unfocused and 2 dp red when focused, drawn with the
    // same 8 dp corner shape as the card so the outline follows its edge.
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
                // The position text is shown exactly as given, with no parsing.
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
            
            // The name takes the remaining width and is cut to one line with an ellipsis, so long
            // names do not push the stat columns out of place or make the row taller.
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
            // Unlike ClassementTab, points come before played games here. Played games is
            // converted with toString, while the other stat fields are passed in directly as text.
            Text(text = standing.playedGames.toString(), modifier = Modifier.width(30.dp), color = Color.White, fontSize = 13.sp, textAlign = TextAlign.Center)
            Text(text = standing.won, modifier = Modifier.width(30.dp), color = Color(0xFFFF6B6B), fontSize = 13.sp, textAlign = TextAlign.Center)
            Text(text = standing.draw, modifier = Modifier.width(30.dp), color = Color.White, fontSize = 13.sp, textAlign = TextAlign.Center)
            Text(text = standing.lost, modifier = Modifier.width(30.dp), color = Color(0xFFB71C1C), fontSize = 13.sp, textAlign = TextAlign.Center)
            Text(text = standing.goalsFor, modifier = Modifier.width(30.dp), color = Color(0xFFE50914), fontSize = 13.sp, textAlign = TextAlign.Center)
            Text(text = standing.goalsAgainst, modifier = Modifier.width(30.dp), color = Color.White, fontSize = 13.sp, textAlign = TextAlign.Center)
            // Zero and positive differences get a plus sign: 3 gives "+3", 0 gives "+0", and -2
            // keeps its own minus as "-2".
            val diffStr = if (standing.goalDifference >= 0) "+${standing.goalDifference}" else "${standing.goalDifference}"
            // The colour follows the same zero-inclusive test as the sign, so "+0" is drawn in the
            // lighter red and negative differences in the dark red.
            Text(text = diffStr, modifier = Modifier.width(40.dp), color = if (standing.goalDifference >= 0) Color(0xFFFF6B6B) else Color(0xFFB71C1C), fontSize = 13.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold, textAlign = TextAlign.Center)
        }
    }
}
