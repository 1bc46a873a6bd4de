/*
 * Shows one category's channels as a grid. On entry, and again whenever categoryId changes, it
 * reads the saved channel ids from preferences, fetches that category's items for them and stores
 * the result in state. A spinner shows until then, and an empty result shows a message.
 */
package com.tv24.premium

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController

/** The channels of one category that the account may watch; a click opens the live player. */
@Composable
fun DemoChannelsScreen(navController: NavHostController, categoryId: Int) {
    val context = LocalContext.current
    val isTV = remember { isTvDevice(context) }
    var channels by remember { mutableStateOf<List<Map<String, Any?>>?>(null) }
    LaunchedEffect(categoryId) {
        val ids = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
            .getStringSet("channelsIds", null).orEmpty().mapNotNull { it.toIntOrNull() }
        channels = ApiService(context).getCategoryItems("channels", categoryId, ids)
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0B0F1A))
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        // Copied to a local val so the null check below can smart-cast, which the delegated state
        // property does not allow.
        val list = channels
        when {
            list == null -> CircularProgressIndicator()
            list.isEmpty() -> Text("No channels available", color = Color.White)
            else -> {
                // The grid title comes from the first channel's category field, or is empty when
                // that field is absent.
                val name = list.first()["category"]?.toString().orEmpty()
                ItemsGrid(list, name, categoryId, "channels", isTV, { channel ->
                    openGridItem("channels", navController, list, context, emptyList(), name, categoryId, channel)
                }, GridSize.MEDIUM)
            }
        }
    }
}
