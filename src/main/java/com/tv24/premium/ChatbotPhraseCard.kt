/*
 * Shows one phrase as white text in a rounded dark blue card, sizing the text and its padding for
 * TV or phone.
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

/**
 * As a BoxScope extension, it can be called only inside a Box content block.
 */
@Composable
fun BoxScope.ChatbotPhraseCard(
    isTV: Boolean,
    phrase: String
    ) {

    // A bare Modifier sets no size here, so the card takes the size of its padded text.
    Card(
        colors = CardDefaults.cardColors(
            containerColor = Color(0xFF1E3A5F)
        ),
        shape = RoundedCornerShape(20.dp),
        modifier = Modifier
    ) {
        // With isTV set, the padding is 20 dp by 12 dp and the text is 16 sp; otherwise it is 16
        // dp by 10 dp and 14 sp.
        Text(
            text = phrase,
            modifier = Modifier
                .padding(
                    horizontal = if (isTV) 20.dp else 16.dp,
                    vertical = if (isTV) 12.dp else 10.dp
                ),
            color = Color.White,
            fontSize = if (isTV) 16.sp else 14.sp
        )
    }
}
