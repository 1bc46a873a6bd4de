/*
 * Plain value holder for a team's id, name and logo.
 */
package com.tv24.premium

data class Team(val id: String, val name: String, val logo: String)
