package com.tv24.premium

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

// ── Colors ────────────────────────────────────────────────────────────────────
private val TextWhite    = Color.White
private val TextGray     = Color(0xFFB0B0B0)

/**
 * Lists favorite channels in a grid under a header with the title and count; isTV switches to
 * larger sizes and six columns instead of four.
 */
@Composable
private fun FavoritesChannelsContent(
    title: String,
    items: List<Map<String, Any?>>,
    allChannels: List<Map<String, Any?>>,
    isTV: Boolean,
    navController: NavController
) {
    // An empty list shows a text message instead of the grid, so the grid's height formula only
    // ever runs with at least one item.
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

            // Integer division plus one row sets the grid height; on TV, 8 items give (8 / 6 + 1)
            // × 220 = 440dp, and on phones 4 items give (4 / 4 + 1) × 180 = 360dp.
            val cols = if (isTV) 6 else 4
            // Fixed height so the grid can sit inside the vertically scrolling column
            LazyVerticalGrid(
                columns = GridCells.Fixed(cols),
                modifier = Modifier.height(((items.size / cols + 1) * (if (isTV) 220 else 180)).dp),
                verticalArrangement = Arrangement.spacedBy(if (isTV) 12.dp else 10.dp),
                horizontalArrangement = Arrangement.spacedBy(if (isTV) 12.dp else 10.dp)
            ) {
                // Each tile receives the full allChannels list along with its own channel map.
                items(items) { channel ->
                    FavoritesChannelItem(channel, navController, allChannels, isTV)
                }
            }
        }
    }
}
