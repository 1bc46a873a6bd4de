package com.tv24.premium

import android.content.Context
import androidx.navigation.NavController

/**
 * Suspending entry point that passes all three arguments unchanged to navigate.
 */
suspend fun splashNavigation(
    context: Context,
    apiService: ApiService,
    navController: NavController
) {
    navigate(context, apiService, navController)
}
