/*
 * Shows a white menu icon that asks the shared CategoriesViewModel to open the categories drawer.
 * Both the wrapping Box and the inner IconButton call setDrawerVisibility(true) on a tap, and
 * their separate debug log messages show which handler received it.
 */
package com.tv24.premium

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun DrawerIconButton(viewModel: CategoriesViewModel) {
    Box(
        modifier = Modifier
            .clickable {
                Log.d("DrawerDebug", "Box area clicked")
                // This composable never passes false, so it can only open the drawer.
                viewModel.setDrawerVisibility(true)
            }
            .background(Color.Transparent)
    ) {
        // The Box has no size of its own, so it wraps this 48dp button, and the button's handler
        // normally takes the tap before the Box's.
        IconButton(
            onClick = {
                Log.d("DrawerDebug", "IconButton clicked")
                viewModel.setDrawerVisibility(true)
            },
            modifier = Modifier.size(48.dp)
        ) {
            Icon(
                imageVector = Icons.Default.Menu,
                contentDescription = "Categories",
                tint = Color.White
            )
        }
    }
}
