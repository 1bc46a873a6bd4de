/*
 * Renders one entry of the server URL list as a focusable card inside a lazy list. Each call reads
 * the map at the given position, takes its id and name, and builds a card click handler that marks
 * the id selected and then launches the server switch in coroutineScope. The card's content is a
 * PlayerUrlRowContent that shares the same selectedUrlId state, so the card or its row can move
 * the highlight.
 */
package com.tv24.premium

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PlayerUrlItemContent(
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val onChangedUrl: () -> Unit,
    private val onDismiss: () -> Unit,
    private val serverUrls: MutableState<List<Map<String, Any>>>,
    private val selectedUrlId: MutableState<Int?>
) {

    /**
     * index is a position in serverUrls.value, not an id. An index out of range throws.
     */
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        val server = serverUrls.value[index]
        // The id must be stored as an Int; if the id is missing or is any other number type, this
        // cast throws.
        val id: Int = server["id"] as Int
        // A missing or non-String name is shown as "Unknown URL".
        val name: String = server["name"] as? String ?: "Unknown URL"
        val onClickCard: () -> Unit = remember(id, coroutineScope, context, onChangedUrl, onDismiss) {
            {
                // The selection is set before the switch starts, so the highlight moves at once
                // instead of waiting for the network fetch.
                selectedUrlId.value = id
                coroutineScope.launch {
                    switchPlayerUrlFromItem(context, id, onChangedUrl, onDismiss)
                }
            }
        }
        AdaptiveFocusableCard(onClick = onClickCard, content = {
            val rowContent = remember(id, coroutineScope, context, onChangedUrl, onDismiss, selectedUrlId, name) {
                PlayerUrlRowContent(id, coroutineScope, context, onChangedUrl, onDismiss, selectedUrlId, name)
            }
            rowContent(this)
        })
    }
}
