package com.tv24.premium

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import kotlinx.coroutines.delay

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SportsAppScreen(navController: NavController) {
    val context = LocalContext.current
    // The device check runs once per composition lifetime. This keeps the LaunchedEffect key
    // stable, so the focus request fires at most once.
    val isTV = remember { isTvDevice(context) }
    // Remembered so that recomposition does not create a new service and repository each time.
    val apiService = remember { SportsApiService.create() }
    val repository = remember { SportsRepository(apiService) }

    // Create Factory with Context
    val factory = DiwanViewModelFactory(repository, context)
    // The ViewModel is created once per owner. The factory is rebuilt on every recomposition but
    // is only used on that first creation.
    val viewModel: SportsViewModel = viewModel(factory = factory)

    val tabs = listOf("Accueil", "Live", "Archive", "Classement", "Actuality")
    var selectedTabIndex by remember { mutableIntStateOf(0) }

    // TV: Request focus on first tab when screen opens
    val firstTabFocusRequester = remember { FocusRequester() }

    // Keyed on isTV, so the effect restarts only if that value changes, which the remember above
    // prevents.
    LaunchedEffect(isTV) {
        // Only run focus request on TV devices
        if (isTV) {
            // Wait for first composition to complete, then focus on first tab
            delay(300) // Small delay to ensure all tabs are rendered
            // requestFocus throws if the requester is not attached to a composed node. The delay
            // gives the TabRow time to attach it to tab 0, which is always composed.
            firstTabFocusRequester.requestFocus()
        }
    }

    // Use remember to stabilize lambdas
    val onNavigateToMatchDetail: (Match) -> Unit = remember(navController) {
        { match -> navController.navigate("match_detail/${match.id}") }
    }

    // No keys are needed because the lambda writes through the remembered state holder. That
    // holder stays the same object across recompositions.
    val onPlusClicked: (Int) -> Unit = remember {
        { tabIndex -> selectedTabIndex = tabIndex }
    }

    // This only logs the id and performs no navigation.
    val onNavigateToActualityDetail: (Int) -> Unit = remember {
        { id: Int ->
            println("Navigate to actuality detail: $id")
        }
    }

    // Highlight navigation stub
    val onNavigateToHighlight: (String) -> Unit = remember {
        { highlightUrl -> println("Navigate to highlight: $highlightUrl") }
    }

    Column(
        modifier = Modifier.fillMaxSize().background(Color.Black),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TopAppBar(
            title = {
                Text(text = "Diwan Sport", color = Color.White)
            },
            navigationIcon = {
                AdaptiveFocusableCard(
                    onClick = { navController.popBackStack() }
                ) {
                    Icon(
                        imageVector = Icons.Default.ArrowBack,
                        contentDescription = "Back",
                        tint = Color.White
                    )
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Color(0xFF1F2937),
                titleContentColor = Color.White
            )
        )

        // Diwan Sport Styled TabRow
        TabRow(
            selectedTabIndex = selectedTabIndex,
            containerColor = Color.Black,
            contentColor = Color(0xFF00C2A8),  // Diwan Sport green
            indicator = { tabPositions ->
                with(TabRowDefaults) {
                    // tabPositions has one entry per tab, so selectedTabIndex must stay within
                    // 0..4. onPlusClicked passes indices straight through, so callers must keep to
                    // that range.
                    Indicator(
                        modifier = Modifier
                            .tabIndicatorOffset(tabPositions[selectedTabIndex])
                            .padding(horizontal = 16.dp)
                            .height(4.dp)
                            .background(
                                color = Color(0xFF00C2A8),  // Diwan Sport green indicator
                                shape = RoundedCornerShape(
                                    topStart = 4.dp,
                                    topEnd = 4.dp,
                                    bottomStart = 0.dp,
                                    bottomEnd = 0.dp
                                )
                            ),
                        height = 4.dp,
                        color = Color(0xFF00C2A8)
                    )
                }
            },
            divider = { HorizontalDivider(color = Color.Red) }
        ) {
            tabs.forEachIndexed { index, title ->
                val isSelected = selectedTabIndex == index
                // Only the first tab carries the requester, so initial TV focus always lands on
                // "Accueil".
                val tabModifier = if (index == 0) {
                    Modifier.focusRequester(firstTabFocusRequester)
                } else {
                    Modifier
                }

                AdaptiveFocusableCard(
                    modifier = tabModifier,
                    onClick = { selectedTabIndex = index }
                ) {
                    // The selected tab shows white text and the others yellow. The green content
                    // color applies only where a child does not set its own color.
                    Text(
                        text = title,
                        color = if (isSelected) Color.White else Color(0xFFF6E264),
                        fontWeight = FontWeight.Medium,
                        fontSize = 14.sp
                    )
                }
            }
        }

        // The branch numbers must follow the order of the tabs list. Reordering one without the
        // other shows the wrong content under a tab.
        when (selectedTabIndex) {
            0 -> {
                AccueilTab(
                    viewModel = viewModel,
                    onPlusClicked = onPlusClicked,
                    onNavigateToMatchDetail = onNavigateToMatchDetail,
                    onNavigateToActualityDetail = onNavigateToActualityDetail,
                    onNavigateToHighlight = onNavigateToHighlight
                )
            }
            1 -> {
                Box(modifier = Modifier.fillMaxSize().padding(16.dp)) {
                    // Grid items must be HashMap instances, or the cast throws when an item is
                    // clicked. The handler is keyed on navController and viewModel, so it is
                    // rebuilt only when either changes.
                    val onItemClick: (Map<String, Any>) -> Unit = remember(navController, viewModel) {
                        { item ->
                            navController.navigateToChannelPlayerFavSearch(
                                item as HashMap<String, Any>,
                                "Diwan Live",
                                viewModel.diwanLive.value,
                                404
                            )
                        }
                    }
                    // The title and 404 here must match the values passed in onItemClick, so the
                    // player gets the same list context the grid shows.
                    ItemsGrid(
                        viewModel.diwanLive.value,
                        "Diwan Live",
                        404,
                        "channels",
                        isTV,
                        onItemClick,
                        GridSize.MEDIUM
                    )
                }
            }
            2 -> {
                MatchsTab(
                    viewModel = viewModel,
                    onNavigateToMatchDetail = onNavigateToMatchDetail
                )
            }
            3 -> ClassementTab(standings = viewModel.standings.value)
            4 -> {
                val actualities = viewModel.actualities.value
                val hasMoreData = viewModel.hasMoreDataNews.value
                val isLoadingMore = viewModel.isLoadingNews.value

                // Use remember to stabilize the onLoadMore lambda
                val onLoadMore = remember(viewModel) {
                    { viewModel.loadMoreNews() }
                }

                ActualityTab(
                    actualities = actualities,
                    onNavigateToActualityDetail = onNavigateToActualityDetail,
                    onLoadMore = onLoadMore,
                    isLoading = isLoadingMore,
                    hasMoreData = hasMoreData
                )
            }
        }
    }
}
