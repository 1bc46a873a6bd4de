package com.tv24.premium

import android.util.Log
import androidx.navigation.NavController

internal class RecommendationClick(
  private val recommendation: Recommendation,
  private val navController: NavController,
) : Function0<Unit> {
  override fun invoke() {
    Log.d("recommendation.cover", "${recommendation.cover}")
    // Matching is exact and case-sensitive, and unknown types pass through unchanged. For example,
    // type "films" with id 42 navigates to "item_details/42/movies".
    val itemType =
      when (recommendation.type) {
        "films" -> "movies"
        "séries tv" -> "series"
        "series" -> "series"
        else -> recommendation.type
      }
    navController.navigate("item_details/${recommendation.id}/${itemType}")
  }
}

/** A title the chatbot recommends: its id, its catalogue type ("films", "séries tv", "series", ...) and its cover. */
data class Recommendation(
  val id: Int,
  val type: String?,
  val cover: String? = null,
)
