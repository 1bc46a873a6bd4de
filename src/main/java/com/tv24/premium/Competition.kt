/*
 * Holds one competition's names, icon and its ordered standings rows.
 */
package com.tv24.premium

data class Competition(
    val name: String,
    val competitionName: String,
    val competitionIcon: String,
    val standings: List<CompetitionStanding>
)
