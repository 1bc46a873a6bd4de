package com.tv24.premium

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

@Composable
fun LazyGridItemScope.SearchResultItem(
    index: Int,
    searchResults: SnapshotStateList<Map<String, Any>>,
    selectedTab: MutableState<String>,
    navController: NavController,
    isTV: Boolean,
    searchText: MutableState<String>
) {
    val item = searchResults[index]
    // The item's own "type" overrides the selected tab, so mixed results render by their own type.
    // Matching ignores case.
    val itemType = (item["type"] as? String)?.lowercase() ?: selectedTab.value.lowercase()

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(150.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Any type other than movies, series or channels leaves an empty 150dp box.
        when (itemType) {
            "movies" -> {
                val mediaItem = mapToMediaItem(item)
                // The id is put into the route as item_details/<id>/movies; series uses the same
                // form.
                MovieItemCard(mediaItem, { navController.navigate("item_details/${item["id"]}/movies") }, isTV, modifier = Modifier.fillMaxSize())
            }
            "series" -> {
                val mediaItem = mapToMediaItem(item)
                SeriesItemCard(mediaItem, { navController.navigate("item_details/${item["id"]}/series") }, isTV, modifier = Modifier.fillMaxSize())
            }

            "channels" -> ChannelItemCard(item, { navController.navigateToChannelPlayerFavSearch(item, searchText.value, searchResults, -1) }, isTV, modifier = Modifier.fillMaxSize())
        }
    }
}
