/*
 * Draws a 300 by 40dp white-outlined bar that looks like a search field but holds only placeholder
 * text and a search icon. A tap anywhere on it calls navigateToSearch, which sends the given
 * NavController to the "search" route.
 */
package com.tv24.premium

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

@Composable
fun SearchBox(
    type: String,
    navController: NavController,
    watchProvider: String
) {
    // Border and clickable come before padding, so the outline and tap area span the whole bar
    // while only the content is inset 12dp on each side.
    Box(
        modifier = Modifier
            .width(300.dp)
            .height(40.dp)
            .border(1.5.dp, Color.White, RoundedCornerShape(15.dp))
            .clickable {
                // The tab is fixed to "series" here, but navigateToSearch uses only navController,
                // so type, watchProvider and tab never reach the search screen.
                navigateToSearch(type, navController, watchProvider, "series")
            }
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives the placeholder all the width the icon leaves. That is 300dp minus
            // 24dp of padding minus the default 24dp icon, or 252dp, which pushes the icon to the
            // right edge.
            Text(
                text = "Search...",
                modifier = Modifier.weight(1f),
                style = TextStyle(
                    color = Color.White,
                    fontSize = 14.sp
                )
            )
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = "Search",
                tint = Color.White
            )
        }
    }
}

/** Opens the search page (its route takes no arguments). */
fun navigateToSearch(type: String, navController: NavController, watchProvider: String, tab: String) {
    navController.navigate("search")
}
