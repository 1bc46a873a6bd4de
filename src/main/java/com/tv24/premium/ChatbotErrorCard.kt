/*
 * Shows a conversation item's error message as red text in a rounded dark card, sized larger when
 * isTV is set; callers draw it by invoking the instance as a composable.
 */
package com.tv24.premium

import androidx.compose.foundation.layout.BoxScope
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

internal class ChatbotErrorCard(
  private val conversationItem: ConversationItem,
  private val isTV: Boolean,
) {
  @Composable
  operator fun invoke(scope: BoxScope) {
    // errorMessage is read with !!, so an item without one throws while composing. TV uses 18sp
    // text with 24dp by 20dp padding, and other devices use 16sp with 20dp by 16dp.
    Card(
      shape = RoundedCornerShape(16.dp),
      colors =
        CardDefaults.cardColors(
          containerColor = Color(0xFF1A2942),
        ),
      content = {
        Text(
          text = conversationItem.errorMessage!!,
          color = Color.Red,
          fontSize = if (isTV) 18.sp else 16.sp,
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
