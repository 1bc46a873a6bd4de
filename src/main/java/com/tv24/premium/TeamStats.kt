/*
 * Holds a team's played, win, draw, lose counts and Goals.
 */
package com.tv24.premium

data class TeamStats(
    val played: Int,
    val win: Int,
    val draw: Int,
    val lose: Int,
    val goals: Goals
)
