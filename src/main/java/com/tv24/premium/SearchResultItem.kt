/*
 * Draws one cell of the search results grid. It picks a movie, series or channel card from the
 * item's type and routes each tap to that item's screen. All three cards share one layout: an
 * image over a single-line name, with a type icon shown when the image fails.
 */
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
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

@Composable
fun LazyGridItemScope.SearchResultItem(
    index: Int,
    searchResults: SnapshotStateList<Map<String, Any>>,
    selectedTab: MutableState<String>,
    navController: NavController,
    isTV: Boolean,
    searchText: MutableState<String>
) {
    // The index must lie inside searchResults or the lookup throws; reading the snapshot list here
    // recomposes the cell when it changes.
    val item = searchResults[index]
    // The item's own "type" wins, lowercased, and the selected tab is used only when it is missing
    // or not a String; for example, "Series" becomes "series", and a typeless item under tab
    // "Channels" becomes "channels".
    val itemType = (item["type"] as? String)?.lowercase() ?: selectedTab.value.lowercase()

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(150.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Any other type matches no branch, leaving an empty 150dp cell.
        when (itemType) {
            "movies" -> {
                val mediaItem = mapToMediaItem(item)
                // The id is interpolated as is, so a missing id puts the text "null" into the
                // route.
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

/**
 * The title is preferred, and displayName is used only when the title is null; a failed image
 * shows the movie icon, cropped to fill.
 */
@Composable
fun MovieItemCard(mediaItem: MediaItem, onClick: () -> Unit, isTV: Boolean, modifier: Modifier) =
    ResultCard(mediaItem.cover, mediaItem.title ?: mediaItem.displayName, R.drawable.ic_movie, ContentScale.Crop, onClick, isTV, modifier)

/**
 * Same as the movie card except for the series icon.
 */
@Composable
fun SeriesItemCard(mediaItem: MediaItem, onClick: () -> Unit, isTV: Boolean, modifier: Modifier) =
    ResultCard(mediaItem.cover, mediaItem.title ?: mediaItem.displayName, R.drawable.ic_series, ContentScale.Crop, onClick, isTV, modifier)

/**
 * The channel map is read directly rather than through mapToMediaItem. "name" falls back to
 * "title", a non-String cover becomes null, and Fit keeps the whole logo visible.
 */
@Composable
fun ChannelItemCard(item: Map<String, Any>, onClick: () -> Unit, isTV: Boolean, modifier: Modifier) =
    ResultCard(item["cover"] as? String, (item["name"] ?: item["title"])?.toString(), R.drawable.tv_icon, ContentScale.Fit, onClick, isTV, modifier)

/** A result: its picture (the type's icon when it can't be had) above its name. */
@Composable
private fun ResultCard(image: String?, name: String?, fallback: Int, scale: ContentScale, onClick: () -> Unit, isTV: Boolean, modifier: Modifier) {
    AdaptiveFocusableCard(onClick = onClick, modifier = modifier, isTV = isTV) {
        Column(modifier = Modifier.fillMaxSize().background(Color(0xFF1E1E1E))) {
            // weight(1f) gives the image all height the name line leaves in the cell; the fallback
            // icon is shown when loading fails.
            AsyncImage(
                model = image,
                contentDescription = null,
                modifier = Modifier.fillMaxWidth().weight(1f),
                contentScale = scale,
                error = painterResource(fallback)
            )
            // A null name shows as empty text; a long name is cut to one line with an ellipsis, in
            // a larger font on TV.
            Text(
                text = name.orEmpty(),
                color = Color.White,
                fontSize = if (isTV) 13.sp else 11.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(6.dp)
            )
        }
    }
}
