/*
 * Renders the Paramètres tab of the top navigation bar, selected when currentPage is "settings".
 */
package com.tv24.premium

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController

@Composable
fun LazyItemScope.TopNavigationBarSettingsTab(currentPage: String, navController: NavController, isTV: Boolean) {
    val isSelected = currentPage == "settings"
    val icon = R.drawable.settings_icon
    // This tab has no type callback, so every click navigates to the settings route.
    val onClick = remember(navController) { { navController.navigate("settings") } }
    TopNavTabButton("Paramètres", isSelected, onClick, isTV, icon)
}
