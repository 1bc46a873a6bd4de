/*
 * Wraps PlaceholderContent in the same rounded, dark card the response and error cards use,
 * passing isTV straight through; the card itself adds no padding or width modifier, and the
 * BoxScope argument goes unused.
 */
package com.tv24.premium

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class ChatbotPlaceholderCard(private val isTV: Boolean) {
  @Composable
  operator fun invoke(scope: BoxScope) {
    Card(
      shape = RoundedCornerShape(16.dp),
      colors =
        CardDefaults.cardColors(
          containerColor = Color(0xFF1A2942),
        ),
      content = { PlaceholderContent(isTV) },
    )
  }
}
