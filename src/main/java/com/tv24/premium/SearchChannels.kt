/*
 * Runs a search on the channels tab using the current search field text. It passes every id list
 * and the shared page, results, more-results and loading states straight to performSearch, so the
 * caller's state is the state that call works on.
 */
package com.tv24.premium

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

suspend fun searchChannels(
    searchText: MutableState<String>,
    moviesIds: List<Int>,
    seriesIds: List<Int>,
    channelsIds: List<Int>,
    apiService: ApiService,
    page: MutableIntState,
    searchResults: SnapshotStateList<Map<String, Any>>,
    hasMoreResults: MutableState<Boolean>,
    isLoading: MutableState<Boolean>
) {
    // The tab is fixed to "channels" whatever tab is selected, and searchText.value is read once
    // here, so edits made while this suspends do not change the query.
    performSearch(
        text = searchText.value,
        tab = "channels",
        moviesIds = moviesIds,
        seriesIds = seriesIds,
        channelsIds = channelsIds,
        apiService = apiService,
        page = page,
        searchResults = searchResults,
        hasMoreResults = hasMoreResults,
        isLoading = isLoading
    )
}
