package com.tv24.premium

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** The Diwan sports screens against the sports stand-in (stubs/data/sports.json), on a TV-sized screen. */
@Config(qualifiers = "w960dp-h540dp-land")
class DiwanTest : AppTest() {
    @Test
    fun rankingsScreenFromTheTopBarSwitchesTheTableWithTheCompetition() {
        loginAndOpenHub()
        compose.onNodeWithText("Classement").performClick()
        waitForText("Medina United")
        assertTrue(shows("Coupe Nationale"))
        compose.onNodeWithText("Coupe Nationale").performClick()
        waitUntil("the cup's table") { !shows("Medina United") && shows("Sahel Stars") }
    }
}
