/*
 * Holds the standings list that SportsViewModel copies into its state.
 */
package com.tv24.premium

data class StandingsResponse(
    val standings: List<Standing>
)
