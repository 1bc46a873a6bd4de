/*
 * Renders one server URL entry, read from an untyped map, as a focusable card that shows whether
 * the entry is selected and reports its id when clicked.
 */
package com.tv24.premium

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun UrlItemContent(
    item: Map<String, Any>,
    selectedUrlId: Int?,
    onUrlSelected: (Int) -> Unit,
    isTV: Boolean
) {
    // A missing or non-Int id becomes -1, so every such entry reports -1 when clicked.
    val itemId = (item["id"] as? Int) ?: -1
    val itemName = item["name"] as? String ?: "Unknown"
    val isSelected = selectedUrlId == itemId

    AdaptiveFocusableCard(
        onClick = remember(onUrlSelected, itemId) { { onUrlSelected(itemId) } },
        isTV = isTV
    ) {
        UrlItemCardContent(
            itemName = itemName,
            isSelected = isSelected,
            isTV = isTV,
            onUrlSelected = onUrlSelected,
            itemId = itemId
        )
    }
}
