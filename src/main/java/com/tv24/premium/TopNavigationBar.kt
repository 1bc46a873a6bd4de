/*
 * Draws a black top bar with a logo that opens the category_selection route and, when showTabs is
 * true, a horizontally scrolling row of tab buttons. The caller passes currentPage, and the bar
 * turns it into two things: the red bold highlight on the matching tab and an item index that the
 * row scrolls to. Special services arrive as untyped maps and become image tabs between Kids and
 * Classement, so every later tab's index moves right by the number of services. A pulsing arrow
 * shows on the right while some tabs lie past the visible end of the row.
 */
package com.tv24.premium

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import kotlinx.coroutines.launch

/**
 * The highlighted tab comes from currentPage, not from navController's back stack, so it changes
 * only when the caller passes a new value. onTypeChanged is passed only to the first four tabs and
 * onSpecialServiceSelected only to the service tabs. Either may be null.
 */
@Composable
fun TopNavigationBar(
    navController: NavController,
    currentPage: String = "",
    isTV: Boolean,
    showTabs: Boolean = true,
    onTypeChanged: ((String) -> Unit)? = null,
    specialServices: List<Map<String, Any?>> = emptyList(),
    selectedSpecialServiceId: Int? = null,
    onSpecialServiceSelected: ((Map<String, Any?>) -> Unit)? = null
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.Black)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Logo - Always visible
        AdaptiveFocusableCard(
            onClick = { navController.navigate("category_selection") },
            isTV = isTV
        ) {
            // The card's onClick and this Box's clickable both navigate to category_selection, so
            // either input path reaches the same route.
            Box(
                modifier = Modifier
                    .clickable {
                        navController.navigate("category_selection")
                    }
                    .padding(end = 12.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Image(
                    painter = painterResource(id = R.drawable.logo2),
                    contentDescription = "24 IPTV Logo",
                    modifier = Modifier.height(42.dp)
                )
            }
        }
        
        // Navigation Tabs - Conditional on showTabs
        if (showTabs) {
            // This is remembered so the scroll position survives recomposition. The same state is
            // read by the LazyRow, the auto-scroll effect and the indicator check below.
            val tabScrollState = rememberLazyListState()
            val scope = rememberCoroutineScope()

            // Calculate the selected tab index based on current page and special service selection
            val selectedIndex = remember(currentPage, specialServices, selectedSpecialServiceId) {
                val specialServiceCount = specialServices.size
                // Each index matches the item's position in the LazyRow below. With two services,
                // classement is 6, favorites is 8 and profile is 11. Chatbot sits at 10 plus the
                // count and no page maps to it, so it is never a scroll target. Because the
                // remember keys include specialServices and the selected id, the index is
                // recomputed when either changes.
                when (currentPage) {
                    "channels" -> 0
                    "movies" -> 1
                    "series" -> 2
                    "kids" -> 3
                    // Special service items (4 to 4+count-1)
                    "special_service" -> {
                        if (selectedSpecialServiceId != null) {
                            // Each id is converted to Int through Number before comparing, so an
                            // id stored as 9L or 9.0 still matches 9. A service whose id is
                            // missing or not numeric never matches.
                            val serviceIndex = specialServices.indexOfFirst { (it["id"] as? Number)?.toInt() == selectedSpecialServiceId }
                            // For example, with services whose ids are 7 and 9 and a selected id
                            // of 9, serviceIndex is 1 and the result is 5. An id not found in the
                            // list gives -1, so no tab is selected.
                            if (serviceIndex >= 0) 4 + serviceIndex else -1
                        } else -1
                    }
                    // After special services: classement, request, favorites, search, settings, profile
                    "classement" -> 4 + specialServiceCount
                    "request" -> 5 + specialServiceCount
                    "favorites" -> 6 + specialServiceCount
                    "search" -> 7 + specialServiceCount
                    "settings" -> 8 + specialServiceCount
                    "profile" -> 9 + specialServiceCount
                    else -> -1 // No selection
                }
            }

            // Auto-scroll to selected tab when it changes
            LaunchedEffect(selectedIndex) {
                // The effect restarts each time selectedIndex changes, so a new page sends one
                // scroll request toward its tab. A value of -1 means no selection, and the row
                // then keeps its current scroll position.
                if (selectedIndex >= 0) {
                    scope.launch {
                        scrollToSelected(tabScrollState, selectedIndex)
                    }
                }
            }
            
            // Visual indicator that scrolling is possible (shows when more content to the right)
            val showScrollIndicator = remember {
                // derivedStateOf reads layoutInfo, so the flag is recalculated whenever the
                // visible items change. Recomposition happens only when the Boolean result flips.
                derivedStateOf {
                    val layoutInfo = tabScrollState.layoutInfo
                    val totalItems = layoutInfo.totalItemsCount
                    val lastVisibleItem = layoutInfo.visibleItemsInfo.lastOrNull()
                    // For example, with 2 services there are 13 items. If the last visible index
                    // is 7, then 7 < 12 and the arrow shows. Once item 12 is visible the arrow
                    // hides. When nothing is laid out yet, lastOrNull is null and the arrow stays
                    // hidden.
                    lastVisibleItem != null && lastVisibleItem.index < totalItems - 1
                }
            }
            
            // weight(1f) gives the tab strip all the width the logo leaves free. The Box lets the
            // arrow be drawn on top of the list's right edge.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                // The order of items here must match the index table in selectedIndex. Inserting,
                // removing or moving a tab without updating that table makes auto-scroll target
                // the wrong item.
                LazyRow(
                    state = tabScrollState,
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Channels
                    item { TopNavigationBarChannelsTab(currentPage, onTypeChanged, navController, isTV) }
                    
                    // Movies
                    item { TopNavigationBarMoviesTab(currentPage, onTypeChanged, navController, isTV) }
                    
                    // Series
                    item { TopNavigationBarSeriesTab(currentPage, onTypeChanged, navController, isTV) }
                    
                    // Kids
                    item { TopNavigationBarKidsTab(currentPage, onTypeChanged, navController, isTV) }
                    
                    // Special service items, placed after Kids, before Classement
                    items(specialServices.size) { index ->
                        specialServiceItem(specialServices, index, currentPage, selectedSpecialServiceId, onSpecialServiceSelected, isTV)
                    }

                    // Classement
                    item { TopNavigationBarClassementTab(currentPage, navController, isTV) }

                    // Request
                    item { TopNavigationBarRequestTab(currentPage, navController, isTV) }

                    // Favorites
                    item { TopNavigationBarFavoritesTab(currentPage, navController, isTV) }

                    // Search
                    item { TopNavigationBarSearchTab(currentPage, navController, isTV) }

                    // Settings
                    item { TopNavigationBarSettingsTab(currentPage, navController, isTV) }

                    // Profile
                    item { TopNavigationBarProfileTab(currentPage, navController, isTV) }

                    // Chatbot
                    item { TopNavTabButton("Chatbot", false, { navController.navigate("chatbot") }, isTV, R.drawable.ic_chatbot) }
                }
                
                // Animated scroll indicator arrow on the right
                if (showScrollIndicator.value) {
                    // The transition exists only while the indicator is shown, so the animation
                    // stops as soon as the last tab comes into view.
                    val infiniteTransition = rememberInfiniteTransition(label = "scrollIndicator")
                    // The offset moves linearly from 0 to 4 over 500 ms and then back, so the
                    // arrow nudges 4 dp right and left in a 1 second cycle.
                    val arrowOffset by infiniteTransition.animateFloat(
                        initialValue = 0f,
                        targetValue = 4f,
                        animationSpec = infiniteRepeatable(
                            animation = tween(500, easing = LinearEasing),
                            repeatMode = RepeatMode.Reverse
                        ),
                        label = "scrollArrowOffset"
                    )
                    
                    // CenterEnd places the arrow over the last visible tabs, and the 70% black
                    // circle keeps it readable above them.
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .offset(x = arrowOffset.dp, y = 0.dp)
                            .background(
                                color = Color.Black.copy(alpha = 0.7f),
                                shape = CircleShape
                            )
                            .padding(2.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                            contentDescription = "Scroll for more",
                            modifier = Modifier.size(16.dp),
                            tint = Color.White
                        )
                    }
                }
            }
        }
    }
}

/**
 * This draws one tab as an optional 16 dp icon followed by its label. A selected tab turns the
 * icon and text red, makes the text bold and adds a red underline.
 */
@Composable
fun TopNavTabButton(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    isTV: Boolean,
    iconResId: Int? = null,
    imageVector: ImageVector? = null
) {
    AdaptiveFocusableCard(
        onClick = onClick,
        isTV = isTV
    ) {
        Box(
            modifier = Modifier
                .clickable { onClick() }
                .padding(horizontal = 10.dp, vertical = 6.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // The same colour goes to both the icon tint and the text, so the icon and the
                // label always change together on selection.
                val tintColor = if (selected) Color(0xFFE53935) else Color.White
                // imageVector wins when both are given. With neither, the tab shows text only.
                if (imageVector != null) {
                    Icon(
                        imageVector = imageVector,
                        contentDescription = text,
                        modifier = Modifier.size(16.dp),
                        tint = tintColor
                    )
                } else if (iconResId != null) {
                    Icon(
                        painter = painterResource(id = iconResId),
                        contentDescription = text,
                        modifier = Modifier.size(16.dp),
                        tint = tintColor
                    )
                }
                Text(
                    text = text,
                    color = tintColor,
                    fontSize = 13.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
                )
            }
            if (selected) {
                // matchParentSize makes this Box as wide as the padded tab.
                // wrapContentHeight(Bottom) with height(3.dp) then shrinks it to a 3 dp bar at the
                // bottom edge, drawn above the Row because it comes later in the Box.
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .wrapContentHeight(Alignment.Bottom)
                        .height(3.dp)
                        .background(Color(0xFFE53935))
                        .align(Alignment.BottomCenter)
                )
            }
        }
    }
}

/**
 * This does the same job as TopNavTabButton, but the icon is a remote image loaded by URL, and the
 * label is kept to one line.
 */
@Composable
fun TopNavTabButtonWithImage(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    isTV: Boolean,
    imageUrl: String? = null
) {
    AdaptiveFocusableCard(
        onClick = onClick,
        isTV = isTV
    ) {
        Box(
            modifier = Modifier
                .clickable { onClick() }
                .padding(horizontal = 10.dp, vertical = 6.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Display circular image if available
                if (imageUrl != null) {
                    val context = LocalContext.current
                    // crossfade(true) fades the image in once it has loaded, instead of making it
                    // appear all at once.
                    val imageRequest = ImageRequest.Builder(context)
                        .data(imageUrl)
                        .crossfade(true)
                        .build()
                    
                    // The image is cropped to fill a 20 dp circle, so service logos of any aspect
                    // ratio keep the same round shape.
                    AsyncImage(
                        model = imageRequest,
                        contentDescription = text,
                        modifier = Modifier
                            .size(20.dp)
                            .clip(CircleShape),
                        contentScale = ContentScale.Crop
                    )
                }
                
                // softWrap false with maxLines 1 and an ellipsis keeps a long service name on one
                // line and stops it from making the bar taller.
                Text(
                    text = text,
                    color = if (selected) Color(0xFFE53935) else Color.White,
                    fontSize = 13.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1
                )
            }
            if (selected) {
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .wrapContentHeight(Alignment.Bottom)
                        .height(3.dp)
                        .background(Color(0xFFE53935))
                        .align(Alignment.BottomCenter)
                )
            }
        }
    }
}

/** One tab per special service, with the service's image and name. */
@Composable
fun LazyItemScope.specialServiceItem(
    specialServices: List<Map<String, Any?>>,
    index: Int,
    currentPage: String,
    selectedSpecialServiceId: Int?,
    onSpecialServiceSelected: ((Map<String, Any?>) -> Unit)?,
    isTV: Boolean
) {
    // index comes from items(specialServices.size), so it is always within the list's range here.
    val service = specialServices[index]
    // A missing or non-numeric id becomes -1.
    val serviceId = (service["id"] as? Number)?.toInt() ?: -1
    // "name" is tried first, then "title". If both are absent the tab gets an empty label.
    val name = (service["name"] ?: service["title"])?.toString() ?: ""
    @Suppress("UNCHECKED_CAST")
    val onClick = remember(service, onSpecialServiceSelected) {
        TopNavigationBarServiceClick(name, serviceId, service as Map<String, Any>, onSpecialServiceSelected)
    }
    TopNavTabButtonWithImage(
        text = name,
        selected = currentPage == "special_service" && serviceId == selectedSpecialServiceId,
        onClick = onClick,
        isTV = isTV,
        imageUrl = service["image"] as? String
    )
}

@Composable
fun LazyItemScope.TopNavigationBarClassementTab(currentPage: String, navController: NavController, isTV: Boolean) {
    // The click lambda is remembered per navController, so recompositions pass the same instance
    // to the button.
    val onClick = remember(navController) { { navController.navigate("classement") } }
    // Selection is checked against currentPage, which is independent of the route this tab
    // navigates to.
    TopNavTabButton("Classement", currentPage == "classement", onClick, isTV, R.drawable.classement_icon)
}

@Composable
fun LazyItemScope.TopNavigationBarRequestTab(currentPage: String, navController: NavController, isTV: Boolean) {
    // The tab navigates to survey but is highlighted only when currentPage is request.
    val onClick = remember(navController) { { navController.navigate("survey") } }
    TopNavTabButton("Request", currentPage == "request", onClick, isTV, R.drawable.ic_survey)
}

@Composable
fun LazyItemScope.TopNavigationBarFavoritesTab(currentPage: String, navController: NavController, isTV: Boolean) {
    // The tab navigates to favorite but is highlighted only when currentPage is favorites.
    val onClick = remember(navController) { { navController.navigate("favorite") } }
    TopNavTabButton("Favorites", currentPage == "favorites", onClick, isTV, R.drawable.favorite_icon)
}

@Composable
fun LazyItemScope.TopNavigationBarSearchTab(currentPage: String, navController: NavController, isTV: Boolean) {
    // This tab uses the built-in Search vector instead of a drawable, passed by name because it is
    // not the positional iconResId.
    val onClick = remember(navController) { { navController.navigate("search") } }
    TopNavTabButton("Search", currentPage == "search", onClick, isTV, imageVector = Icons.Default.Search)
}
