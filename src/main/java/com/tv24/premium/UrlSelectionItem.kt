/*
 * Renders one selectable row of the URL choice list as a radio button beside the item's name. Both
 * click targets report the row's itemId to onUrlSelected, so the caller keeps the selection and
 * passes it back as isSelected. isTV only enlarges padding, spacing and font size.
 */
package com.tv24.premium

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun BoxScope.UrlItemCardContent(
    onUrlSelected: (Int) -> Unit,
    itemId: Int,
    itemName: String,
    isSelected: Boolean,
    isTV: Boolean
) {
    // The callback and id are the keys, so the lambda is rebuilt only when one of them changes.
    val onClick = remember(onUrlSelected, itemId) { { onUrlSelected(itemId) } }
    
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .background(
                if (isSelected) AccentRed.copy(alpha = 0.2f)
                else Color.Transparent
            )
            .padding(
                horizontal = if (isTV) 12.dp else 10.dp,
                vertical = if (isTV) 10.dp else 8.dp
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The radio button gets its own remembered lambda with the same keys, so tapping it
        // selects the same id as tapping the row.
        val onRadioButtonClick = remember(onUrlSelected, itemId) { { onUrlSelected(itemId) } }
        RadioButton(
            selected = isSelected,
            onClick = onRadioButtonClick,
            colors = RadioButtonDefaults.colors(
                selectedColor = AccentRed,
                unselectedColor = TextGray
            )
        )
        Spacer(modifier = Modifier.width(if (isTV) 10.dp else 8.dp))
        Text(
            text = itemName,
            color = if (isSelected) AccentRed else TextWhite,
            fontSize = if (isTV) 12.sp else 11.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
        )
    }
}
