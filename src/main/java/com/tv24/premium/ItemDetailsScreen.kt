/*
 * Shows the details page of a movie or series. ItemDetailsScreen loads the title once per id and
 * type, maps it to a MediaItem and splits out its seasons map, then passes these and the shared
 * state holders to ItemDetailsItemContent. Favourites are sets of string ids in the AppPrefs
 * shared preferences, read by isFavorite and flipped by toggleFavorite. Playback starts through
 * navigation routes: a movie travels as URI-encoded JSON, a series as id, name, season and episode
 * query parameters. SimilarItemContent draws one similar-title card, which opens that title's own
 * details route.
 */
package com.tv24.premium

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.google.gson.Gson

/**
 * The details page of a movie or series: fetches the title (with its actors, similar titles and,
 * for a series, its seasons) and shows it through ItemDetailsItemContent. [fromTmdb] is kept for
 * the route; the titles always come from the IPTV backend.
 */
@Composable
fun ItemDetailsScreen(
    navController: NavHostController,
    itemId: Int,
    itemType: String,
    fromTmdb: Boolean,
    lastWatchedSeason: String?,
    lastWatchedEpisode: Int?,
    spacetoon: Boolean
) {
    val context = LocalContext.current
    val isTV = remember { isTvDevice(context) }
    val apiService = remember { ApiService(context) }
    // Only the movie and series category ids are used; they go with the id to the details request.
    val (moviesIds, seriesIds, _) = rememberCategoryIds()
    // Keyed on itemId and itemType, so moving to another title resets details and the loading flag
    // before the new fetch.
    var details by remember(itemId, itemType) { mutableStateOf<MediaItem?>(null) }
    var isLoading by remember(itemId, itemType) { mutableStateOf(true) }
    val isFavorite = remember(itemId, itemType) { mutableStateOf(isFavorite(context, itemType, itemId)) }
    val showEpisodes = remember { mutableStateOf(true) }
    // Maps each season key to its episodes; stays null until the fetch finishes, or when the reply
    // has no seasons map.
    val episodesData = remember(itemId) { mutableStateOf<Map<String, List<Map<String, Any?>>>?>(null) }
    val selectedSeasonIndex = remember(itemId) { mutableIntStateOf(0) }
    val playButtonFocusRequester = remember { FocusRequester() }
    val coroutineScope = rememberCoroutineScope()

    LaunchedEffect(itemId, itemType) {
        val data = if (itemType == "series") apiService.getSeriesDetails(itemId, seriesIds)
        else apiService.getMovieDetails(itemId, moviesIds)
        details = data?.let { mapToMediaItem(it) }
        // Season keys become strings, and any episode entry that isn't a map is dropped: seasons
        // {1: [ep, 5]} become {"1": [ep]}.
        episodesData.value = (data?.get("seasons") as? Map<*, *>)?.entries?.associate { (season, episodes) ->
            season.toString() to (episodes as? List<*>).orEmpty().filterIsInstance<Map<String, Any?>>()
        }
        // Cleared even when data is null, so the page shows the not-available text instead of
        // spinning.
        isLoading = false
    }
    // Runs each time details changes; on TV it puts focus on the play button once a title is
    // loaded, and runCatching absorbs the exception requestFocus throws if the requester has no
    // attached node yet.
    LaunchedEffect(details) {
        if (isTV && details != null) runCatching { playButtonFocusRequester.requestFocus() }
    }

    Box(modifier = Modifier.fillMaxSize().background(BackgroundDark), contentAlignment = Alignment.Center) {
        val item = details
        // Loading is checked first, so null details show the message only after the fetch has
        // finished.
        when {
            isLoading -> CircularProgressIndicator(color = AccentRed)
            item == null -> Text("Details not available", color = TextGray)
            else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                item {
                    with(
                        ItemDetailsItemContent(
                            isTV, spacetoon, item, itemType, lastWatchedEpisode, lastWatchedSeason, navController,
                            itemId, playButtonFocusRequester, coroutineScope, context, isFavorite, showEpisodes,
                            episodesData, selectedSeasonIndex
                        )
                    ) { Content() }
                }
            }
        }
    }
}

/**
 * Returns the stored set or an empty one; callers copy it before changing it, because the set
 * getStringSet returns must not be modified.
 */
private fun favoritesOf(context: Context, type: String): Set<String> =
    context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getStringSet(type, emptySet()).orEmpty()

private fun isFavorite(context: Context, type: String, id: Int) = id.toString() in favoritesOf(context, type)

/** Adds the title to, or removes it from, the AppPrefs set [type] ("movies" / "series") that Favourites reads. */
fun toggleFavorite(context: Context, type: String, id: Int, isFavorite: MutableState<Boolean>) {
    val ids = favoritesOf(context, type).toMutableSet()
    // remove returns false when the id was absent, so this one step removes a present id and adds
    // a missing one.
    if (!ids.remove(id.toString())) ids.add(id.toString())
    context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit().putStringSet(type, ids).apply()
    // The shown state is set from the set just written, so it matches what was saved.
    isFavorite.value = id.toString() in ids
}

/** Opens the movie player on [details] (the playMovie route takes the title as JSON). */
fun playMovieInNativeVLC(details: MediaItem, navController: NavController) {
    // The JSON is encoded so characters such as & or ? don't break the route's query string.
    navController.navigate("playMovie?item=${Uri.encode(Gson().toJson(details))}")
}

/** Opens the series player at 0-based [seasonNumber] and episode [startEpisodeNum]. */
fun playSeriesInNativeVLC(
    navController: NavController,
    seriesName: String,
    seriesId: Int,
    seasonNumber: Int,
    startEpisodeNum: Int,
    spacetoon: Boolean = false
) {
    navController.navigate(
        "playSerie?serieId=$seriesId&serieName=${Uri.encode(seriesName)}&season=$seasonNumber" +
            "&episodeIndex=$startEpisodeNum&spacetoon=$spacetoon"
    )
}

/** A small labelled chip (HD, a genre, the year). */
@Composable
fun Badge(text: String, contentColor: Color) {
    Text(
        text = text,
        color = contentColor,
        fontSize = 11.sp,
        maxLines = 1,
        modifier = Modifier
            .background(Color(0xFF374151), androidx.compose.foundation.shape.RoundedCornerShape(4.dp))
            .padding(horizontal = 6.dp, vertical = 2.dp)
    )
}

/** One card of "More Like This": the similar title at [index] of details.similarItems, opening its page. */
class SimilarItemContent(
    private val details: MediaItem,
    private val isTV: Boolean,
    private val itemType: String,
    private val navController: NavController
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // A null list or an out-of-range index draws nothing.
        val item = details.similarItems?.getOrNull(index) ?: return
        // The card reuses this page's itemType, so a similar title opens as the same kind of item.
        AdaptiveFocusableCard(onClick = { navController.navigate("item_details/${item.id}/$itemType") }, isTV = isTV) {
            Column(modifier = Modifier.width(if (isTV) 140.dp else 110.dp)) {
                // Falls back to movieImage, then to the ic_movie drawable if loading fails.
                AsyncImage(
                    model = item.cover ?: item.movieImage,
                    contentDescription = null,
                    modifier = Modifier.aspectRatio(0.7f).background(Color(0xFF2A2A2A)),
                    contentScale = ContentScale.Crop,
                    error = painterResource(R.drawable.ic_movie)
                )
                Text(
                    text = item.title ?: item.displayName ?: "",
                    color = Color.White,
                    fontSize = if (isTV) 13.sp else 11.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(4.dp)
                )
            }
        }
    }
}
