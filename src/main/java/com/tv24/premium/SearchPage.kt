/*
 * Builds the search page and the suspend function that runs a query and refills the shared result
 * list. The page owns all search state: text, tab, page number, results, the loading and
 * more-results flags, and the pending job. It passes these state holders down to the search bar,
 * the tab cards and the voice callback, which write into them, while the grid only reads them. The
 * voice callback and the tab cards cancel the job in debounceJob before launching their own, so
 * each starts a search only after dropping the one before. On entry, and on coming back from a
 * result, performSearch runs once with the saved text and tab.
 */
package com.tv24.premium

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.tv24.premium.utils.VoiceInputHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Each pair holds the key used by the search code and the label shown on the tab. The key is also
 * what goes into selectedTab.
 */
private val searchTabs = listOf("all" to "All", "movies" to "Movies", "series" to "Series", "channels" to "Channels")

/**
 * The search page: a field searched 500 ms after typing stops (or by voice), tabs for all,
 * movies, series and channels, and the results grid.
 */
@Composable
fun SearchPage(navController: NavHostController) {
    val context = LocalContext.current
    val isTV = remember { isTvDevice(context) }
    val apiService = remember { ApiService(context) }
    // The three id lists come back in the order movies, series, channels. Every search call below
    // takes them in that order, so swapping them would search the wrong categories.
    val (moviesIds, seriesIds, channelsIds) = rememberCategoryIds()
    val coroutineScope = rememberCoroutineScope()
    // The text and tab outlive a visit to a result, whose search runs again on the way back.
    val searchText = rememberSaveable { mutableStateOf("") }
    val selectedTab = rememberSaveable { mutableStateOf("all") }
    // The page number, results and flags use plain remember, unlike the text and tab. They start
    // fresh when the page is rebuilt and are refilled by the LaunchedEffect below.
    val page = remember { mutableIntStateOf(1) }
    val searchResults = remember { mutableStateListOf<Map<String, Any>>() }
    val hasMoreResults = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(false) }
    // Holds the one pending search job. Each voice or tab search cancels it before storing its
    // own.
    val debounceJob = remember { mutableStateOf<Job?>(null) }
    val focusRequester = remember { FocusRequester() }
    val voiceFocusRequester = remember { FocusRequester() }
    val voiceInputHelper = remember {
        // A voice result replaces the typed text and searches at once, with no wait.
        // searchVoiceInput also gets the selected tab, so the result stays within that tab.
        VoiceInputHelper(context) { heard ->
            searchText.value = heard
            debounceJob.value?.cancel()
            debounceJob.value = coroutineScope.launch {
                searchVoiceInput(heard, moviesIds, seriesIds, channelsIds, apiService, page, searchResults, hasMoreResults, isLoading, selectedTab)
            }
        }
    }
    // The helper is remembered once, so this effect is set up once per visit.
    // VoiceInputHelperDisposable supplies the clean-up that runs when the page leaves composition.
    DisposableEffect(voiceInputHelper) { VoiceInputHelperDisposable(voiceInputHelper) }
    // Keyed on Unit, so this runs once each time the page enters composition. With an empty saved
    // text it only resets the page number and flags and clears the results.
    LaunchedEffect(Unit) {
        performSearch(searchText.value, selectedTab.value, moviesIds, seriesIds, channelsIds, apiService, page, searchResults, hasMoreResults, isLoading)
    }
    // If the microphone permission is refused nothing happens; listening starts only when it is
    // granted.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) voiceInputHelper.startListening()
    }

    Column(modifier = Modifier.fillMaxSize().background(BackgroundDark)) {
        TopNavigationBar(navController = navController, currentPage = "search", isTV = isTV)
        Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
            SearchBarField(
                voiceInputHelper, searchText, isTV, focusRequester, LocalSoftwareKeyboardController.current, coroutineScope,
                moviesIds, seriesIds, channelsIds, apiService, debounceJob, page, searchResults, hasMoreResults, isLoading,
                selectedTab, voiceFocusRequester, permissionLauncher
            )
        }
        Row(modifier = Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            searchTabs.forEach { (tab, label) ->
                val selected = selectedTab.value == tab
                // The tab is set before the search is launched, so the highlight moves at once
                // while the results follow.
                AdaptiveFocusableCard(onClick = {
                    selectedTab.value = tab
                    debounceJob.value?.cancel()
                    debounceJob.value = coroutineScope.launch {
                        // Any key other than the three named falls back to searching all. The four
                        // functions take the same arguments, including the searchText state itself
                        // rather than its string, so they read the text as it is when they run.
                        val search = when (tab) {
                            "movies" -> ::searchMoviesResults
                            "series" -> ::searchSeriesResults
                            "channels" -> ::searchChannels
                            else -> ::searchAllResults
                        }
                        search(searchText, moviesIds, seriesIds, channelsIds, apiService, page, searchResults, hasMoreResults, isLoading)
                    }
                }, isTV = isTV) {
                    Text(
                        text = label,
                        color = TextWhite,
                        fontSize = 14.sp,
                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                        modifier = Modifier.background(if (selected) TabSelectedBg else TabUnselectedBg).padding(horizontal = 16.dp, vertical = 8.dp)
                    )
                }
            }
        }
        Box(modifier = Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.TopCenter) {
            // The first true case wins. The spinner shows while loading, even when old results
            // exist. The message shows only when there are no results and the text is not blank.
            // Otherwise the grid shows, which is empty when the text is blank.
            when {
                isLoading.value -> CircularProgressIndicator(color = AccentRed)
                searchResults.isEmpty() && searchText.value.isNotBlank() -> Text("No results found", color = TextGray)
                else -> LazyVerticalGrid(
                    columns = GridCells.Fixed(if (isTV) 6 else 3),
                    contentPadding = PaddingValues(bottom = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Items are placed by index, and SearchResultItem reads the map at that index
                    // from the shared list. The list must not shrink while the grid is reading it.
                    items(searchResults.size) { index ->
                        SearchResultItem(index, searchResults, selectedTab, navController, isTV, searchText)
                    }
                }
            }
        }
    }
}

/**
 * Searches [tab] ("all", "movies", "series" or "channels") for [text] among the ids the account
 * may see, replacing [searchResults]; a blank text clears them.
 */
suspend fun performSearch(
    text: String,
    tab: String,
    moviesIds: List<Int>,
    seriesIds: List<Int>,
    channelsIds: List<Int>,
    apiService: ApiService,
    page: MutableIntState,
    searchResults: SnapshotStateList<Map<String, Any>>,
    hasMoreResults: MutableState<Boolean>,
    isLoading: MutableState<Boolean>
) {
    // The reset happens before the blank check, so even a blank search leaves page 1 and
    // hasMoreResults false.
    page.intValue = 1
    hasMoreResults.value = false
    // Blank text, whether empty or only spaces, clears the results without calling the API and
    // without setting isLoading.
    if (text.isBlank()) {
        searchResults.clear()
        return
    }
    isLoading.value = true
    try {
        // The text is trimmed, so "  batman " is sent as "batman". The tab key is passed
        // unchanged.
        val found = apiService.search(text.trim(), tab, moviesIds, seriesIds, channelsIds)
        // The old results stay in the list until the new ones arrive. If the search throws, this
        // line is never reached and the previous results remain.
        searchResults.clear()
        // Entries whose value is null are dropped so each map fits Map<String, Any>. For example,
        // name "X" with a null logo becomes a map holding only name "X".
        searchResults.addAll(found.map { item -> item.filterValues { it != null }.mapValues { it.value!! } })
    } finally {
        // Loading is switched off even when the search throws. The exception still reaches the
        // coroutine that called this function.
        isLoading.value = false
    }
}
