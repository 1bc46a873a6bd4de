/*
 * A league's id and display name, both as strings.
 */
package com.tv24.premium

data class LeagueInfo(
    val id: String,
    val name: String
)
