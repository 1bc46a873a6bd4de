/*
 * Builds the start screen: a black page with the shared top navigation bar above a horizontally
 * scrolling row of category cards. The row holds five fixed cards (Live TV, Movies, Series, Kids,
 * Diwan Sport), followed by one card for each special service fetched from ApiService when the
 * screen enters composition. Picking a special service, from either the bar or a card, first
 * stores the service map in the activity-scoped CategoriesViewModel and then navigates to
 * home/special_service, so the destination can read the same instance. Back presses open an exit
 * dialog instead of leaving. A bouncing arrow shows at the right edge while more cards lie past
 * the visible area.
 */
package com.tv24.premium

import android.app.Activity
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import coil.compose.AsyncImage

@Composable
fun CategorySelectionScreen(navController: NavController) {
    val context = LocalContext.current
    val activity = context as Activity
    // Remembered so the device check runs once per entry into composition rather than on every
    // recomposition. Every size and click choice below branches on it.
    val isTV = remember { context.isTvDevice() }
    // Kept across recompositions, so both effects and the view model factory get one instance. The
    // factory is only used if the activity holds no CategoriesViewModel yet.
    val apiService = remember { ApiService(context) }
    
    var showExitConfirmation by remember { mutableStateOf(false) }
    
    // Get shared CategoriesViewModel to track selected special service
    val categoriesViewModel: CategoriesViewModel = viewModel(
        viewModelStoreOwner = context as ComponentActivity,
        factory = CategoriesViewModelFactory(apiService, context)
    )
    // Every login and start lands here: load the account's title ids (AppPrefs moviesIds,
    // seriesIds, channelsIds) as Home does, for Search, the chatbot and the details pages.
    val homeViewModel: HomeViewModel = viewModel(viewModelStoreOwner = context)
    // Keyed on Unit, so the load runs again each time this screen enters composition.
    // HomeViewModel is scoped to the activity, so what it loads stays available after navigating
    // away from here.
    LaunchedEffect(Unit) { homeViewModel.loadData(apiService, context) }
    
    // Fetch special services
    var specialServices by remember { mutableStateOf<List<Map<String, Any>>>(emptyList()) }
    // Read through a delegate, so this screen recomposes whenever anyone writes the shared
    // selection, including the two onClick paths below.
    val selectedSpecialService by categoriesViewModel.selectedSpecialService
    // Null when nothing is selected, the map has no id, or the id is not a Number. A numeric id
    // such as 12.0 (Double) becomes 12 before it is passed to the top bar.
    val selectedSpecialServiceId = (selectedSpecialService?.get("id") as? Number)?.toInt()
    
    // Runs once per entry into composition. A failure is only logged and specialServices stays
    // empty, so the row then shows just the five fixed cards.
    LaunchedEffect(Unit) {
        try {
            specialServices = apiService.getKidsSpecialService(false)
            Log.d("CategorySelection", "Loaded ${specialServices.size} special services")
        } catch (e: Exception) {
            Log.e("CategorySelection", "Error fetching special services: ${e.message}")
        }
    }
    
    // Handle back button
    BackHandler {
        // Consumes every back press while this screen is shown. Leaving happens only through the
        // dialog's confirm, which finishes the whole activity rather than popping the navigation
        // stack.
        showExitConfirmation = true
    }
    
    // Exit confirmation dialog
    if (showExitConfirmation) {
        // Dismiss clears the flag, so the next back press shows the dialog again.
        ExitConfirmationDialog(
            onDismiss = { showExitConfirmation = false },
            onConfirm = { activity.finish() },
            isTV = isTV
        )
    }
    
    // Main layout: Top Navigation and Categories
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Top Navigation Bar
            TopNavigationBar(
                navController = navController,
                currentPage = "",
                isTV = isTV,
                specialServices = specialServices,
                selectedSpecialServiceId = selectedSpecialServiceId,
                onSpecialServiceSelected = { service ->
                    categoriesViewModel.selectedSpecialService.value = service
                    navController.navigate("home/special_service")
                }
            )
            
            // Categories Section
            val lazyListState = rememberLazyListState()
            val coroutineScope = rememberCoroutineScope()
            
            // Track if we can scroll right
            val canScrollRight by remember {
                // Recomputed only when the list's layout info changes. Example: with 3 services
                // there are 8 items; if index 4 is the last one visible, 4 < 7 gives true, and
                // once index 7 is visible it gives false. Before the first layout there are no
                // visible items, so lastVisibleIndex is null and the arrow stays hidden.
                derivedStateOf {
                    val layoutInfo = lazyListState.layoutInfo
                    val lastVisibleIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index
                    val totalItems = layoutInfo.totalItemsCount
                    lastVisibleIndex != null && lastVisibleIndex < totalItems - 1
                }
            }
            
            // The row is drawn first and the arrow is laid over it, aligned to this box's right
            // edge.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                // Horizontal scrollable row of category cards
                LazyRow(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 20.dp),
                    state = lazyListState,
                    horizontalArrangement = Arrangement.spacedBy(32.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The item order fixes the indices that canScrollRight compares: the fixed
                    // cards take indices 0 to 4 and special services start at index 5.
                    item {
                        LiveTvShortcut(isTV, navController)
                    }
                    
                    item {
                        MoviesShortcut(isTV, navController)
                    }
                    
                    item {
                        SeriesShortcut(isTV, navController)
                    }
                    
                    item {
                        KidsShortcut(isTV, navController)
                    }

                    // Sports: the Diwan section
                    item {
                        // Unlike the shortcuts, this card navigates to the diwan route rather than
                        // to a home tab.
                        CategoryCard(
                            title = "Diwan Sport", subtitle = "Matches, news, standings", iconResId = R.drawable.diwan_home,
                            gradientColors = listOf(Color(0xFF00897B), Color(0xFF004D40)),
                            badges = listOf(BadgeData("SPORT", Color(0xFF00897B))), isTV = isTV,
                            onClick = { navController.navigate("diwan") }
                        )
                    }
                    
                    // Special Services
                    items(specialServices) { service ->
                        SpecialServiceCard(
                            title = service["title"] as? String ?: "",
                            imageUrl = service["image"] as? String ?: "",
                            isTV = isTV,
                            onClick = {
                                categoriesViewModel.selectedSpecialService.value = service
                                navController.navigate("home/special_service")
                            }
                        )
                    }
                }
                
                // Scrollable affordance on the right showing "more" when there are more items to scroll
                if (canScrollRight) {
                    // Composed only while canScrollRight is true, so the transition leaves
                    // composition once the last card is in view.
                    val infiniteTransition = rememberInfiniteTransition(label = "scrollIndicator")
                    // Goes 0 to 8 and back with RepeatMode.Reverse, 600 ms each way, so one full
                    // bounce takes 1.2 s. The value is applied as dp of rightward offset.
                    val arrowOffset by infiniteTransition.animateFloat(
                        initialValue = 0f,
                        targetValue = 8f,
                        animationSpec = infiniteRepeatable(
                            animation = tween(durationMillis = 600, easing = LinearEasing),
                            repeatMode = RepeatMode.Reverse
                        ),
                        label = "scrollArrowOffset"
                    )
                    
                    // Modifier order matters here. The offset moves the whole badge. The first
                    // padding keeps 8 dp between the circle and the screen edge. The second
                    // padding sits inside the circle around the 32 dp icon, making the circle 48
                    // dp across.
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .offset(x = arrowOffset.dp, y = 0.dp)
                            .padding(start = 0.dp, top = 0.dp, end = 8.dp, bottom = 0.dp)
                            .background(
                                Color.Black.copy(alpha = 0.7f),
                                CircleShape
                            )
                            .padding(8.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                            contentDescription = "Scroll for more",
                            modifier = Modifier.size(32.dp),
                            tint = Color.White
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun SpecialServiceCard(
    title: String,
    imageUrl: String,
    isTV: Boolean,
    onClick: () -> Unit
) {
    // Same outer sizes as CategoryCard, so both kinds of card line up in one row: 200×300 dp on TV
    // and 150×250 dp elsewhere.
    val cardWidth = if (isTV) 200.dp else 150.dp
    val cardHeight = if (isTV) 300.dp else 250.dp
    val padding = if (isTV) 20.dp else 16.dp
    val fontSize = if (isTV) 22.sp else 18.sp
    val cornerRadius = if (isTV) 20.dp else 16.dp
    
    // Set only through the onFocusChanged callback passed below. It drives the shadow elevation.
    var isFocused by remember { mutableStateOf(false) }
    
    // Gradient colors for special services
    val categoryGradientColors = listOf(
        Color(0xFF7C3AED), // Violet
        Color(0xFF4F46E5)  // Indigo
    )
    
    // Shadow elevation based on focus state
    val cardElevation = when {
        // Branch order matters: the combined check must come first, or a focused TV card would get
        // 24 dp instead of 40 dp. Resting cards get 20 dp on TV and 12 dp elsewhere.
        isFocused && isTV -> 40.dp
        isFocused -> 24.dp
        isTV -> 20.dp
        else -> 12.dp
    }
    
    // On TV the Card gets no clickable modifier, leaving clicks to the onClick given to
    // AdaptiveFocusableCard. Elsewhere Modifier.clickable calls onClick directly.
    AdaptiveFocusableCard(
        isTV = isTV,
        onClick = onClick,
        cornerRadius = cornerRadius,
        onFocusChanged = { focused ->
            isFocused = focused
        },
        content = {
            Card(
                modifier = Modifier
                    .width(cardWidth)
                    .height(cardHeight)
                    .shadow(
                        elevation = cardElevation,
                        shape = RoundedCornerShape(cornerRadius)
                    )
                    .then(
                        if (!isTV) Modifier.clickable { onClick() } else Modifier
                    ),
                shape = RoundedCornerShape(cornerRadius),
                colors = CardDefaults.cardColors(containerColor = Color.Transparent)
            ) {
                // The violet-to-indigo pair becomes the background drawn behind the service image.
                SpecialServiceCardContent(
                    imageUrl = imageUrl,
                    title = title,
                    gradientColors = categoryGradientColors,
                    padding = padding,
                    fontSize = fontSize
                )
            }
        }
    )
}

@Composable
fun CategoryCard(
    title: String,
    subtitle: String,
    iconResId: Int,
    gradientColors: List<Color>,
    badges: List<BadgeData>,
    isTV: Boolean,
    onClick: () -> Unit
) {
    // The outer size matches SpecialServiceCard. The remaining values size the title, subtitle and
    // badges that are passed on below.
    val cardWidth = if (isTV) 200.dp else 150.dp
    val cardHeight = if (isTV) 300.dp else 250.dp
    val padding = if (isTV) 20.dp else 16.dp
    val titleFontSize = if (isTV) 22.sp else 18.sp
    val subtitleFontSize = if (isTV) 14.sp else 12.sp
    val badgeFontSize = if (isTV) 11.sp else 9.sp
    val cornerRadius = if (isTV) 20.dp else 16.dp
    val spacingAfterTitle = if (isTV) 10.dp else 8.dp
    val spacingBetweenBadges = if (isTV) 8.dp else 6.dp
    val badgeCornerRadius = if (isTV) 10.dp else 8.dp
    val badgePaddingHorizontal = if (isTV) 8.dp else 6.dp
    val badgePaddingVertical = if (isTV) 4.dp else 3.dp
    val borderWidth = if (isTV) 3.dp else 2.dp
    
    var isFocused by remember { mutableStateOf(false) }
    
    // Animation for scale
    val scale by animateFloatAsState(
        targetValue = if (isFocused) (if (isTV) 1.05f else 1.02f) else 1f,
        animationSpec = tween(300),
        label = ""
    )
    
    // Shadow elevation based on focus state
    val cardElevation = when {
        // Same elevation table as SpecialServiceCard: 40 dp focused on TV, 24 dp focused
        // elsewhere, 20 or 12 dp at rest, with the combined check first.
        isFocused && isTV -> 40.dp
        isFocused -> 24.dp
        isTV -> 20.dp
        else -> 12.dp
    }
    
    // Clicks are split by device as in SpecialServiceCard: via AdaptiveFocusableCard's onClick on
    // TV, via Modifier.clickable elsewhere.
    AdaptiveFocusableCard(
        isTV = isTV,
        onClick = onClick,
        cornerRadius = cornerRadius,
        onFocusChanged = { focused ->
            isFocused = focused
        },
        content = {
            Card(
                modifier = Modifier
                    .width(cardWidth)
                    .height(cardHeight)
                    .shadow(
                        elevation = cardElevation,
                        shape = RoundedCornerShape(cornerRadius)
                    )
                    .then(
                        if (!isTV) Modifier.clickable { onClick() } else Modifier
                    ),
                shape = RoundedCornerShape(cornerRadius),
                colors = CardDefaults.cardColors(containerColor = Color.Transparent)
            ) {
                // The values are handed to CategoryCardContent by position, so their order must
                // match its parameter list. Its result is then invoked inside the Card's column
                // scope.
                with(CategoryCardContent(iconResId, gradientColors, padding, title, titleFontSize, spacingAfterTitle,
                    subtitle, subtitleFontSize, badges, spacingBetweenBadges, badgeCornerRadius,
                    badgePaddingHorizontal, badgePaddingVertical, badgeFontSize)) { invoke() }
            }
        },
    )
}

// The four shortcut cards that open Home on each content type.
@Composable
fun LiveTvShortcut(isTV: Boolean, navController: NavController) = CategoryCard(
    title = "Live TV", subtitle = "Channels in HD", iconResId = R.drawable.live_big,
    gradientColors = listOf(Color(0xFFE53935), Color(0xFF8E0000)),
    badges = listOf(BadgeData("LIVE", Color(0xFFE53935))), isTV = isTV,
    onClick = { navController.navigate("home/channels") }
)

/**
 * Built like the other shortcuts. Only the text, drawable, colours, badge and the home/movies
 * route differ.
 */
@Composable
fun MoviesShortcut(isTV: Boolean, navController: NavController) = CategoryCard(
    title = "Movies", subtitle = "Latest releases", iconResId = R.drawable.movie_big,
    gradientColors = listOf(Color(0xFF1E88E5), Color(0xFF0D47A1)),
    badges = listOf(BadgeData("4K", Color(0xFF1E88E5))), isTV = isTV,
    onClick = { navController.navigate("home/movies") }
)

/**
 * Opens the series tab through home/series, with a NEW badge in its green.
 */
@Composable
fun SeriesShortcut(isTV: Boolean, navController: NavController) = CategoryCard(
    title = "Series", subtitle = "Every season", iconResId = R.drawable.series_big,
    gradientColors = listOf(Color(0xFF43A047), Color(0xFF1B5E20)),
    badges = listOf(BadgeData("NEW", Color(0xFF43A047))), isTV = isTV,
    onClick = { navController.navigate("home/series") }
)

/**
 * The KIDS badge is the only one given a third colour, Color.Black, in its BadgeData.
 */
@Composable
fun KidsShortcut(isTV: Boolean, navController: NavController) = CategoryCard(
    title = "Kids", subtitle = "Cartoons and more", iconResId = R.drawable.kids_big,
    gradientColors = listOf(Color(0xFFFFB300), Color(0xFFE65100)),
    badges = listOf(BadgeData("KIDS", Color(0xFFFFB300), Color.Black)), isTV = isTV,
    onClick = { navController.navigate("home/kids") }
)

/** A special service card's face: the service's image under a tint, its title at the bottom. */
@Composable
fun ColumnScope.SpecialServiceCardContent(
    imageUrl: String,
    title: String,
    gradientColors: List<Color>,
    padding: Dp,
    fontSize: TextUnit
) {
    // The gradient is painted first, beneath the image, so it is what shows wherever the image has
    // not drawn, such as before loading finishes.
    Box(modifier = Modifier.fillMaxSize().background(Brush.linearGradient(gradientColors))) {
        // Crop scales the image until it covers the whole card and trims the overflow, so images
        // of any shape fill the 2:3 (TV) or 3:5 card.
        AsyncImage(
            model = imageUrl,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // Placed after the image so it draws on top of it. It wraps to at most two lines,
        // bottom-centred inside the caller's padding.
        Text(
            title,
            color = Color.White,
            fontSize = fontSize,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            maxLines = 2,
            modifier = Modifier.align(Alignment.BottomCenter).padding(padding)
        )
    }
}
