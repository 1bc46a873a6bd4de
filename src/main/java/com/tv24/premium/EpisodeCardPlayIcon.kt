package com.tv24.premium

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Play icon shown on an episode card, slightly larger on TV. */
@Composable
private fun Icon(isTV: Boolean) {
    // Unlike the decorative action-button icons, this one carries a spoken description for screen
    // readers.
    Icon(Icons.Default.PlayArrow, "Play episode", Modifier.size(if (isTV) 22.dp else 20.dp), Color.White)
}
