/*
 * Draws a logout row: a tinted square badge holding an exit icon, a title with a subtitle beneath
 * it, and a trailing arrow icon. The row has no click handling of its own. isTV is the only input
 * and picks between two size sets, the larger one on TV, for padding, badge, icons, spacing and
 * font sizes. invoke is a composable extension on ColumnScope, so it must be called from inside a
 * Column.
 */
package com.tv24.premium

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Suppress("DEPRECATION")
internal class LogoutCardContent(val isTV: Boolean) {
    @Composable
    operator fun ColumnScope.invoke() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(if (isTV) 14.dp else 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The badge and icon sizes are paired so the icon keeps a small even margin. On TV a
            // 32dp box with an 18dp icon leaves 7dp on each side. Otherwise a 28dp box with a 16dp
            // icon leaves 6dp on each side.
            Box(
                modifier = Modifier
                    .size(if (isTV) 32.dp else 28.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(AccentRed.copy(alpha = 0.2f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Default.ExitToApp,
                    contentDescription = null,
                    modifier = Modifier.size(if (isTV) 18.dp else 16.dp),
                    tint = AccentRed,
                )
            }
            Spacer(
                modifier = Modifier.width(
                    if (isTV) 12.dp else 10.dp
                )
            )
            // weight(1f) gives the text column all the width left after the badge, spacer and
            // arrow, which pushes the arrow to the far end of the row. Without it the arrow would
            // sit right after the text.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "Logout",
                    color = TextWhite,
                    fontSize = if (isTV) 14.sp else 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(
                    modifier = Modifier.height(
                        2.dp
                    )
                )
                Text(
                    text = "Sign out of your account",
                    color = TextGray,
                    fontSize = if (isTV) 11.sp else 10.sp,
                )
            }
            // The arrow comes from the next_icon drawable and shares TextGray with the subtitle,
            // so only the badge carries the red accent.
            Icon(
                painter = painterResource(R.drawable.next_icon),
                contentDescription = null,
                modifier = Modifier.size(if (isTV) 16.dp else 14.dp),
                tint = TextGray,
            )
        }
    }
}
