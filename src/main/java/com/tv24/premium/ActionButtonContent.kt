/*
 * Renders the details-page action buttons. ActionButton puts a full-width colored box inside
 * AdaptiveFocusableCard, and ActionButtonContent lays out at most one icon followed by the label
 * inside that box. Colors, icon and click handler all come from the caller. An optional
 * FocusRequester lets a screen move TV focus to a given button.
 */
package com.tv24.premium

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

/**
 * Icon and centered label shown inside ActionButton.
 * The vector icon takes precedence over the drawable resource.
 */
@Composable
private fun ActionButtonContent(
    icon: ImageVector?,
    iconRes: Int?,
    text: String,
    iconColor: Color,
    textColor: Color
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // When icon and iconRes are both null, no icon is drawn and the Row holds only the text,
        // so the 8.dp spacing never appears.
        when {
            icon != null -> Icon(icon, null, modifier = Modifier.size(20.dp), tint = iconColor)
            iconRes != null -> Icon(painter = painterResource(iconRes), contentDescription = null, modifier = Modifier.size(20.dp), tint = iconColor)
        }
        // Weight with fill = false caps the label at the width left after the icon without
        // stretching it, so a long label wraps instead of pushing the icon out.
        Text(text = text, modifier = Modifier.weight(1f, fill = false), textAlign = TextAlign.Center, color = textColor)
    }
}

/** A full-width button of the details page (PLAY, TRAILER, favourite), focusable on TV. */
@Composable
fun ActionButton(
    action: String,
    isTV: Boolean,
    icon: ImageVector? = null,
    iconRes: Int? = null,
    iconTint: Color = Color.White,
    contentColor: Color = Color.White,
    containerColor: Color,
    onClick: () -> Unit,
    focusRequester: FocusRequester? = null
) {
    AdaptiveFocusableCard(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier),
        isTV = isTV
    ) {
        // The colored Box fills the card's width and centers the content, with 12.dp vertical
        // padding on TV and 10.dp otherwise.
        androidx.compose.foundation.layout.Box(
            modifier = Modifier.fillMaxWidth().background(containerColor).padding(vertical = if (isTV) 12.dp else 10.dp),
            contentAlignment = Alignment.Center
        ) {
            ActionButtonContent(icon, iconRes, action, iconTint, contentColor)
        }
    }
}
