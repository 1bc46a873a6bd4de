/*
 * Searches with text from speech recognition in whichever tab is selected. It forwards the id
 * lists and the shared page, results, more-results and loading states to performSearch.
 */
package com.tv24.premium

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

suspend fun searchVoiceInput(
    recognizedText: String,
    moviesIds: List<Int>,
    seriesIds: List<Int>,
    channelsIds: List<Int>,
    apiService: ApiService,
    page: MutableIntState,
    searchResults: SnapshotStateList<Map<String, Any>>,
    hasMoreResults: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    selectedTab: MutableState<String>
) {
    // Unlike searchChannels, the tab follows selectedTab.value, read once at call time, and the
    // recognized text is used as given rather than read from a search field.
    performSearch(
        text = recognizedText,
        tab = selectedTab.value,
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
