/*
 * Builds the categories screen from a navigation back-stack entry. It passes on "type" (empty when
 * absent), an optional "watchProvider", and a "specialService" that arrives as a JSON string and
 * is turned into a map first.
 */
package com.tv24.premium

import android.util.Log
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import org.json.JSONObject

class CategoriesScreenRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        val type = backStackEntry.arguments?.getString("type") ?: ""
        val specialServiceJson = backStackEntry.arguments?.getString("specialService")
        val watchProvider = backStackEntry.arguments?.getString("watchProvider")
        
        // A blank value or the literal text "null" counts as absent. The short video route sends
        // specialService=null as text, so this check is needed to avoid parsing it.
        val specialService = if (specialServiceJson != null && specialServiceJson.isNotBlank() && specialServiceJson != "null") {
            try {
                val jsonObject = JSONObject(specialServiceJson)
                jsonObject.toMap()
            } catch (e: Exception) {
                Log.e("Navigation", "Error parsing specialService", e)
                null
            }
        } else {
            null
        }
        CategoriesScreen(navController, type, specialService, watchProvider)
    }
}
