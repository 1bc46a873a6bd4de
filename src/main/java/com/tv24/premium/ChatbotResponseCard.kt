/*
 * Shows a chat message's text in white inside a rounded dark card, drawn by invoking the instance
 * as a composable; the BoxScope argument is not read.
 */
package com.tv24.premium

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ChatbotResponseCard(private val response: ChatMessage, private val isTV: Boolean) {
  @Composable
  operator fun invoke(scope: BoxScope) {
    // fillMaxWidth makes this card span its parent, while the error and placeholder cards pass no
    // width modifier. TV uses 18sp text on 28sp lines with 24dp by 20dp padding, and other devices
    // use 16sp on 24sp lines with 20dp by 16dp.
    Card(
      modifier = Modifier.fillMaxWidth(),
      shape = RoundedCornerShape(16.dp),
      colors =
        CardDefaults.cardColors(
          containerColor = Color(0xFF1A2942),
        ),
      content = {
        Text(
          text = response.message,
          color = Color.White,
          fontSize = if (isTV) 18.sp else 16.sp,
          lineHeight = if (isTV) 28.sp else 24.sp,
          modifier =
            Modifier.padding(
              horizontal = if (isTV) 24.dp else 20.dp,
              vertical = if (isTV) 20.dp else 16.dp,
            ),
        )
      },
    )
  }
}
