package com.tv24.premium

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SettingsTest : AppTest() {
    private fun click(text: String, index: Int = 0) = compose.onAllNodesWithText(text)[index].performScrollTo().performClick()

    @Test
    fun choicesSurviveReopeningAndTheChosenServerGetsTheNextCalls() {
        loginAndOpenHub()
        openTopTab("Paramètres")
        waitForText("Default Player")
        // The rows in order: default, movies & series, live channels; then grid size.
        click("VLC", 0)
        click("ExoPlayer", 1)
        click("VLC", 2)
        click("Large")
        click("Multi-Screen")
        waitForText("Number of Screens")
        click("4")

        openTopTab("Profil")
        waitForText("Account Information")
        openTopTab("Paramètres")
        waitForText("Default Player")
        listOf(0 to "VLC", 1 to "ExoPlayer", 2 to "VLC").forEach { (row, label) ->
            compose.onAllNodesWithText(label)[row].assertIsSelected()
        }
        assertEquals(PlayerType.VLC_PLAYER, PlayerPreferences.getDefaultPlayerType(context))
        assertEquals(PlayerType.EXO_PLAYER, PlayerPreferences.getPlayerTypeForMoviesSeries(context))
        assertEquals(PlayerType.VLC_PLAYER, PlayerPreferences.getPlayerTypeForChannels(context))
        compose.onNode(hasText("Large")).assertIsSelected()
        compose.onNode(hasText("4")).assertIsSelected()
        assertTrue(MultiScreenPreferences.getMultiScreenMode(context))

        click("Server URL")
        waitForText("Backup server")
        click("Backup server")
        waitUntil("the server dialog to close") { !shows("Backup server") }
        click("Server URL")
        waitForText("Backup server")
        assertEquals("/backup/server_urls", stub.paths.last())
    }
}
