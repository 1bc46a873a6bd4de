/*
 * Draws a fixed-style white label and holds no state; the caller's selected flag picks only the
 * font weight.
 */
package com.tv24.premium

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/* Label of TypeSwitchButton, bold while selected */
@Composable
internal fun TypeSwitchButtonTextContent(
  selected: Boolean,
  text: String
) {
  // Color, size and padding stay the same in both states, so selection shows through weight alone.
  Text(text, modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp), color = Color.White, fontSize = 12.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal)
}
