package com.tv24.premium

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// MatchsTab composable: the season and league filter dropdowns above the matches grid.
// The grid content is declared elsewhere:
// fun matchsTabGridContent(matches: List<Match>, isLoadingMatches: Boolean, onNavigateToMatchDetail: (Match) -> Unit, scope: LazyGridScope)
@Composable
fun MatchsTab(
    viewModel: SportsViewModel,
    onNavigateToMatchDetail: (Match) -> Unit
) {
    // Reading .value during composition subscribes this composable, so it recomposes whenever the
    // view model updates these states.
    val matches = viewModel.matches.value
    val isLoadingMatches = viewModel.isLoadingMatches.value
    val hasMoreMatches = viewModel.hasMoreMatches.value

    // États pour les filtres
    var selectedSeason by remember { mutableStateOf<String?>(null) }
    var selectedLeague by remember { mutableStateOf<String?>(null) }
    var showSeasonDropdown by remember { mutableStateOf(false) }
    var showLeagueDropdown by remember { mutableStateOf(false) }

    // États pour les listes disponibles
    val seasons = viewModel.seasons.value
    val leagues = viewModel.leagues.value
    
    // The grid state is remembered, so the grid is not scrolled back to the top when a filter
    // changes and new matches arrive.
    val gridState = rememberLazyGridState()
    
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Filtres (saison et ligue)
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.Black)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Both filters have weight 1f, so they split the width equally around the 12 dp gap.
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Filtre saison
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Opening one dropdown closes the other, so at most one list is shown at a
                    // time. Closing a dropdown leaves the other one as it is.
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
                            // When no season is chosen, this shows the same label as the "all
                            // seasons" entry.
                            Text(
                                text = selectedSeason ?: "Toutes les saisons",
                                color = Color.White,
                                fontSize = 14.sp
                            )
                        }
                    }
                }
                
                // Filtre ligue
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
            
            // Dropdown saisons - s'affiche sous le Row quand ouvert
            AnimatedVisibility(visible = showSeasonDropdown) {
                // The dropdown sits in the column flow, so it pushes the grid down instead of
                // covering it. The 250 dp cap keeps room for the grid, and longer lists scroll
                // inside the card.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp)
                        .heightIn(max = 250.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFF1F2937)),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                ) {
                    // The "all" entry is always the first item, before the fetched seasons.
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        item {
                            // Clearing the season still passes the current league, so only the
                            // season filter is dropped.
                            AdaptiveFocusableCard(
                                onClick = {
                                    selectedSeason = null
                                    // Filtrer par ligue seulement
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
                        // Items have no keys and are read by index from the list current at this
                        // composition.
                        items(seasons.size) { index ->
                            val season = seasons[index]
                            // The league passed is the current selection, or null when none is
                            // chosen, so picking a season keeps the league filter. Every tap
                            // triggers a fetch, even when the same season is picked again.
                            AdaptiveFocusableCard(
                                onClick = {
                                    selectedSeason = season
                                    // Filtrer par saison et ligue si sélectionnée
                                    if (selectedLeague != null) {
                                        // Filtrer par saison ET ligue
                                        viewModel.fetchMatchesBySeason(season, selectedLeague)
                                    } else {
                                        // Filtrer par saison seulement
                                        viewModel.fetchMatchesBySeason(season, null)
                                    }
                                    showSeasonDropdown = false
                                },
                                modifier = Modifier.fillMaxWidth(),
                                scale = 1.0f
                            ) {
                                // Only the entry equal to selectedSeason is highlighted, and the
                                // "all" entry never is, so nothing is highlighted while no season
                                // is chosen.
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

            // Dropdown ligues - s'affiche sous le Row quand ouvert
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
                            // Clearing the league still passes the current season, so only the
                            // league filter is dropped.
                            AdaptiveFocusableCard(
                                onClick = {
                                    selectedLeague = null
                                    // Filtrer par saison seulement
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
                            // This mirrors the season list: the season passed is the current
                            // selection, or null when none is chosen, so the season filter is
                            // kept.
                            AdaptiveFocusableCard(
                                onClick = {
                                    selectedLeague = league
                                    // Filtrer par ligue et saison si sélectionnée
                                    if (selectedSeason != null) {
                                        // Filtrer par saison ET ligue
                                        viewModel.fetchMatchesBySeason(selectedSeason, league)
                                    } else {
                                        // Filtrer par ligue seulement
                                        viewModel.fetchMatchesBySeason(null, league)
                                    }
                                    showLeagueDropdown = false
                                },
                                modifier = Modifier.fillMaxWidth(),
                                scale = 1.0f
                            ) {
                                // Only the entry equal to selectedLeague is highlighted, and
                                // nothing is highlighted while no league is chosen.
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
        
        // Grille de matchs
        val gridContent = remember<LazyGridScope.() -> Unit>(matches, isLoadingMatches, onNavigateToMatchDetail) {
            {
                // The lambda is remembered with matches, isLoadingMatches and
                // onNavigateToMatchDetail as keys, so it is rebuilt only when one of these
                // changes. Any new value passed to matchsTabGridContent must also be added as a
                // key, or the grid will keep showing the old captured value.
                matchsTabGridContent(matches, isLoadingMatches, onNavigateToMatchDetail, this)
            }
        }

        // The grid always has three columns, whatever the screen width.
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
