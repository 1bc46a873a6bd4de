package com.tv24.premium

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlin.jvm.functions.Function3

/**
 * Uses the same 16dp rounded shape and container colour as the error and response cards; isTV is
 * only passed on to PlaceholderContent.
 */
private class ChatbotPlaceholderCard(private val isTV: Boolean) :
    Function3<BoxScope, Composer, Int, Unit> {
  override fun invoke(p1: BoxScope, p2: Composer, p3: Int) {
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
