/*
 * Builds the horizontal cast row. Each item serializes its Actor to JSON and navigates to the
 * actor details route, passing that JSON and the item type.
 */
package com.tv24.premium

import android.net.Uri
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.google.gson.Gson
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.unit.dp

@Composable
private fun LazyItemScope.ActorListItem(
    actor: Actor,
    isTV: Boolean,
    navController: NavController,
    type: String
) {
    // Keyed on actor, navController and type, so the click lambda is rebuilt only when one of them
    // changes.
    val onClick = remember(actor, navController, type) {
        {
            // Uri.encode escapes characters such as slashes in the JSON, so it stays a single
            // route segment.
            val actorJson = Uri.encode(Gson().toJson(actor))
            navController.navigate("actor_details/$actorJson/$type")
        }
    }
    ActorCard(
        actor = actor,
        isTV = isTV,
        onClick = onClick
    )
}

/** The CAST row: one card per actor, each opening that actor's page. */
@Composable
fun ActorList(actors: List<Actor>, isTV: Boolean, navController: NavController, itemType: String) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        items(actors) { actor -> ActorListItem(actor, isTV, navController, itemType) }
    }
}
