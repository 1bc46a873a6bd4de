/*
 * Builds the favourites screen: it loads the saved ids once, fetches their details, and shows a
 * header, three tabs and the grid for the selected tab, with an exit dialog on Back.
 * FavoritesScreen owns all the state; loadFavorites and fetchDetails fill the id lists and detail
 * maps, and each recomposition maps ids to details for the chosen tab. Movies and series use
 * FavoritesContentGrid, and channels use FavoritesChannelsContentInline with its own category
 * filter. FavoriteTab switches tabs, and FavoritesContentInline offers a row-based poster layout.
 */
package com.tv24.premium

import android.app.Activity
import android.util.Log
import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Needs an Activity context: confirming the exit dialog finishes that activity, and the cast below
 * throws for any other context.
 */
@Composable
fun FavoritesScreen(navController: NavController) {
    val context = LocalContext.current
    val activity = context as Activity
    // TV detection runs once per entry into composition and sets the grid columns, sizes and
    // spacing for the rest of the screen.
    val isTV = remember { isTvDevice(context) }
    
    // API & Data State
    val apiService = remember { ApiService(context) }
    // The allowed id lists are read once from AppPrefs and passed on to the detail lookups.
    val (moviesCategoryIds, seriesCategoryIds, channelsCategoryIds) = rememberCategoryIds()
    var favoriteChannels by remember { mutableStateOf<List<Int>>(emptyList()) }
    // Holds the ids saved under the "movies" key; only these feed the Movies tab.
    var favoriteMoviesAndSeries by remember { mutableStateOf<List<Int>>(emptyList()) }
    var favoriteSeries by remember { mutableStateOf<List<Int>>(emptyList()) }

    // Fetched details per item id
    var channelMetadata by remember { mutableStateOf<Map<Int, Map<String, Any?>?>>(emptyMap()) }
    var movieMetadata by remember { mutableStateOf<Map<Int, Map<String, Any?>?>>(emptyMap()) }
    var seriesMetadata by remember { mutableStateOf<Map<Int, Map<String, Any?>?>>(emptyMap()) }

    // Starts true, so the spinner shows until the load in the effect finishes, whether it succeeds
    // or throws.
    var isLoading by remember { mutableStateOf(true) }
    var selectedTab by remember { mutableStateOf("movies") } // "movies", "series", "channels"
    var showExitConfirmation by remember { mutableStateOf(false) }

    // Load Data
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs this once per entry into composition, so recompositions from
        // tab changes do not reload. The ids are set first and the details after, while the
        // spinner still hides both. fetchDetails returns empty maps on its own failures, so the
        // catch here is reached by errors outside those lookups, such as those from loadFavorites.
        try {
            val (channels, moviesAndSeries, series) = loadFavorites(context)
            favoriteChannels = channels
            favoriteMoviesAndSeries = moviesAndSeries
            favoriteSeries = series

            // Fetch details and assign to state variables
            val (fetchedChannelMeta, fetchedMovieMeta, fetchedSeriesMeta) = fetchDetails(
                context,
                apiService,
                moviesCategoryIds,
                seriesCategoryIds,
                channelsCategoryIds,
                channels,
                moviesAndSeries,
                series
            )
            channelMetadata = fetchedChannelMeta
            movieMetadata = fetchedMovieMeta
            seriesMetadata = fetchedSeriesMeta
        } catch (e: Exception) {
            Log.e("FavoritesScreen", "Error loading favorites", e)
        } finally {
            // finally clears the spinner even on failure, so a failed load ends on empty tabs
            // rather than a spinner that never stops.
            isLoading = false
        }
    }

    // Calculate Totals
    val totalFavorites = favoriteChannels.size + favoriteMoviesAndSeries.size + favoriteSeries.size
    val currentDate = remember { SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(Date()) }

    // Root Container with Hardware Key Listener
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(BackgroundDark)
            .onKeyEvent { keyEvent ->
                if (keyEvent.nativeKeyEvent.action == KeyEvent.ACTION_DOWN) {
                    // Back is consumed on key down only and opens the confirmation dialog instead
                    // of leaving the screen; other keys and key-up events return false and go on
                    // to other handlers.
                    if (keyEvent.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
                        showExitConfirmation = true
                        true
                    } else false
                } else false
            }
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Top Navigation Bar
            TopNavigationBar(
                navController = navController,
                currentPage = "favorites",
                isTV = isTV,
                true
            )

            // While loading, only the top bar and the spinner show; the header and tabs wait for
            // data.
            if (isLoading) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = AccentRed)
                }
            } else {
                // This column scrolls, which is why the grids inside get computed heights instead
                // of scrolling themselves.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 24.dp, vertical = 16.dp)
                    ) {
                        // Header
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column {
                                Text(
                                    text = "My Favorites",
                                    color = TextWhite,
                                    fontSize = 24.sp,
                                    fontWeight = FontWeight.Bold
                                )
                                Spacer(modifier = Modifier.height(4.dp))
                                Text(
                                    text = "Your saved movies, series, and channels",
                                    color = TextGray,
                                    fontSize = 12.sp
                                )
                            }

                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.End
                            ) {
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.Start
                                ) {
                                    Icon(
                                        imageVector = Icons.Default.Favorite,
                                        contentDescription = null,
                                        modifier = Modifier.size(14.dp),
                                        tint = AccentRed
                                    )
                                    Spacer(modifier = Modifier.width(6.dp))
                                    // The total and the tab counts come from saved ids, not
                                    // fetched details, so an id whose details failed to load is
                                    // counted but not shown: 3 saved movies with one missing
                                    // detail read Movies (3) above a two-item grid.
                                    Text(
                                        text = "$totalFavorites Total Favorites",
                                        color = TextWhite,
                                        fontSize = 12.sp
                                    )
                                }
                            }
                        }

                        Spacer(modifier = Modifier.height(24.dp))

                        // Tabs
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Each tab only sets selectedTab; the content below switches on that
                            // string, so the tab values and the when branches must match exactly.
                            FavoriteTab(
                                title = "Movies (${favoriteMoviesAndSeries.size})",
                                iconRes = R.drawable.movies_icon,
                                isSelected = selectedTab == "movies",
                                onClick = { selectedTab = "movies" },
                                isTV = isTV
                            )
                            FavoriteTab(
                                title = "Series (${favoriteSeries.size})",
                                iconRes = R.drawable.series_icon,
                                isSelected = selectedTab == "series",
                                onClick = { selectedTab = "series" },
                                isTV = isTV
                            )
                            FavoriteTab(
                                title = "Channels (${favoriteChannels.size})",
                                iconRes = R.drawable.tv_icon,
                                isSelected = selectedTab == "channels",
                                onClick = { selectedTab = "channels" },
                                isTV = isTV
                            )
                        }
                    }

                    // Content Area
                    when (selectedTab) {
                        "movies" -> {
                            // Looks up each saved id in the fetched map; ids with no entry or a
                            // null detail are dropped, and the rest keep the saved-id order.
                            val movies = favoriteMoviesAndSeries.mapNotNull { movieMetadata[it] }
                            FavoritesContentGrid(
                                title = "Favorite Movies",
                                items = movies,
                                isTV = isTV,
                                navController = navController,
                                type = "movies"
                            )
                        }
                        "series" -> {
                            val series = favoriteSeries.mapNotNull { seriesMetadata[it] }
                            FavoritesContentGrid(
                                title = "Favorite Series",
                                items = series,
                                isTV = isTV,
                                navController = navController,
                                type = "series"
                            )
                        }
                        "channels" -> {
                            // items and allItems get the same list here, so the category chips
                            // come from every favourite channel and All Channels shows them all.
                            val channels = favoriteChannels.mapNotNull { channelMetadata[it] }
                            FavoritesChannelsContentInline(
                                title = "Favorite Channels",
                                items = channels,
                                allItems = favoriteChannels.mapNotNull { channelMetadata[it] },
                                isTV = isTV,
                                navController = navController
                            )
                        }
                    }
                }
            }
        }

        // Exit Confirmation Dialog
        if (showExitConfirmation) {
            // Dismiss only hides the dialog; confirm finishes the hosting activity.
            ExitConfirmationDialog(
                onDismiss = { showExitConfirmation = false },
                onConfirm = { activity.finish() },
                isTV = isTV
            )
        }
    }
}

/**
 * Tab chip whose background and icon and text colour follow isSelected. On TV a red forward arrow
 * is added after the label, and the title doubles as the icon's content description.
 */
@Composable
fun FavoriteTab(title: String, iconRes: Int, isSelected: Boolean, onClick: () -> Unit, isTV: Boolean) {
    val backgroundColor = if (isSelected) TabSelectedBg else TabUnselectedBg
    val textColor = if (isSelected) TextWhite else TextGray

    // clickable comes after clip and background but before padding, so the whole rounded chip,
    // padding included, reacts to touch.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(backgroundColor)
            .clickable { onClick() }
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween // Places the arrow at the end
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                painter = painterResource(id = iconRes),
                contentDescription = title,
                tint = textColor,
                modifier = Modifier.size(16.dp)
            )
            Spacer(Modifier.width(8.dp))
            Text(text = title, color = textColor, fontSize = 13.sp)
        }

        // Add arrow for TV
        if (isTV) {
            Spacer(modifier = Modifier.width(8.dp))
            Icon(
                imageVector = androidx.compose.material.icons.Icons.Default.ArrowForward,
                contentDescription = "Navigate",
                tint = AccentRed,
                modifier = Modifier.size(18.dp)
            )
        }
    }
}

/**
 * Poster grid drawn as plain rows rather than a lazy grid, so every item is composed at once and
 * the block grows with its content inside a scrolling parent.
 */
@Composable
fun FavoritesContentInline(
    title: String,
    items: List<Map<String, Any>>,
    isTV: Boolean,
    navController: NavController,
    type: String
) {
    val cornerRadius = if (isTV) 12.dp else 8.dp
    val padding = if (isTV) 16.dp else 12.dp

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp)
            .clip(RoundedCornerShape(cornerRadius))
            .background(Color(0xFF1E1E1E))
            .padding(padding)
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = title,
                color = TextWhite,
                fontSize = if (isTV) 16.sp else 14.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(bottom = if (isTV) 16.dp else 12.dp)
            )

            // Grid laid out as rows with a fixed number of columns
            val columns = if (isTV) 5 else 3
            // chunked splits the list into full rows plus a shorter last row: 7 items on a phone
            // (3 columns) give rows of 3, 3 and 1.
            items.chunked(columns).forEach { rowItems ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(if (isTV) 16.dp else 12.dp)
                ) {
                    // weight(1f) gives each cell an equal share of the row width left after the
                    // spacing.
                    rowItems.forEach { item ->
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .padding(bottom = if (isTV) 16.dp else 12.dp)
                        ) {
                            FavoritePosterItem(
                                item = item,
                                isTV = isTV,
                                type = type,
                                context = LocalContext.current,
                                navController = navController
                            )
                        }
                    }
                    // Fill empty space if row is not full
                    repeat(columns - rowItems.size) {
                        // Padding the short last row with weighted spacers keeps its cells as wide
                        // as those in full rows; for the row of 1 above, two spacers take the
                        // other two thirds.
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

/**
 * Channel grid with category chips: the chips come from allItems, the filter applies to items, and
 * a click opens the player with the filtered list and the title as category name. Rows are built
 * eagerly, as in FavoritesContentInline.
 */
@Composable
fun FavoritesChannelsContentInline(
    title: String,
    items: List<Map<String, Any?>>,
    allItems: List<Map<String, Any?>>,
    isTV: Boolean,
    navController: NavController
) {
    val cornerRadius = if (isTV) 12.dp else 8.dp
    val padding = if (isTV) 16.dp else 12.dp

    // Local state for category selection
    var selectedCategory by remember { mutableStateOf("All Channels") }

    // Categories derived from the actual data
    val categories = remember(allItems) {
        // Rebuilt only when allItems changes. "All Channels" always comes first, then each
        // distinct String category in sorted order, e.g. [News, Sports, News] gives All Channels,
        // News, Sports. Channels whose category is missing or not a String appear only under All
        // Channels.
        val dynamicCats = mutableListOf("All Channels")
        val distinct = allItems.mapNotNull { it["category"] as? String }.distinct().sorted()
        dynamicCats.addAll(distinct)
        dynamicCats
    }

    // Filter displayed items based on selection
    val filteredItems = remember(items, selectedCategory) {
        // Recomputed when items or the selection changes. The selection is kept when items change,
        // so if the chosen category no longer matches any channel, the grid stays empty until All
        // Channels is picked.
        if (selectedCategory == "All Channels") items
        else items.filter { it["category"] == selectedCategory }
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp)
            .clip(RoundedCornerShape(cornerRadius))
            .background(Color(0xFF1E1E1E))
            .padding(padding)
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = title,
                color = TextWhite,
                fontSize = if (isTV) 16.sp else 14.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(bottom = if (isTV) 16.dp else 12.dp)
            )

            // Category Row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // This row neither scrolls nor wraps, so all chips share one line of width.
                categories.forEach { category ->
                    val isSelected = category == selectedCategory
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(if (isSelected) Color(0xFFE50914) else Color(0xFF2A2A2A))
                            .clickable { selectedCategory = category }
                            .padding(horizontal = 12.dp, vertical = 6.dp)
                    ) {
                        Text(category, color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            val columns = if (isTV) 5 else 3
            // Rows are cut from the filtered list: 5 TV columns over 8 filtered channels give rows
            // of 5 and 3.
            filteredItems.chunked(columns).forEach { rowItems ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(if (isTV) 16.dp else 12.dp)
                ) {
                    // Channels without an Int stream_id are left out of the row. The Column call
                    // returns Unit, so itemsInRow counts exactly the cells drawn: a TV row of 5
                    // with one such channel draws 4 cells and one spacer.
                    rowItems.mapNotNull { item ->
                        val streamId = item["stream_id"] as? Int ?: return@mapNotNull null

                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .padding(bottom = if (isTV) 16.dp else 12.dp)
                                .clickable {
                                    // The live player opens on this channel, with the channels
                                    // shown as its list.
                                    navigateToChannelPlayerFavSearch(navController, item, title, filteredItems, -1)
                                }
                        ) {
                            // The logo is aligned to the start of its 16:9 box, unlike
                            // ChannelItem's centred logo; a non-String cover becomes an empty url.
                            RemoteImageLogo(
                                url = item["cover"] as? String ?: "",
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .aspectRatio(16/9f)
                                    .clip(RoundedCornerShape(cornerRadius))
                                    .background(Color(0xFF2A2A2A))
                                    .padding(if (isTV) 8.dp else 6.dp),
                                alignment = Alignment.CenterStart
                            )

                            Spacer(Modifier.height(if (isTV) 8.dp else 6.dp))

                            // Only a String title shows; unlike ChannelItem, there is no fallback
                            // to name.
                            Text(
                                text = item["title"] as? String ?: "",
                                color = TextWhite,
                                fontSize = if (isTV) 12.sp else 10.sp,
                                fontWeight = FontWeight.Normal,
                                maxLines = 1
                            )
                        }
                    }.also { itemsInRow ->
                        repeat(columns - itemsInRow.size) {
                            Spacer(modifier = Modifier.weight(1f))
                        }
                    }
                }
            }
        }
    }
}
