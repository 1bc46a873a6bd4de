/*
 * Renders the Series tab of the top navigation bar, selected when currentPage is "series".
 */
package com.tv24.premium

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController

@Composable
fun LazyItemScope.TopNavigationBarSeriesTab(
    currentPage: String,
    onTypeChanged: ((String) -> Unit)?,
    navController: NavController,
    isTV: Boolean
) {
    val isSelected = currentPage == "series"
    val icon = R.drawable.ic_series
    val onClick = remember(onTypeChanged, navController) {
        {
            // Reports "series" through onTypeChanged when one is given; the elvis branch that
            // navigates to home/series runs only when the callback is null.
            onTypeChanged?.invoke("series") ?: navController.navigate("home/series")
        }
    }
    TopNavTabButton("Series", isSelected, onClick, isTV, icon)
}
