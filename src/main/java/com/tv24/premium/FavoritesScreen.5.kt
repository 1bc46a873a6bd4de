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

// Lays out the favourite channels list: a placeholder when there are no
// channels, otherwise a header with a count and a grid of channel items.
@Composable
private fun FavoritesChannelsContentInline(
    title: String,
    items: List<Map<String, Any>>,
    allChannels: List<Map<String, Any>>,
    isTV: Boolean,
    navController: NavController
) {
    // An empty list shows this placeholder in place of the header and grid.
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
                // The count is that of the favourites shown, not of allChannels.
                Text(
                    "${items.size} channels",
                    color = TextGray,
                    fontSize = if (isTV) 12.sp else 11.sp
                )
            }

            // The column count also sets the grid height, computed as (size / columns + 1) rows of
            // 220 or 180 dp. For example, 12 channels on a phone give 12 / 5 + 1 = 3 rows, which
            // is 540 dp.
            val columnsCount = if (isTV) 6 else 5
            // Fixed height sized to the row count; the grid itself does not scroll
            LazyVerticalGrid(
                columns = GridCells.Fixed(columnsCount),
                modifier = Modifier.height(((items.size / columnsCount + 1) * (if (isTV) 220 else 180)).dp),
                verticalArrangement = Arrangement.spacedBy(if (isTV) 12.dp else 10.dp),
                horizontalArrangement = Arrangement.spacedBy(if (isTV) 12.dp else 10.dp),
                userScrollEnabled = false
            ) {
                // Stream ids are compared as strings, so a numeric id and its text form match. The
                // index is looked up in allChannels, not in this favourites list. When no channel
                // matches, indexOfFirst gives -1, which is raised to 0, so the player opens at the
                // first channel.
                items(items) { channel ->
                    ChannelItem(
                        channel = channel,
                        isTV = isTV,
                        scale = 1f,
                        onFocusChange = {},
                        onClick = {
                            val streamId = channel["stream_id"].toString()
                            val index = allChannels.indexOfFirst { it["stream_id"].toString() == streamId }.coerceAtLeast(0)
                            navController.navigate(AppNavItem.Player.createRoute(streamId, index))
                        }
                    )
                }
            }
        }
    }
}
