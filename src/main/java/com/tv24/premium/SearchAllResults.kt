/*
 * Runs a search under the "all" scope for whatever searchText holds at call time, passing the id
 * lists, paging counter, result list and status flags unchanged to performSearch.
 */
package com.tv24.premium

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal suspend fun searchAllResults(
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
    // searchText is read once here, so edits made while this search runs do not change its query.
    performSearch(
        searchText.value,
        "all",
        moviesIds,
        seriesIds,
        channelsIds,
        apiService,
        page,
        searchResults,
        hasMoreResults,
        isLoading
    )
}
