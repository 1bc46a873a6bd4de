/*
 * Renders the Movies tab of the top navigation bar, selected when currentPage is "movies".
 */
package com.tv24.premium

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController

@Composable
fun LazyItemScope.TopNavigationBarMoviesTab(
    currentPage: String,
    onTypeChanged: ((String) -> Unit)?,
    navController: NavController,
    isTV: Boolean
) {
    val isSelected = currentPage == "movies"
    val icon = R.drawable.ic_movies
    val onClick = remember(onTypeChanged, navController) {
        {
            // A non-null onTypeChanged receives "movies" and the route stays the same; only
            // without a callback does the app navigate to home/movies.
            onTypeChanged?.invoke("movies") ?: navController.navigate("home/movies")
        }
    }
    TopNavTabButton("Movies", isSelected, onClick, isTV, icon)
}
