/*
 * Draws a round, clickable icon button whose lit look follows the caller's isFocused flag rather
 * than Compose's own focus state, while focusRequester lets the caller move focus onto it.
 */
package com.tv24.premium

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** A round player button showing [icon]; while [isFocused] (the D-pad's choice) it is ringed and lit. */
@Composable
fun FocusableIconButton(
    isFocused: Boolean,
    @DrawableRes icon: Int,
    contentDescription: String,
    onClick: () -> Unit,
    focusRequester: FocusRequester,
    size: Dp
) {
    // The circle is 12 dp wider than the icon so the 2 dp ring and the tinted fill show around it:
    // for size 40 dp the box is 52 dp. Unfocused, the fill and ring are transparent but still
    // drawn, so the button keeps its size when focus moves.
    Box(
        modifier = Modifier
            .size(size + 12.dp)
            .clip(CircleShape)
            .background(if (isFocused) AccentRed.copy(alpha = 0.6f) else Color.Transparent)
            .border(2.dp, if (isFocused) Color.White else Color.Transparent, CircleShape)
            .focusRequester(focusRequester)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(icon),
            contentDescription = contentDescription,
            modifier = Modifier.size(size).padding(4.dp)
        )
    }
}
