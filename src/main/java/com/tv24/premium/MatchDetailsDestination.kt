/*
 * Shows one match, chosen by the id in the navigation arguments. It remembers an API service and
 * repository, gets the sports view model scoped to the Diwan back stack entry when one exists, and
 * looks the match up in that model's current list. A found match opens the details screen, whose
 * watch action navigates to the player with the stream item passed as URI-encoded JSON. Otherwise
 * a centered spinner is shown.
 */
package com.tv24.premium

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class MatchDetailsDestination(
    private val navController: NavHostController,
) {
        @Composable
        operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
            // A missing arguments bundle or a missing matchId key falls back to an empty id rather
            // than failing.
            val matchId = backStackEntry.arguments?.getString("matchId") ?: ""
                        val context = LocalContext.current
                        
                        // Create ViewModel with repository
                        val apiService = remember { SportsApiService.create(context) }
                        val repository = remember { SportsRepository(apiService) }
                        // The model of the Diwan screen below holds the matches the user was shown
                        // (filtered, later pages); this page is scoped to it when it is there.
                        val owner = remember(backStackEntry) {
                            // getBackStackEntry throws when no "diwan" entry is on the back stack;
                            // runCatching then falls back to this page's own entry, so the model
                            // is private to this page.
                            runCatching { navController.getBackStackEntry("diwan") }.getOrDefault(backStackEntry)
                        }
                        val viewModel = androidx.lifecycle.viewmodel.compose.viewModel<SportsViewModel>(
                            viewModelStoreOwner = owner,
                            factory = DiwanViewModelFactory(repository, context)
                        )
                        
                        // Find the match from ViewModel
                        val match = viewModel.matches.value.find { 
                            it.id == matchId
                        }
                        
                        // A null result shows only the spinner, with no separate not-found
                        // message, whether the list has not loaded yet or simply lacks this id.
                        if (match != null) {
                            MatchDetailsScreen(
                                match = match,
                                onWatchClick = { streamItem ->
                                    navController.navigate("playMovie?item=${Uri.encode(com.google.gson.Gson().toJson(streamItem))}")
                                },
                                onBackClick = { navController.popBackStack() }
                            )
                        } else {
                            // Show loading or not found state
                            Box(
                                modifier = Modifier.fillMaxSize(),
                                contentAlignment = Alignment.Center
                            ) {
                                androidx.compose.material3.CircularProgressIndicator()
                            }
                        }
        }
}
