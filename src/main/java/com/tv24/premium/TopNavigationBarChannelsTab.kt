/*
 * Renders the Live TV tab of the top navigation bar, marked selected when currentPage is
 * "channels".
 */
package com.tv24.premium

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController

@Composable
fun LazyItemScope.TopNavigationBarChannelsTab(
    currentPage: String,
    onTypeChanged: ((String) -> Unit)?,
    navController: NavController,
    isTV: Boolean
) {
    val isSelected = currentPage == "channels"
    val icon = R.drawable.ic_live
    val onClick = remember(onTypeChanged, navController) {
        {
            // The app navigates to home/channels only when onTypeChanged is null, because invoking
            // a present callback yields Unit, which is never null.
            onTypeChanged?.invoke("channels") ?: navController.navigate("home/channels")
        }
    }
    TopNavTabButton("Live TV", isSelected, onClick, isTV, icon)
}
