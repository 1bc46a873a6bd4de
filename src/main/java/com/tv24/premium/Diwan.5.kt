package com.tv24.premium

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController

// Standings screen: a top bar, a row of competitions and the selected competition's table.
@Composable
fun ClassementScreen(navController: NavController) {
    val context = LocalContext.current
    val isTV = remember { context.isTvDevice() }

    // Remembered so the service and repository are built once, not on every recomposition.
    val apiService = remember { SportsApiService.create() }
    val repository = remember { SportsRepository(apiService) }
    // viewModel() uses the factory only when it first creates the model for this owner. Later
    // recompositions get the same instance back.
    val viewModel: SportsViewModel = viewModel(factory = DiwanViewModelFactory(repository, context))
    val competitions by viewModel.competitions

    var selectedCompetition by remember { mutableStateOf<Competition?>(null) }

    // One scroll state serves every competition, so switching tables keeps the current offset
    // instead of returning to the top.
    val standingsListState = rememberLazyListState()

    // Keyed on competitions, so this reruns whenever the list changes. It picks the first entry
    // only while nothing is selected, so a user's choice survives a reload.
    LaunchedEffect(competitions) {
        if (competitions.isNotEmpty() && selectedCompetition == null) {
            selectedCompetition = competitions.first()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TopNavigationBar(
            navController = navController,
            currentRoute = "classement",
            isTV = isTV,
            showCompetitionFilter = true
        )

        if (competitions.isNotEmpty()) {
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 16.dp),
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                items(competitions.size) { index ->
                    val competition = competitions[index]
                    // Selection is matched with ==, so after a reload an entry is highlighted only
                    // if it equals the held Competition.
                    val isSelected = competition == selectedCompetition
                    ClassementRowItem(
                        competition = competition,
                        isSelected = isSelected,
                        onCompetitionClick = { selectedCompetition = competition }
                    )
                }
            }
        }

        selectedCompetition?.let { competition ->
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp)
                    .background(Color(0xFF1E1E1E)),
                state = standingsListState,
                contentPadding = PaddingValues(8.dp),
                verticalArrangement = Arrangement.spacedBy(1.dp)
            ) {
                item {
                    ClassementTableHeader()
                }

                // The header is a separate item, so index counts from 0 over standings alone.
                items(competition.standings.size) { index ->
                    val team = competition.standings[index]
                    ClassementStandingItem(team, index)
                }
            }
        } ?: run {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(48.dp),
                    color = Color(0xFFE50914)
                )
            }
        }
    }
}
