/*
 * Renders the Profil tab of the top navigation bar, selected when currentPage is "profile".
 */
package com.tv24.premium

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController

@Composable
fun LazyItemScope.TopNavigationBarProfileTab(currentPage: String, navController: NavController, isTV: Boolean) {
    val isSelected = currentPage == "profile"
    val icon = R.drawable.user_icon
    // This tab has no type callback, so every click navigates to user_info; the lambda is
    // remembered per controller.
    val onClick = remember(navController) { { navController.navigate("user_info") } }
    TopNavTabButton("Profil", isSelected, onClick, isTV, icon)
}
