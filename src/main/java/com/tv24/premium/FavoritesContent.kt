/*
 * Reads favourite ids from shared preferences, fetches their details through ApiService, and draws
 * them as poster and channel grids that open a details page or the channel player. loadFavorites
 * returns the saved ids, fetchDetails turns them into id-to-detail maps, and the screen passes the
 * looked-up details to the grid composables here. Each grid composable shows the same two-line
 * message when its list is empty. Otherwise it shows a header with a count above a fixed-column
 * grid whose height is computed from the item count. Channel cards end in
 * navigateToChannelPlayerFavSearch, which packs the chosen channel and its list into the
 * playChannel route as encoded JSON.
 */
package com.tv24.premium

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.remember
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow


// Selectable tab with an icon and a label inside a focusable card (FavoriteTab in
// FavoritesScreen.kt is the one the screen shows).
@Composable
private fun FavoriteTabCard(text: String, icon: Int, selected: Boolean, onClick: () -> Unit, isTV: Boolean) {
    AdaptiveFocusableCard(
        onClick = onClick,
        isTV = isTV) {
        // Selection changes only the box colour and the label weight; the icon and text stay white
        // in both states. onClick is passed to the card and is also set on the inner box through
        // clickable.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .background(if (selected) TabSelectedBg else TabUnselectedBg)
                .clickable(onClick = onClick)
                .padding(horizontal = 20.dp, vertical = 12.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                Icon(
                    painter = painterResource(icon),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = TextWhite
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = text,
                    color = TextWhite,
                    fontSize = 14.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
                )
            }
        }
    }
}

/**
 * Each item is read by the keys "id", "image" and "title". The type must be exactly "TV Shows"
 * or "Movies" for a card click to navigate, and it is also shown in the empty-state text.
 */
@Composable
private fun FavoritesContent(
    title: String,
    items: List<Map<String, Any>>,
    isTV: Boolean,
    navController: NavController,
    type: String
) {
    // An empty list replaces the whole header and grid with the message, so a count of 0 items is
    // never shown.
    if (items.isEmpty()) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = "No $type in favorites",
                    color = TextGray,
                    fontSize = if (isTV) 16.sp else 14.sp
                )
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    text = "Add some to see them here!",
                    color = TextGray,
                    fontSize = if (isTV) 12.sp else 11.sp
                )
            }
        }
    } else {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = if (isTV) 24.dp else 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = if (isTV) 12.dp else 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = title,
                    color = TextWhite,
                    fontSize = if (isTV) 18.sp else 16.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = "${items.size} items",
                    color = TextGray,
                    fontSize = if (isTV) 12.sp else 11.sp
                )
            }

            // The grid sits inside a vertically scrolling column, so it gets a fixed height
            androidx.compose.foundation.lazy.grid.LazyVerticalGrid(
                columns = androidx.compose.foundation.lazy.grid.GridCells.Fixed(if (isTV) 6 else 4),
                modifier = Modifier.height(((items.size / (if (isTV) 6 else 4) + 1) * (if (isTV) 220 else 180)).dp),
                verticalArrangement = Arrangement.spacedBy(if (isTV) 12.dp else 10.dp),
                horizontalArrangement = Arrangement.spacedBy(if (isTV) 12.dp else 10.dp)
            ) {
                // The height given to this grid counts items.size / columns + 1 rows: 9 items on a
                // phone give 9 / 4 + 1 = 3 rows of 180dp, 540dp in all.
                items(items) { itemMap ->
                    Card(
                        modifier = Modifier
                            .clickable {
                                // Any type outside the three listed makes the click do nothing.
                                // Podcasts have no details page.
                                when (type) {
                                    "TV Shows" -> {
                                        navController.navigate("item_details/${itemMap["id"]}/series") {
                                            // Popping up to "favorite", but not including it,
                                            // keeps favorites as the back target and drops any
                                            // screens opened above it. launchSingleTop stops a
                                            // second copy when the same route is already on top.
                                            popUpTo("favorite") { inclusive = false }
                                            launchSingleTop = true
                                        }
                                    }
                                    "Movies" -> {
                                        // Both routes insert itemMap["id"] through string
                                        // interpolation, so a missing "id" key is written into the
                                        // route as the text null.
                                        navController.navigate("item_details/${itemMap["id"]}/movies") {
                                            popUpTo("favorite") { inclusive = false }
                                            launchSingleTop = true
                                        }
                                    }
                                }
                            },
                        colors = CardDefaults.cardColors(
                            containerColor = Color(0xFF1E1E1E)
                        ),
                        shape = RoundedCornerShape(8.dp)
                    ) {
                        Column(
                            modifier = Modifier
                                .padding(8.dp)
                                .fillMaxWidth(),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // The image loads from the "image" key; the gallery icon shows while
                            // it loads and when the load fails.
                            AsyncImage(
                                model = itemMap["image"],
                                contentDescription = itemMap["title"]?.toString() ?: "",
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(if (isTV) 120.dp else 100.dp)
                                    .clip(RoundedCornerShape(4.dp)),
                                contentScale = ContentScale.Crop,
                                placeholder = painterResource(id = android.R.drawable.ic_menu_gallery),
                                error = painterResource(id = android.R.drawable.ic_menu_gallery)
                            )
                            Spacer(modifier = Modifier.height(6.dp))
                            // Titles wrap to two lines at most; a missing title gives an empty
                            // label.
                            Text(
                                text = itemMap["title"]?.toString() ?: "",
                                color = TextWhite,
                                fontSize = if (isTV) 10.sp else 9.sp,
                                fontWeight = FontWeight.Medium,
                                maxLines = 2,
                                textAlign = androidx.compose.ui.text.style.TextAlign.Center
                            )
                        }
                    }
                }
            }
        }
    }
}

// Shows an empty-state message when there are no favorites, or a titled count
// header and a grid of favorite items otherwise.
@Composable
internal fun FavoritesContentGrid(
    title: String,
    items: List<Map<String, Any?>>,
    isTV: Boolean,
    navController: NavController,
    type: String
) {
    if (items.isEmpty()) {
        // The placeholder has a fixed 200dp height rather than filling the space, so it keeps a
        // set size whatever height its parent allows.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(200.dp),
            contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    "No $type in favorites",
                    color = TextGray,
                    fontSize = if (isTV) 16.sp else 14.sp
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    "Add some to see them here!",
                    color = TextGray,
                    fontSize = if (isTV) 12.sp else 11.sp
                )
            }
        }
        // The early return ends the function after the placeholder, so the header and grid are
        // built only for a non-empty list.
        return
    }

    // This column does not scroll on its own. FavoritesScreen places it inside its own vertically
    // scrolling column, which is why the grid below is given a bounded height.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = if (isTV) 24.dp else 16.dp, vertical = if (isTV) 24.dp else 16.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = if (isTV) 12.dp else 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(title, color = TextWhite, fontSize = if (isTV) 18.sp else 16.sp, fontWeight = FontWeight.Bold)
            Text("${items.size} items", color = TextGray, fontSize = if (isTV) 12.sp else 11.sp)
        }

        // Phones get five columns here (four in FavoritesContent) and TV gets six; the height
        // below uses the same count: 12 items on TV give 12 / 6 + 1 = 3 rows of 220dp, 660dp.
        val cols = if (isTV) 6 else 5
        LazyVerticalGrid(
            columns = GridCells.Fixed(cols),
            modifier = Modifier.height(((items.size / cols + 1) * (if (isTV) 220 else 180)).dp),
            verticalArrangement = Arrangement.spacedBy(if (isTV) 12.dp else 10.dp),
            horizontalArrangement = Arrangement.spacedBy(if (isTV) 12.dp else 10.dp)
        ) {
            // Each cell becomes a FavoritePosterItem, whose click opens item_details with the id
            // and this type, so type must be a route segment such as "movies" or "series".
            items(items) { item -> FavoritesContentInlineItem(item, type, navController, isTV) }
        }
    }
}

/**
 * Channel counterpart of FavoritesContent: the same empty state and the same scrolling column with
 * a fixed-height grid. Here each cell is a FavoritesChannelItem that opens the player with
 * allChannels as the list to move through, and the header counts channels.
 */
@Composable
private fun FavoritesChannelsContent(
    title: String,
    items: List<Map<String, Any?>>,
    allChannels: List<Map<String, Any?>>,
    isTV: Boolean,
    navController: NavController
) {
    if (items.isEmpty()) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("No channels in favorites", color = TextGray, fontSize = if (isTV) 16.sp else 14.sp)
                Spacer(modifier = Modifier.height(6.dp))
                Text("Add some to see them here!", color = TextGray, fontSize = if (isTV) 12.sp else 11.sp)
            }
        }
    } else {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = if (isTV) 24.dp else 16.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = if (isTV) 12.dp else 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(title, color = TextWhite, fontSize = if (isTV) 18.sp else 16.sp, fontWeight = FontWeight.Bold)
                Text("${items.size} channels", color = TextGray, fontSize = if (isTV) 12.sp else 11.sp)
            }

            // Height example: 5 channels on a phone give 5 / 4 + 1 = 2 rows of 180dp, 360dp.
            val cols = if (isTV) 6 else 4
            // Fixed height so the grid can sit inside the vertically scrolling column
            LazyVerticalGrid(
                columns = GridCells.Fixed(cols),
                modifier = Modifier.height(((items.size / cols + 1) * (if (isTV) 220 else 180)).dp),
                verticalArrangement = Arrangement.spacedBy(if (isTV) 12.dp else 10.dp),
                horizontalArrangement = Arrangement.spacedBy(if (isTV) 12.dp else 10.dp)
            ) {
                items(items) { channel ->
                    FavoritesChannelItem(channel, navController, allChannels, isTV)
                }
            }
        }
    }
}

// Lays out the favourite channels list: a placeholder when there are no
// channels, otherwise a header with a count and a grid of channel items.
@Composable
private fun FavoritesChannelsContentGrid(
    title: String,
    items: List<Map<String, Any>>,
    allChannels: List<Map<String, Any>>,
    isTV: Boolean,
    navController: NavController
) {
    if (items.isEmpty()) {
        Box(
            modifier = Modifier.fillMaxWidth().height(200.dp),
            contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    "No channels in favorites",
                    color = TextGray,
                    fontSize = if (isTV) 16.sp else 14.sp
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    "Add some to see them here!",
                    color = TextGray,
                    fontSize = if (isTV) 12.sp else 11.sp
                )
            }
        }
    } else {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = if (isTV) 24.dp else 16.dp,
                    vertical = if (isTV) 24.dp else 16.dp
                )
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = if (isTV) 12.dp else 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    title,
                    color = TextWhite,
                    fontSize = if (isTV) 18.sp else 16.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    "${items.size} channels",
                    color = TextGray,
                    fontSize = if (isTV) 12.sp else 11.sp
                )
            }

            // Six columns on TV and five on phones; 11 channels on TV give 11 / 6 + 1 = 2 rows of
            // 220dp, 440dp.
            val columnsCount = if (isTV) 6 else 5
            // Fixed height sized to the row count; the grid itself does not scroll
            LazyVerticalGrid(
                columns = GridCells.Fixed(columnsCount),
                modifier = Modifier.height(((items.size / columnsCount + 1) * (if (isTV) 220 else 180)).dp),
                verticalArrangement = Arrangement.spacedBy(if (isTV) 12.dp else 10.dp),
                horizontalArrangement = Arrangement.spacedBy(if (isTV) 12.dp else 10.dp),
                userScrollEnabled = false
            ) {
                // The player opens on this channel, with allChannels as its list.
                items(items) { channel ->
                    ChannelItem(
                        channel = channel,
                        isTV = isTV,
                        scale = 1f,
                        onFocusChange = {},
                        onClick = { navigateToChannelPlayerFavSearch(navController, channel, "Favorites", allChannels, -1) }
                    )
                }
            }
        }
    }
}

// Row showing a key symbol followed by the action it triggers.
@Composable
private fun NavigationHint(
    action: String,
    key: String = "↓"
) {
    // Both texts share the gray 12sp style; only the key symbol is bold, so it stands apart from
    // the action.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            key,
            color = TextGray,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.width(8.dp))
        Text(
            action,
            color = TextGray,
            fontSize = 12.sp
        )
    }
}

// Returns the favourite ids as (channels, movies, series).
suspend fun loadFavorites(
    context: Context
): Triple<List<Int>, List<Int>, List<Int>> = withContext(Dispatchers.IO) {

    // All three lists come from the AppPrefs file. withContext wraps the whole body, so these
    // preference reads run on the IO dispatcher and not on the caller's thread.
    val prefs = context.getSharedPreferences(
        "AppPrefs",
        Context.MODE_PRIVATE
    )

    // Channels are stored as one JSON array string, unlike movies and series. A missing key falls
    // back to "[]", and parseIds turns bad JSON or non-integer entries into nothing rather than
    // throwing.
    val channels = (prefs.getString(
        "channelsFavorite",
        "[]"
    ) ?: "[]").parseIds()

    // Movies and series are string sets; entries that are not decimal integers are dropped, e.g.
    // {"12", "x"} gives [12]. The list order is whatever order the set iterates in.
    val movies = prefs.getStringSet(
        "movies",
        emptySet()
    ).orEmpty()
        .mapNotNull { it.toIntOrNull() }

    val series = prefs.getStringSet(
        "series",
        emptySet()
    ).orEmpty()
        .mapNotNull { it.toIntOrNull() }

    Log.d("FavoritesLoader", "Movies: $movies")
    Log.d("FavoritesLoader", "Series: $series")
    Log.d("FavoritesLoader", "Channels: $channels")

    return@withContext Triple(
        channels,
        movies,
        series
    )
}

// Parses a JSON array of ids, skipping entries that are not integers.
private fun String.parseIds(): List<Int> {

    return try {
        val json = JSONArray(this)

        (0 until json.length()).mapNotNull { index ->
            try {
                // getString returns the text form of any entry, so numbers and numeric strings
                // both work: [3, "7", "a", 2.5] gives [3, 7], because "a" and "2.5" fail toInt and
                // are skipped.
                json.getString(index).toInt()
            } catch (_: Exception) {
                null
            }
        }

    } catch (_: Exception) {
        // Text that is not a JSON array makes the whole result empty rather than partial.
        emptyList()
    }
}

// Fetches channel, movie and series details for the favorites on the IO dispatcher.
// Any failure is logged and yields three empty maps.
suspend fun fetchDetails(
    context: Context,
    apiService: ApiService,
    moviesIds: List<Int>,
    seriesIds: List<Int>,
    channelsIds:List<Int>,
    channels: List<Int>,
    movies: List<Int>,
    series: List<Int>
): Triple<Map<Int, Map<String, Any?>?>, Map<Int, Map<String, Any?>?>, Map<Int, Map<String, Any?>?>> {
    return withContext(Dispatchers.IO) {
        // One try covers all three fetches, so channel details already fetched are lost if a later
        // movie or series lookup throws.
        try {
            Log.d("FetchDetails-Channels", "Channels list: $channels")
            Log.d("FetchDetails-Movies", "Movies list: $movies")
            Log.d("FetchDetails-Series", "Series list: $series")

            // Channels without details are skipped
            val channelDetails = channels.mapNotNull { id -> apiService.getChannelDetails(id)?.let { id to it } }.toMap()
            // Lookups run one at a time, one call per id. Movies and series keep every id as a key
            // even when its details come back null, unlike channels; the screen's mapNotNull later
            // drops those nulls.
            val movieDetails = movies.associateWith { id -> apiService.getMovieDetails(id, moviesIds) }
            val seriesDetails = series.associateWith { id -> apiService.getSeriesDetails(id, seriesIds) }

            // Log fetched data
            Log.d("FetchDetails-Channels", "Channels list: $channelDetails")
            Log.d("FetchDetails-Movies", "Movies list: $movieDetails")
            Log.d("FetchDetails-Series", "Series list: $seriesDetails")

            Triple(channelDetails, movieDetails, seriesDetails)
        } catch (e: Exception) {
            Log.e("FetchDetails-Error", "Failed to fetch details", e)
            Triple(emptyMap(), emptyMap(), emptyMap())
        }
    }
}

/**
 * Opens the channel player by serialising the chosen channel and its list into the playChannel
 * route. The destination reads them back from the item, items, category, categoryId and
 * isFavoriteOrSearch query arguments. Errors from serialisation or from navigate, such as a route
 * the graph does not know, are logged, and the current screen stays.
 */
fun navigateToChannelPlayerFavSearch(
    navController: NavController,
    item: Map<String, Any?>,
    categoryName: String,
    items: List<Map<String, Any?>>,
    categoryId: Int
) {
    try {
        // Copy the items into a new list
        val safeItems = items.toList()

        // Convert items to JSON strings
        val itemJson = Gson().toJson(item)
        // The whole list goes into the route, so the encoded length grows with the number of
        // channels and with every field each map holds.
        val itemsJson = Gson().toJson(safeItems)

        // Build the route with proper encoding
        val route = "playChannel?" +
                "item=${Uri.encode(itemJson)}&" +
                "items=${Uri.encode(itemsJson)}&" +
                "category=${Uri.encode(categoryName)}&" +
                "categoryId=$categoryId&" +
                "isFavoriteOrSearch=true"

        // The route values went through Uri.encode, so the JSON's quotes, braces, & and = cannot
        // split the query into wrong arguments; categoryId needs no escaping because it is an Int.
        navController.navigate(route)
    } catch (e: Exception) {
        Log.e("Navigation", "Failed to navigate to channel player: ${e.message}")
    }
}

/** The extension form of navigateToChannelPlayerFavSearch, as search and Diwan Live call it. */
@JvmName("navigateToChannelPlayerFavSearchFrom")
fun NavController.navigateToChannelPlayerFavSearch(
    item: Map<String, Any?>,
    categoryName: String,
    items: List<Map<String, Any?>>,
    categoryId: Int
) = navigateToChannelPlayerFavSearch(this, item, categoryName, items, categoryId)

/**
 * The movie, series and channel ids the account's bouquets allow, as Home saved them (AppPrefs
 * moviesIds, seriesIds, channelsIds); the backend answers only for those.
 */
@Composable
fun rememberCategoryIds(): Triple<List<Int>, List<Int>, List<Int>> {
    val context = LocalContext.current
    // remember has no keys, so the preferences are read once when this enters composition; later
    // changes to the sets are not seen until the caller re-enters composition.
    return remember {
        val prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        // Non-numeric entries are dropped and the rest are sorted ascending, e.g. {"9", "3", "x"}
        // gives [3, 9]; a missing key gives an empty list.
        fun ids(key: String) = prefs.getStringSet(key, emptySet()).orEmpty().mapNotNull { it.toIntOrNull() }.sorted()
        Triple(ids("moviesIds"), ids("seriesIds"), ids("channelsIds"))
    }
}

/** A channel's logo from [url]; the TV icon while it loads or when it can't be had. */
@Composable
fun RemoteImageLogo(url: String, modifier: Modifier, alignment: Alignment) {
    // Fit keeps the whole logo visible inside the given box, and alignment decides where it sits
    // when the aspect ratios differ.
    AsyncImage(
        model = url,
        contentDescription = null,
        modifier = modifier,
        alignment = alignment,
        contentScale = ContentScale.Fit,
        placeholder = painterResource(R.drawable.tv_icon),
        error = painterResource(R.drawable.tv_icon)
    )
}

/** A favourite movie or series: poster and name, opening its details page. */
@Composable
fun FavoritePosterItem(item: Map<String, Any?>, isTV: Boolean, type: String, context: Context, navController: NavController) {
    // type is appended to the details route as given, so callers pass "movies" or "series". No
    // popUpTo is set, so each open adds a new back-stack entry.
    AdaptiveFocusableCard(onClick = { navController.navigate("item_details/${item["id"]}/$type") }, isTV = isTV) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // The poster comes from "cover" at a 0.7 width-to-height ratio; the dark background
            // fills the box until the image arrives, and a failed load shows the movie icon.
            AsyncImage(
                model = item["cover"],
                contentDescription = null,
                modifier = Modifier.fillMaxWidth().aspectRatio(0.7f).clip(RoundedCornerShape(8.dp)).background(Color(0xFF2A2A2A)),
                contentScale = ContentScale.Crop,
                error = painterResource(R.drawable.ic_movie)
            )
            // name is preferred over title, the reverse of ChannelItem; if both are missing the
            // label is empty.
            Text(
                text = (item["name"] ?: item["title"])?.toString().orEmpty(),
                color = TextWhite,
                fontSize = if (isTV) 12.sp else 10.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 4.dp)
            )
        }
    }
}

/**
 * Grid-cell adapter that forwards to FavoritePosterItem with the current context.
 */
@Composable
private fun LazyGridItemScope.FavoritesContentInlineItem(item: Map<String, Any?>, type: String, navController: NavController, isTV: Boolean) =
    FavoritePosterItem(item, isTV, type, LocalContext.current, navController)

/**
 * Grid-cell adapter for channels: a ChannelItem at scale 1 that ignores focus. It opens the player
 * under the "Favorites" category, with allChannels as the list and -1 as categoryId.
 */
@Composable
private fun LazyGridItemScope.FavoritesChannelItem(
    channel: Map<String, Any?>,
    navController: NavController,
    allChannels: List<Map<String, Any?>>,
    isTV: Boolean
) = ChannelItem(channel, isTV, 1f, {}) { navigateToChannelPlayerFavSearch(navController, channel, "Favorites", allChannels, -1) }

/** A channel card: logo and title, grown by [scale]; [onFocusChange] hears its focus. */
@Composable
fun ChannelItem(channel: Map<String, Any?>, isTV: Boolean, scale: Float, onFocusChange: (Boolean) -> Unit, onClick: () -> Unit) {
    // The scale modifier enlarges the drawn card without changing the space it takes in layout;
    // e.g. 1.1f draws it 10% larger in the same slot.
    AdaptiveFocusableCard(onClick = onClick, modifier = Modifier.scale(scale), isTV = isTV, onFocusChanged = onFocusChange) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // The logo sits in a 16:9 box; a cover that is missing or is not a String becomes an
            // empty url.
            RemoteImageLogo(
                url = channel["cover"] as? String ?: "",
                modifier = Modifier.fillMaxWidth().aspectRatio(16 / 9f).background(Color(0xFF2A2A2A)).padding(6.dp),
                alignment = Alignment.Center
            )
            // title is preferred over name here; if both are missing the label is empty.
            Text(
                text = (channel["title"] ?: channel["name"])?.toString().orEmpty(),
                color = TextWhite,
                fontSize = if (isTV) 12.sp else 10.sp,
                maxLines = 1,
                modifier = Modifier.padding(4.dp)
            )
        }
    }
}
