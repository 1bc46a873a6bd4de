/*
 * Draws a rounded chip whose red fill and bold text both mean selectedYear is null, and clicking
 * it always reports null through onYearSelected. When isTV is true, padding and font size grow.
 */
package com.tv24.premium

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/* "Any" entry of the year picker; highlighted while no year is selected and clears the selection when clicked */
@Composable
internal fun BoxScope.YearPickerDropdownBoxContent(
  selectedYear: Int?,
  onYearSelected: (Int?) -> Unit,
  isTV: Boolean
) {
  // Clip comes before background so the fill stays inside the 6 dp corners, and clickable comes
  // before padding so the padded area also takes clicks.
  Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(6.dp)).background(if (selectedYear == null) Color(0xFFE53935) else Color(0xFF2A2A2A)).clickable(onClick = { onYearSelected(null) }).padding(horizontal = if (isTV) 14.dp else 10.dp, vertical = if (isTV) 10.dp else 8.dp), contentAlignment = Alignment.Center) {
    // Bold uses the same null test as the red fill, which keeps the two in step.
    Text("Any", color = Color.White, fontSize = if (isTV) 14.sp else 12.sp, fontWeight = if (selectedYear == null) FontWeight.Bold else FontWeight.Normal)
  }
}
