/*
 * Draws a fixed-size dark card that stacks a red icon, a bold white title and a gray description,
 * centered vertically and aligned to the start edge. The single isTV flag scales every dimension
 * together (card size, padding, icon size, gaps and font sizes), each slightly larger for TV.
 */
package com.tv24.premium

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun FeatureCard(icon: ImageVector, title: String, description: String, isTV: Boolean) {
    // The card is square and fixed in size, so longer text gets no extra room: 120 dp on TV, 110
    // dp otherwise.
    Card(
        modifier = Modifier.size(if (isTV) 120.dp else 110.dp),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF1E1E1E))
    ) {
        Column(
            modifier = Modifier.fillMaxSize().padding(if (isTV) 12.dp else 10.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(if (isTV) 22.dp else 20.dp),
                tint = Color(0xFFE53935)
            )
            // Gaps shrink along with the fonts: 8 and 3 dp on TV, 6 and 2 dp elsewhere.
            Spacer(Modifier.height(if (isTV) 8.dp else 6.dp))
            Text(title, color = Color.White, fontSize = if (isTV) 11.sp else 10.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(if (isTV) 3.dp else 2.dp))
            Text(description, color = Color.Gray, fontSize = if (isTV) 9.sp else 8.sp)
        }
    }
}
