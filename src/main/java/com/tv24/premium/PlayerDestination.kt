/*
 * Builds the player screen from a selected channel item, a channel list and a category list, taken
 * from navigation arguments or, for regular navigation, from saved preferences. Each JSON string
 * is parsed with Gson into maps, and a missing string or a parse error becomes null instead of
 * crashing. The results go straight to the player screen along with the category name and id.
 */
package com.tv24.premium

import android.content.Context

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.google.gson.Gson

internal class PlayerDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val context = LocalContext.current
        val sharedPrefs = context.getSharedPreferences("channel_player_prefs", Context.MODE_PRIVATE)
        val gson = Gson()

        // Get navigation arguments
        val isFavoriteOrSearch = backStackEntry.arguments?.getBoolean("isFavoriteOrSearch") ?: false

        // Decode item data from arguments
        val itemJson = backStackEntry.arguments?.getString("item")

        // For favorite/search items, use the passed items/allItems parameters
        val itemsJson = backStackEntry.arguments?.getString("items") ?: if (!isFavoriteOrSearch) {
            // Only regular navigation reads the lists back from the channel_player_prefs store
            // when the argument is absent; favorite or search entries get null instead.
            sharedPrefs.getString("channel_items", null)
        } else null

        val allItemsJson = backStackEntry.arguments?.getString("allItems") ?: if (!isFavoriteOrSearch) {
            sharedPrefs.getString("channel_all_categories", null)
        } else null

        // Decode category and categoryId
        val category = backStackEntry.arguments?.getString("category")
        // getInt returns 0, not null, when the key is missing but a bundle exists; the id is null
        // only when there is no bundle.
        val categoryId = backStackEntry.arguments?.getInt("categoryId")

        // Parse JSON to actual objects
        val itemMap = try {
            if (itemJson != null) gson.fromJson<HashMap<String, Any>>(itemJson, ItemMapTypeToken().type) else null
        } catch (e: Exception) {
            null
        }
        val itemsMap = try {
            if (itemsJson != null) gson.fromJson<ArrayList<HashMap<String, Any>>>(itemsJson, ItemsMapTypeToken().type) else null
        } catch (e: Exception) {
            null
        }
        val allItemsMap = try {
            if (allItemsJson != null) gson.fromJson<ArrayList<HashMap<String, Any>>>(allItemsJson, AllItemsMapTypeToken().type) else null
        } catch (e: Exception) {
            null
        }

        // Pass all data to ComposePlayer
        ComposePlayer(itemMap, category, categoryId, itemsMap, allItemsMap, navController)
    }
}
