/*
 * Builds the body of a server URL picker: a title, then either a spinner while loading or a
 * scrolling list with one card per URL map, then a dismiss card at the bottom. isTV picks larger
 * padding, spacing and title size, and is passed down to each card.
 */
package com.tv24.premium

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun UrlSelectionColumnContent(
    isTV: Boolean,
    isLoading: Boolean,
    urls: List<Map<String, Any>>,
    selectedUrlId: Int?,
    onUrlSelected: (Int) -> Unit,
    onDismiss: () -> Unit
) {
    Column(
        modifier = Modifier.padding(all = if (isTV) 24.dp else 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Select Server URL",
            color = TextWhite,
            fontSize = if (isTV) 16.sp else 14.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(modifier = Modifier.height(if (isTV) 16.dp else 12.dp))

        // While isLoading is true, the urls are not shown at all, and a centred spinner in a 200dp
        // box takes their place.
        if (isLoading) {
            Box(
                modifier = Modifier.fillMaxWidth().height(200.dp),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = AccentRed)
            }
        } else {
            // The list has a fixed 300dp height, so a long list scrolls inside it and an empty
            // urls list leaves a blank 300dp area.
            LazyColumn(modifier = Modifier.fillMaxWidth().height(300.dp)) {
                // Each map is passed on unchanged with the shared selection and callback, and
                // UrlItemContent marks an item selected by comparing ids.
                items(urls) { item ->
                    UrlItemContent(
                        item = item,
                        selectedUrlId = selectedUrlId,
                        onUrlSelected = onUrlSelected,
                        isTV = isTV
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(if (isTV) 20.dp else 16.dp))

        // Dismiss card
        AdaptiveFocusableCard(
            onClick = onDismiss,
            isTV = isTV
        ) {
            // The same onDismiss callback goes to both the card's click and its inner content.
            UrlSelectionDismissContent(onDismiss)
        }
    }
}
