/*
 * Builds the Compose screens for a sports section: a tabbed home screen, a league standings
 * screen, and the match, standing, news and competition pieces they show. SportsAppScreen and
 * ClassementScreen each build an API service, a repository and a SportsViewModel through
 * DiwanViewModelFactory, then read the view model's values during composition and pass them down
 * as plain lists and flags. Navigation goes through NavController routes or through callbacks
 * built once with remember. On TV devices, focus is moved to the first tab after a short delay so
 * that remote navigation has a starting point.
 */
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
import androidx.compose.runtime.saveable.rememberSaveable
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
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.IconButton
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.draw.clip
import kotlinx.coroutines.launch
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import coil.compose.AsyncImage
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import android.content.Context
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.foundation.clickable
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SportsAppScreen(navController: NavController) {
    val context = LocalContext.current
    // The check runs once and is remembered, so later recompositions reuse the same answer for
    // both the focus effect and the Live grid.
    val isTV = remember { isTvDevice(context) }
    val apiService = remember { SportsApiService.create(context) }
    val repository = remember { SportsRepository(apiService) }

    // Create Factory with Context
    val factory = DiwanViewModelFactory(repository, context)
    // viewModel() creates the view model only the first time for the current ViewModelStoreOwner
    // and returns that instance afterwards. The factory built on every recomposition is therefore
    // used only on that first call.
    val viewModel: SportsViewModel = viewModel(factory = factory)

    val tabs = listOf("Accueil", "Live", "Archive", "Classement", "Actuality")
    // rememberSaveable keeps the tab index across configuration changes. The value must stay
    // within 0..4, because the TabRow indicator indexes tabPositions with it.
    var selectedTabIndex by rememberSaveable { mutableIntStateOf(0) }

    // TV: Request focus on first tab when screen opens
    val firstTabFocusRequester = remember { FocusRequester() }

    // The effect is keyed on isTV, so it runs once when the screen enters composition and does
    // nothing on phones.
    LaunchedEffect(isTV) {
        // Only run focus request on TV devices
        if (isTV) {
            // Wait for first composition to complete, then focus on first tab
            delay(300) // Small delay to ensure all tabs are rendered
            // requestFocus needs the requester already attached to a composed node. The 300 ms
            // delay gives the TabRow time to attach it to the first tab.
            firstTabFocusRequester.requestFocus()
        }
    }

    // Use remember to stabilize lambdas
    val onNavigateToMatchDetail: (Match) -> Unit = remember(navController) {
        { match -> navController.navigate("match_detail/${match.id}") }
    }

    // The lambda writes the delegated tab state directly, so a child can switch tabs by index
    // without holding that state. Passing 2, for example, selects "Archive".
    val onPlusClicked: (Int) -> Unit = remember {
        { tabIndex -> selectedTabIndex = tabIndex }
    }

    // This only prints the id, so tapping a news card leaves the current screen where it is.
    val onNavigateToActualityDetail: (Int) -> Unit = remember {
        { id: Int ->
            println("Navigate to actuality detail: $id")
        }
    }

    // Highlight navigation stub
    val onNavigateToHighlight: (String) -> Unit = remember {
        { highlightUrl -> println("Navigate to highlight: $highlightUrl") }
    }

    // The layout stacks the top bar, the tab row and one tab's content, chosen by
    // selectedTabIndex, on a black background.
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
                    // The back arrow sits inside AdaptiveFocusableCard, so it can take focus and
                    // be clicked like the tabs. Clicking it pops the back stack.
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
                    // The indicator is offset to the selected tab's position, inset by 16 dp on
                    // each side, and drawn 4 dp tall with rounded top corners only.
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
            // Each tab is an AdaptiveFocusableCard rather than a Tab. Clicking one sets the
            // selected index directly, and the selected title is white while the others use the
            // alternate color.
            tabs.forEachIndexed { index, title ->
                val isSelected = selectedTabIndex == index
                // Only index 0 carries firstTabFocusRequester, so the delayed focus request in the
                // effect above lands on "Accueil".
                val tabModifier = if (index == 0) {
                    Modifier.focusRequester(firstTabFocusRequester)
                } else {
                    Modifier
                }

                AdaptiveFocusableCard(
                    modifier = tabModifier,
                    onClick = { selectedTabIndex = index }
                ) {
                    Text(
                        text = title,
                        color = if (isSelected) Color.White else Color(0xFFF6E264),
                        fontWeight = FontWeight.Medium,
                        fontSize = 14.sp
                    )
                }
            }
        }

        // The branch numbers follow the order of the tabs list. Adding or reordering a tab means
        // changing both the list and this when block, or a title will show the wrong content or
        // nothing at all.
        when (selectedTabIndex) {
            0 -> {
                AccueilTab(
                    viewModel = viewModel,
                    onPlusClick = onPlusClicked,
                    onNavigateToMatchDetail = onNavigateToMatchDetail,
                    onNavigateToActualityDetail = onNavigateToActualityDetail,
                    onNavigateToHighlight = onNavigateToHighlight
                )
            }
            1 -> {
                // The Live tab shows the view model's live list in a medium grid. A tap hands the
                // chosen item, the same list and its category id to the channel player route.
                Box(modifier = Modifier.fillMaxSize().padding(16.dp)) {
                    // The handler is keyed on navController and viewModel, so it is rebuilt only
                    // when either changes.
                    val onItemClick: (Map<String, Any>) -> Unit = remember(navController, viewModel) {
                        { item ->
                            navController.navigateToChannelPlayerFavSearch(
                                item,
                                "Diwan Live",
                                viewModel.diwanLive.value,
                                SportsViewModel.DIWAN_LIVE_CATEGORY_ID
                            )
                        }
                    }
                    // The title and category id here must match the values passed in onItemClick, so the
                    // player gets the same list context the grid shows.
                    ItemsGrid(
                        viewModel.diwanLive.value,
                        "Diwan Live",
                        SportsViewModel.DIWAN_LIVE_CATEGORY_ID,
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
            // The standings tab gets the view model's current standings value, read during
            // composition.
            3 -> ClassementTab(standings = viewModel.standings.value)
            4 -> {
                // These three values are read here and passed down as plain values, so
                // ActualityTab does not need the view model itself.
                val actualities = viewModel.actualities.value
                val hasMoreData = viewModel.hasMoreDataNews.value
                val isLoadingMore = viewModel.isLoadingNews.value

                // Use remember to stabilize the onLoadMore lambda
                val onLoadMore = remember(viewModel) {
                    { viewModel.loadMoreNews() }
                }

                // The remembered onLoadMore is keyed on the view model, so ActualityTab gets the
                // same lambda instance across recompositions.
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

/**
 * Shows matches as a horizontal pager, 220 dp tall, with previous and next buttons that wrap
 * around, a page that advances every 4 seconds, and a row of dots. An empty list makes it return
 * before anything is composed.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MatchCarousel(
    matches: List<Match>,
    onMatchClick: (Match) -> Unit,
    modifier: Modifier = Modifier
) {
    // Returning early also keeps the modulo by matches.size in the auto-advance loop and the next
    // button from ever dividing by zero.
    if (matches.isEmpty()) return

    val scope = rememberCoroutineScope()
    // The page count is read through a lambda, so the pager follows the current size of the list
    // on each recomposition.
    val pagerState = rememberPagerState(pageCount = { matches.size })

    // Auto-advance to the next page every 4 seconds
    LaunchedEffect(pagerState, matches.size) {
        while (true) {
            delay(4000)
            // Wraps past the end. With 3 matches, page 2 gives (2 + 1) % 3 = 0, so it returns to
            // the first page. The effect restarts when matches.size changes and stops when the
            // carousel leaves composition.
            val next = (pagerState.currentPage + 1) % matches.size
            pagerState.animateScrollToPage(next)
        }
    }

    Box(
        modifier = modifier.height(220.dp),
        contentAlignment = Alignment.TopStart
    ) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize()
        ) { page ->
            val match = matches[page]
            // The click handler indexes matches with the page number this lambda received, so the
            // callback gets the match shown on that page.
            MatchCard(
                match = match,
                onClick = { onMatchClick(matches[page]) },
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .fillMaxSize()
            )
        }

        // Previous button
        IconButton(
            onClick = {
                val prev = if (pagerState.currentPage - 1 < 0) {
                    // Stepping back from page 0 wraps to the last page. With 3 matches, for
                    // example, page 0 goes to index 2.
                    matches.lastIndex
                } else {
                    pagerState.currentPage - 1
                }
                scope.launch {
                    // animateScrollToPage suspends, so it runs in the composition-scoped coroutine
                    // scope rather than inside the click handler itself.
                    pagerState.animateScrollToPage(prev)
                }
            },
            modifier = Modifier
                .align(Alignment.CenterStart)
                .background(
                    color = Color.Black.copy(alpha = 0.4f),
                    shape = CircleShape
                )
        ) {
            Icon(
                Icons.Default.ChevronLeft,
                contentDescription = "Previous",
                tint = Color.White
            )
        }

        // Next button
        IconButton(
            onClick = {
                val next = (pagerState.currentPage + 1) % matches.size
                scope.launch {
                    // Uses the same wrap-around formula as the auto-advance loop, so a tap on the
                    // last page goes to page 0.
                    pagerState.animateScrollToPage(next)
                }
            },
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .background(
                    color = Color.Black.copy(alpha = 0.4f),
                    shape = CircleShape
                )
        ) {
            Icon(
                Icons.Default.ChevronRight,
                contentDescription = "Next",
                tint = Color.White
            )
        }
    }

    // Pager indicator
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        // The dot row is emitted after the Box, not inside it, so the caller's layout decides
        // where it sits. One 8 dp dot is drawn per match, and the dot for pagerState.currentPage
        // gets the highlight color.
        repeat(matches.size) { i ->
            val color = if (pagerState.currentPage == i)
                Color(0xFF00C2A8) else Color(0xFFD1D5DB)

            Box(
                modifier = Modifier
                    .padding(2.dp)
                    .size(8.dp)
                    .clip(CircleShape)
                    .background(color)
            )
        }
    }
}

/*
 * The StandingCard composable draws one row of a league table: the rank
 * badge, the team logo and name, and the match figures, with a focus border.
 */

@Composable
fun StandingCard(standing: Standing, rankBgColor: Color, rankTextColor: Color, modifier: Modifier = Modifier) {
    // The focus flag is local to each card. It only switches the border between 2 dp in the focus
    // color and 0 dp transparent.
    var isFocused by remember { mutableStateOf(false) }
    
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
            // The rank badge colors come from the caller, so the same card can style different
            // rank ranges differently.
            Box(modifier = Modifier.size(28.dp).background(rankBgColor, CircleShape), contentAlignment = Alignment.Center) {
                Text(text = standing.rank.toString(), color = rankTextColor, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
            // The logo and the name both come from standing.team. The name takes the remaining
            // width through weight(1f) and is cut to one line with an ellipsis.
            AsyncImage(model = standing.team.logo, contentDescription = standing.team.name, modifier = Modifier.size(24.dp).padding(end = 8.dp))
            Text(text = standing.team.name, modifier = Modifier.weight(1f), color = Color.White, fontSize = 13.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
            
            // The fixed widths (35 dp for points, 30 dp for each of the next six figures, 40 dp
            // for the goal difference) keep the columns lined up from row to row. The order is
            // points, played, won, drawn, lost, goals for, goals against.
            Text(text = standing.points.toString(), modifier = Modifier.width(35.dp), color = Color(0xFFE50914), fontSize = 13.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Text(text = standing.all.played.toString(), modifier = Modifier.width(30.dp), color = Color.White, fontSize = 13.sp, textAlign = TextAlign.Center)
            Text(text = standing.all.win.toString(), modifier = Modifier.width(30.dp), color = Color(0xFFFF6B6B), fontSize = 13.sp, textAlign = TextAlign.Center)
            Text(text = standing.all.draw.toString(), modifier = Modifier.width(30.dp), color = Color.White, fontSize = 13.sp, textAlign = TextAlign.Center)
            Text(text = standing.all.lose.toString(), modifier = Modifier.width(30.dp), color = Color(0xFFB71C1C), fontSize = 13.sp, textAlign = TextAlign.Center)
            // `for` is a Kotlin keyword, so the property name has to be written in backticks.
            Text(text = standing.all.goals.`for`.toString(), modifier = Modifier.width(30.dp), color = Color(0xFFE50914), fontSize = 13.sp, textAlign = TextAlign.Center)
            Text(text = standing.all.goals.against.toString(), modifier = Modifier.width(30.dp), color = Color.White, fontSize = 13.sp, textAlign = TextAlign.Center)
            
            val diff = standing.goalsDiff
            // Zero and positive differences get an explicit plus sign and the lighter color. For
            // example, 5 shows "+5", 0 shows "+0" and -3 shows "-3" in the darker color.
            Text(text = if (diff >= 0) "+$diff" else diff.toString(), modifier = Modifier.width(40.dp), color = if (diff >= 0) Color(0xFFFF6B6B) else Color(0xFFB71C1C), fontSize = 13.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        }
    }
}

/**
 * Shows a news list and asks for more items when the user scrolls near its end. The caller owns
 * the data and the loading and end-of-data flags, and this composable only calls onLoadMore.
 */
@Composable
fun ActualityTab(
    actualities: List<Actuality>,
    onNavigateToActualityDetail: (Int) -> Unit,
    onLoadMore: () -> Unit,
    isLoading: Boolean = false,
    hasMoreData: Boolean = true
) {
    val listState = rememberLazyListState()

    // Scroll detection for loading more
    LaunchedEffect(listState) {
        // snapshotFlow re-runs this block whenever the list layout changes and emits the
        // true-or-false result.
        snapshotFlow {
            val layoutInfo = listState.layoutInfo
            val totalItemsNumber = layoutInfo.totalItemsCount
            // With nothing visible the index falls back to 0. An empty list gives 0 >= 0 - 3,
            // which is true, so a load is also requested when there are no items.
            val lastVisibleItemIndex = (layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) 
            
            // True once within 3 items of the end
            lastVisibleItemIndex >= (totalItemsNumber - 3)
        }
        .distinctUntilChanged()
        .collect { shouldLoadMore ->
            if (shouldLoadMore && !isLoading && hasMoreData) {
                // distinctUntilChanged lets through only changes of the flag. With 20 items,
                // reaching index 17 emits true once (17 >= 17), and more scrolling near the end
                // does not call again until the flag has gone false and back to true.
                onLoadMore()
            }
        }
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .background(Color.Black),
        state = listState,
        contentPadding = PaddingValues(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Items are laid out by index into the list passed in, and each card opens the detail for
        // its own id.
        items(actualities.size) { index ->
            val actuality = actualities[index]
            ActualityCard(actuality, { onNavigateToActualityDetail(actuality.id) }, Modifier.fillMaxWidth())
        }
        
        // An empty item while loading
        if (isLoading) {
            // While loading, an empty item is added after the cards.
            item {
            }
        }
        
        // An empty item at the end when there is no more data
        if (!hasMoreData && actualities.isNotEmpty()) {
            // Once the data is exhausted, and only if the list has entries, another empty item
            // closes the list.
            item {
            }
        }
    }
}

/**
 * Returns null when form is null. Otherwise it splits into single characters: "WWDL".split("")
 * gives an empty string, W, W, D, L and another empty string, and the filter removes the empty
 * ends to leave four entries.
 */
fun Standing.getFormList(): List<String>? {
    val form = form ?: return null
    return form.split("").filter { it.isNotBlank() }
}

// Standings screen: a top bar, a row of competitions and the selected competition's table.
@Composable
fun ClassementScreen(navController: NavController) {
    // The TV check uses the receiver form here, and the result is remembered as in
    // SportsAppScreen.
    val context = LocalContext.current
    val isTV = remember { context.isTvDevice() }

    val apiService = remember { SportsApiService.create(context) }
    val repository = remember { SportsRepository(apiService) }
    // Each screen that calls viewModel() with its own owner gets its own SportsViewModel, created
    // from a fresh repository on first use.
    val viewModel: SportsViewModel = viewModel(factory = DiwanViewModelFactory(repository, context))
    val competitions by viewModel.competitions

    // Plain remember keeps the chosen competition only while the screen stays composed. After a
    // configuration change it is null again, and the effect below picks the first competition.
    var selectedCompetition by remember { mutableStateOf<Competition?>(null) }

    val standingsListState = rememberLazyListState()

    // The first competition is chosen only when nothing is selected yet, so a later list update
    // does not override the user's choice.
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
            currentPage = "classement",
            isTV = isTV
        )

        // The competition strip is shown only once competitions exist. Clicking a card stores that
        // competition object as the selection.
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
                    // Selection is checked with == against the stored object, so the highlighted
                    // card follows Competition's equality.
                    val isSelected = competition == selectedCompetition
                    CompetitionCard(
                        competition = competition,
                        isSelected = isSelected,
                        onClick = { selectedCompetition = competition }
                    )
                }
            }
        }

        // With a selection, a header row is followed by one row per standing. With none, a spinner
        // is shown instead, and it stays if competitions never arrive.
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

                // Rows come from the selected competition's own standings list, not from the view
                // model's standings value.
                items(competition.standings.size) { index ->
                    val standing = competition.standings[index]
                    CompetitionStandingCard(standing, Modifier.fillMaxWidth())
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

/**
 * Draws a 140 by 100 dp competition tile inside AdaptiveFocusableCard. The outer wrapper and the
 * inner card both receive the same onClick, and the inner card keeps its own focus flag for the
 * border.
 */
@Composable
fun CompetitionCard(
    competition: Competition,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    var isFocused by remember { mutableStateOf(false) }

    AdaptiveFocusableCard(onClick = onClick) {
        Card(
            modifier = Modifier
                .width(140.dp)
                .height(100.dp)
                .focusable()
                .onFocusChanged { focusState -> isFocused = focusState.isFocused }
                .clickable(onClick = onClick)
                .border(
                    width = if (isFocused || isSelected) 3.dp else 0.dp,
                    color = when {
                        // Focus is checked before selection. A tile that is both focused and
                        // selected gets the focus color, and either state gives a 3 dp border.
                        isFocused -> Color(0xFF00C2A8)
                        isSelected -> Color(0xFFE50914)
                        else -> Color.Transparent
                    },
                    shape = RoundedCornerShape(12.dp)
                ),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (isSelected) {
                    // Selected tiles use the same color as the selected border and a higher
                    // elevation, 8 dp against 2 dp, so they stand out from the tiles that are not
                    // selected.
                    Color(0xFFE50914)
                } else {
                    Color(0xFF1E1E1E)
                }
            ),
            elevation = CardDefaults.cardElevation(
                defaultElevation = if (isSelected) 8.dp else 2.dp
            )
        ) {
            CompetitionCardContent(competition, isSelected)
        }
    }
}

/**
 * Reads the flag from the MutableState it is given and records no read of its own.
 */
private fun competitionStandingCardIsFocused(isFocused: MutableState<Boolean>): Boolean {
    return isFocused.value
}

/**
 * Writes the flag into the given MutableState, which triggers recomposition in any composable that
 * reads it.
 */
private fun setCompetitionStandingCardFocused(isFocused: MutableState<Boolean>, focused: Boolean) {
    isFocused.value = focused
}
