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

/**
 * After the splash: with no account saved (logout blanks activation_code and username) the login
 * screen opens; a saved account goes on to the category hub, as a login does. The splash leaves the
 * back stack either way.
 */
suspend fun navigate(context: Context, apiService: ApiService, navController: NavController) {
    val prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
    val loggedIn = !prefs.getString("activation_code", "").isNullOrBlank() ||
        !prefs.getString("username", "").isNullOrBlank()
    navController.navigate(if (loggedIn) "category_selection" else "login") {
        popUpTo("splash_screen") { inclusive = true }
    }
}
