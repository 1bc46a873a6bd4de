/*
 * Renders the Kids tab of the top navigation bar, selected when currentPage equals "kids".
 */
package com.tv24.premium

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController

@Composable
fun LazyItemScope.TopNavigationBarKidsTab(
    currentPage: String,
    onTypeChanged: ((String) -> Unit)?,
    navController: NavController,
    isTV: Boolean
) {
    val isSelected = currentPage == "kids"
    val icon = R.drawable.ic_kids
    // Because the lambda is keyed on both inputs, it is rebuilt only when the callback or the
    // controller changes.
    val onClick = remember(onTypeChanged, navController) {
        {
            onTypeChanged?.invoke("kids") ?: navController.navigate("home/kids")
        }
    }
    TopNavTabButton("Kids", isSelected, onClick, isTV, icon)
}
