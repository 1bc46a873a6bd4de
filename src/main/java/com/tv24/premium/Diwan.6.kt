package com.tv24.premium

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun CompetitionCard(
    competition: Competition,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // Held per card and only drives the border; selection state comes from the caller through
    // isSelected.
    var isFocused by remember { mutableStateOf(false) }

    AdaptiveFocusableCard(onClick = onClick) {
        Card(
            modifier = Modifier
                .width(140.dp)
                .height(100.dp)
                .focusable()
                .onFocusChanged { focusState -> isFocused = focusState.isFocused }
                .clickable(onClick = onClick)
                .border(
                    width = if (isFocused || isSelected) 3.dp else 0.dp,
                    color = when {
                        // Checked before isSelected, so a focused card always shows this colour,
                        // even when it is also selected.
                        isFocused -> Color(0xFF00C2A8)
                        // Same red as the selected container fill, so a selected card without
                        // focus has a border that blends into its own background.
                        isSelected -> Color(0xFFE50914)
                        else -> Color.Transparent
                    },
                    shape = RoundedCornerShape(12.dp)
                ),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (isSelected) {
                    Color(0xFFE50914)
                } else {
                    Color(0xFF1E1E1E)
                }
            ),
            elevation = CardDefaults.cardElevation(
                defaultElevation = if (isSelected) 8.dp else 2.dp
            )
        ) {
            CompetitionCardContent(competition, isSelected)
        }
    }
}
