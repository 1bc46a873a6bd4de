package com.tv24.premium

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
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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

private val TextWhite = Color.White
private val TextGray = Color(0xFFB0B0B0)

/**
 * Each item is read by the keys "id", "image" and "title". The type must be exactly "Podcasts",
 * "TV Shows" or "Movies" for a card click to navigate, and it is also shown in the empty-state
 * text.
 */
@Composable
private fun FavoritesContent(
    title: String,
    items: List<Map<String, Any>>,
    isTV: Boolean,
    navController: NavController,
    type: String
) {
    // An empty list shows only a centred message; the header and grid are not built at all.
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
        // This column scrolls, so the grid inside is given a height of (items / columns + 1) rows.
        // For example, 10 phone items make 10 / 4 + 1 = 3 rows, or 540dp at 180dp per row. An
        // exact multiple such as 8 also gives 3 rows, one of them empty.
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
                // The count is the raw list size, with no singular form for one item.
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
                items(items) { itemMap ->
                    Card(
                        modifier = Modifier
                            .clickable {
                                // Any type outside the three listed makes the click do nothing.
                                when (type) {
                                    "Podcasts" -> {
                                        navController.navigate("podcastDetail/${itemMap["id"] ?: ""}") {
                                            // Popping up to "favorites", but not including it,
                                            // keeps favorites as the back target and drops any
                                            // screens opened above it. launchSingleTop stops a
                                            // second copy when the same route is already on top.
                                            popUpTo("favorites") { inclusive = false }
                                            launchSingleTop = true
                                        }
                                    }
                                    "TV Shows" -> {
                                        navController.navigate("series/${itemMap["id"] ?: ""}") {
                                            popUpTo("favorites") { inclusive = false }
                                            launchSingleTop = true
                                        }
                                    }
                                    "Movies" -> {
                                        navController.navigate("movie/${itemMap["id"] ?: ""}") {
                                            popUpTo("favorites") { inclusive = false }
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
                            // The "image" value goes to the image loader as it is. A missing value
                            // or a failed load falls back to the gallery icon.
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
                            // A missing title shows as blank text and an empty content
                            // description. Long titles are cut at two lines.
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
