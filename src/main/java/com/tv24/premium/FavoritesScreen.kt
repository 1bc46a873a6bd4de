package com.tv24.premium

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Selected tabs take the red fill and all others the dark grey.
 */
private val TabUnselectedBg = Color(0xFF2A2A2A)
private val TabSelectedBg = Color(0xFFDC1E28)
private val TextWhite = Color.White

// Selectable tab with an icon and a label inside a focusable card.
@Composable
private fun FavoriteTab(text: String, icon: Int, selected: Boolean, onClick: () -> Unit, isTV: Boolean) {
    AdaptiveFocusableCard(
        onClick = onClick,
        isTV = isTV) {
        // Modifier order matters here. Clip comes before background so the fill takes the rounded
        // corners, and clickable sits before padding so the padded area also responds to taps.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .background(if (selected) TabSelectedBg else TabUnselectedBg)
                .clickable(onClick = onClick)
                .padding(horizontal = 20.dp, vertical = 12.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                // No content description is needed, because the label text beside the icon already
                // names the tab.
                Icon(
                    painter = painterResource(icon),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = TextWhite
                )
                Spacer(Modifier.width(8.dp))
                // Bold weight marks the selected tab as well as its red background.
                Text(
                    text = text,
                    color = TextWhite,
                    fontSize = 14.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
                )
            }
        }
    }
}
