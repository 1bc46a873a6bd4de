/*
 * Draws an episode tile: a 16:9 picture with a centered, translucent circular play badge, then a
 * title of up to two lines. The episode arrives as an untyped map, so the picture and title are
 * read by key. When those keys give nothing usable, it falls back to the series image and a
 * numbered placeholder.
 */
package com.tv24.premium

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/** Play icon shown on an episode card, slightly larger on TV. */
@Composable
private fun EpisodeCardPlayIcon(isTV: Boolean) {
    Icon(Icons.Default.PlayArrow, "Play episode", Modifier.size(if (isTV) 22.dp else 20.dp), Color.White)
}

/**
 * An episode of the selected season: its picture (the series' cover when it has none) with the play
 * icon, then "<index>. <title>". [index] is the 1-based episode number.
 */
@Composable
fun EpisodeCard(episode: Map<String, Any?>, serieImage: String, isTV: Boolean, index: Int, onClick: () -> Unit) {
    AdaptiveFocusableCard(onClick = onClick, isTV = isTV) {
        // Width is 200.dp on TV and 160.dp otherwise; with the 16:9 box below, the picture is
        // 112.5.dp or 90.dp tall.
        Column(modifier = Modifier.width(if (isTV) 200.dp else 160.dp).background(Color(0xFF1F2937))) {
            Box(modifier = Modifier.aspectRatio(16 / 9f), contentAlignment = Alignment.Center) {
                // The series image is used when episodeImage is missing, is not a String, or is
                // empty.
                AsyncImage(
                    model = (episode["episodeImage"] as? String)?.takeIf { it.isNotEmpty() } ?: serieImage,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                // Black at 60% alpha with 6.dp padding keeps the white icon readable over bright
                // pictures.
                Box(Modifier.clip(CircleShape).background(Color.Black.copy(alpha = 0.6f)).padding(6.dp)) { EpisodeCardPlayIcon(isTV) }
            }
            // If the map has no title, or it is null, index 3 shows "3. Episode 3"; any other
            // value is shown in its string form.
            Text(
                text = "$index. ${episode["title"] ?: "Episode $index"}",
                color = Color.White,
                fontSize = if (isTV) 13.sp else 11.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(8.dp)
            )
        }
    }
}
