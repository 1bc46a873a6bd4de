package com.tv24.premium

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

private val TextWhite = Color.White
private val TextGray = Color(0xFFB0B0B0)

// Shows an empty-state message when there are no favorites, or a titled count
// header and a grid of favorite items otherwise.
@Composable
private fun FavoritesContentInline(
    title: String,
    items: List<Map<String, Any?>>,
    isTV: Boolean,
    navController: NavController,
    type: String
) {
    // An empty list shows only the message box and returns early, so no header or grid is
    // composed.
    if (items.isEmpty()) {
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
        return
    }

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

        // TV layouts show six columns and other layouts show five. The grid height below depends
        // on this value.
        val cols = if (isTV) 6 else 5
        // The grid height is fixed from the item count: rows = items.size / cols + 1, and each row
        // gets 220dp on TV or 180dp otherwise. For example, 7 items on TV give 7 / 6 + 1 = 2 rows,
        // or 440dp, and 12 items give 3 rows, or 660dp.
        LazyVerticalGrid(
            columns = GridCells.Fixed(cols),
            modifier = Modifier.height(((items.size / cols + 1) * (if (isTV) 220 else 180)).dp),
            verticalArrangement = Arrangement.spacedBy(if (isTV) 12.dp else 10.dp),
            horizontalArrangement = Arrangement.spacedBy(if (isTV) 12.dp else 10.dp)
        ) {
            // Each item gets the same type, navController and isTV as this screen.
            items(items) { item -> FavoritesContentInlineItem(item, type, navController, isTV) }
        }
    }
}
