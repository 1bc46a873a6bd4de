package com.tv24.premium

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A card that touch and the D-pad both reach: it takes focus, grows by [scale] and shows a white
 * border while focused (on TV or D-pad), and runs [onClick] on a tap or on Centre/Enter. While
 * [isLoading] it ignores clicks and shows a spinner over its content.
 */
@Composable
fun AdaptiveFocusableCard(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isTV: Boolean = false,
    isDpad: Boolean = isTV,
    cornerRadius: Dp = 8.dp,
    scale: Float = 1.05f,
    isLoading: Boolean = false,
    isServiceCard: Boolean = false,
    onFocusChanged: (Boolean) -> Unit = {},
    content: @Composable BoxScope.() -> Unit
) {
    var focused by remember { mutableStateOf(false) }
    val highlight = focused && (isDpad || isServiceCard)
    val shape = RoundedCornerShape(cornerRadius)
    Box(
        modifier = modifier
            .scale(if (highlight) scale else 1f)
            .border(2.dp, if (highlight) Color.White else Color.Transparent, shape)
            .clip(shape)
            .onFocusChanged {
                focused = it.isFocused
                onFocusChanged(it.isFocused)
            }
            .clickable(enabled = !isLoading, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        content()
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color(0xFFE53935))
        }
    }
}
