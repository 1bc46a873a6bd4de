/*
 * Draws the inside of one server entry: a radio button and the server name. When selectedUrlId
 * equals this row's id, the row gets a pale red background and bold text. Clicking the row or the
 * radio button sets the selection and launches switchPlayerUrl. That function fetches the server
 * list, finds the entry with this id, saves its api_url and the id, reloads the player, and closes
 * the list. The two wrapper functions at the end only forward to switchPlayerUrl.
 */
package com.tv24.premium

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PlayerUrlRowContent(
    private val id: Int,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val onChangedUrl: () -> Unit,
    private val onDismiss: () -> Unit,
    private val selectedUrlId: MutableState<Int?>,
    private val name: String
) {

    @Composable
    operator fun invoke(boxScope: BoxScope) {
        // Reading the state here subscribes this composable to it, so each row recomposes and
        // repaints whenever any card or row changes the selection.
        val selected = selectedUrlId.value
        val isSelected = selected == id
        // The handler is cached across recompositions and rebuilt only when a captured value
        // changes; the radio button's handler below is created anew on each composition.
        val onClickCard: () -> Unit = remember(id, coroutineScope, context, onChangedUrl, onDismiss) {
            {
                selectedUrlId.value = id
                coroutineScope.launch {
                    switchPlayerUrl(context, id, onChangedUrl, onDismiss)
                }
            }
        }
        Row(
            modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClickCard)
            .background(
                if (isSelected) Color(0xFFFFCDD2) else Color.Transparent,
                RoundedCornerShape(10.dp)
            )
            .padding(horizontal = 8.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(
            selected = isSelected,
            onClick = {
                selectedUrlId.value = id
                coroutineScope.launch {
                    switchPlayerUrlFromRadio(context, id, onChangedUrl, onDismiss)
                }
            },
            colors = RadioButtonDefaults.colors(
                selectedColor = Color(0xFFE53935),
                unselectedColor = Color(0xFF757575)
            )
        )
        Text(
            text = name,
            color = Color(0xFF212121),
            fontSize = 16.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
            modifier = Modifier.padding(start = 12.dp)
        )
    }
    }
}

/**
 * Switches the app to the server [id] of the backend's list: ApiService's next calls go to its
 * api_url and Settings shows it chosen; then the player reloads ([onChangedUrl]) and the list
 * closes.
 */
suspend fun switchPlayerUrl(context: Context, id: Int, onChangedUrl: () -> Unit, onDismiss: () -> Unit) {
    // This fetches the server list again rather than using the list on screen. Ids are compared as
    // Numbers converted to Int, so an id parsed as 3.0 still matches 3. A missing entry, a missing
    // api_url or a non-String api_url gives null.
    val apiUrl = ApiService(context).getServerUrls().urls.firstOrNull { (it["id"] as? Number)?.toInt() == id }?.get("api_url") as? String
    // When no server matches, nothing is saved and the player is not reloaded, but the list still
    // closes below.
    if (apiUrl != null) {
        StorageManager.setApiUrl(context, apiUrl)
        // Stores the id under "selected_url_id" in AppPrefs; apply writes in the background, so
        // this call does not wait for the disk.
        context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit().putInt("selected_url_id", id).apply()
        onChangedUrl()
    }
    onDismiss()
}

suspend fun switchPlayerUrlFromItem(context: Context, id: Int, onChangedUrl: () -> Unit, onDismiss: () -> Unit) =
    switchPlayerUrl(context, id, onChangedUrl, onDismiss)

suspend fun switchPlayerUrlFromRadio(context: Context, id: Int, onChangedUrl: () -> Unit, onDismiss: () -> Unit) =
    switchPlayerUrl(context, id, onChangedUrl, onDismiss)
