/*
 * Draws a category card: a cropped icon image, a translucent diagonal tint built from the given
 * colors, and a bottom-aligned block of title, subtitle and optional badges. CategoryCardContent
 * holds every size, spacing and text value and renders them when invoked as an operator inside a
 * ColumnScope. Each badge's text and colors come from a BadgeData entry.
 */
package com.tv24.premium

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * All values are fixed at construction, so a different look needs a new instance rather than
 * changed state.
 */
class CategoryCardContent(
    private val iconResId: Int,
    private val gradientColors: List<Color>,
    private val padding: Dp,
    private val title: String,
    private val titleSize: TextUnit,
    private val titleSubtitleSpacing: Dp,
    private val subtitle: String,
    private val subtitleSize: TextUnit,
    private val badges: List<BadgeData>,
    private val badgeSpacing: Dp,
    private val badgeCornerRadius: Dp,
    private val badgePaddingH: Dp,
    private val badgePaddingV: Dp,
    private val badgeTextSize: TextUnit,
) {
    /**
     * Needs a ColumnScope receiver to be called, though the body uses none of that scope's
     * members.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // Box children are drawn in order, so the icon sits at the bottom, the tint over it, and
        // the text column on top.
        Box(modifier = Modifier.fillMaxSize()) {
            Image(
                painter = painterResource(iconResId),
                contentDescription = null,
                modifier = Modifier.fillMaxSize().alpha(0.9f),
                contentScale = ContentScale.Crop,
            )
            // Translucent diagonal gradient tint over the icon
            Box(modifier = Modifier.fillMaxSize().background(
                Brush.linearGradient(gradientColors.map { it.copy(alpha = 0.3f) }, start = Offset.Zero, end = Offset.Infinite)
            ))
            // Arrangement.Bottom pushes title, subtitle and badges against the bottom edge, inset
            // by padding on every side.
            Column(modifier = Modifier.fillMaxSize().padding(padding), verticalArrangement = Arrangement.Bottom, horizontalAlignment = Alignment.CenterHorizontally) {
                // A title longer than two lines is cut with an ellipsis instead of growing upward.
                Text(title, color = Color.White, fontSize = titleSize, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, overflow = TextOverflow.Ellipsis, maxLines = 2)
                Spacer(Modifier.height(titleSubtitleSpacing))
                Text(subtitle, color = Color.White.copy(alpha = 0.9f), fontSize = subtitleSize, textAlign = TextAlign.Center, overflow = TextOverflow.Ellipsis, maxLines = 2)
                // This spacer is added even when there are no badges, so the subtitle keeps a gap
                // of titleSubtitleSpacing above the bottom padding.
                Spacer(Modifier.height(titleSubtitleSpacing))
                // An empty badge list adds no Row at all.
                if (badges.isNotEmpty()) {
                    Row(horizontalArrangement = Arrangement.spacedBy(badgeSpacing), verticalAlignment = Alignment.CenterVertically) {
                        for (badge in badges) {
                            // The background is applied before the padding, so the rounded colored
                            // shape also covers the padded area around the text.
                            Box(modifier = Modifier.background(badge.backgroundColor, RoundedCornerShape(badgeCornerRadius))
                                .padding(horizontal = badgePaddingH, vertical = badgePaddingV)) {
                                Text(badge.text, color = badge.textColor, fontSize = badgeTextSize, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
            }
        }
    }
}

/** A small label on a category card, e.g. "HD" or "New". */
data class BadgeData(val text: String, val backgroundColor: Color, val textColor: Color = Color.White)
