/*
 * Checks the settings tab end to end and confirms that each choice changes the app's behaviour.
 * The mature-content PIN is checked on Home's movie categories, and the player, grid and
 * multi-screen choices are checked after a tab switch, in the preference objects and on a grid.
 * The tests also cover the server switch, the Change PIN flow, and a movie playing on the engine
 * chosen for movies and series. Dialogs are driven by clearing and typing into their one text
 * field and pressing the labelled button. Settings rows are scrolled into view before a click, so
 * rows further down can be reached.
 */
package com.tv24.premium

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import com.google.android.exoplayer2.ui.PlayerView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.videolan.libvlc.util.VLCVideoLayout

class SettingsTest : AppTest() {
    /**
     * index picks among repeated labels: "VLC" and "ExoPlayer" appear once per player row, so
     * index 1 is the Movies & Series row.
     */
    private fun click(text: String, index: Int = 0) = compose.onAllNodesWithText(text)[index].performScrollTo().performClick()

    /**
     * The field is cleared first, so a retry after a rejected PIN does not append to the earlier
     * digits. onNode needs exactly one editable field on screen, or it fails.
     */
    private fun enter(pin: String, button: String) {
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput(pin)
        compose.onNodeWithText(button).performClick()
    }

    /** Home's movies: the mature parent "AFTER DARK" (bouquet 10) shows or not. */
    private fun moviesShowMature(): Boolean {
        // The method opens Movies from wherever the previous step ended and answers only after
        // CINEMA has appeared, so the check does not run on a half-built list.
        waitForText("Movies")
        compose.onAllNodesWithText("Movies")[0].performClick()
        waitForText("CINEMA")
        return shows("AFTER DARK")
    }

    @Test
    fun matureContentNeedsThePinThatWasSet() {
        loginAndOpenHub()
        openTopTab("Paramètres")
        click("Show Mature Content")
        waitForText("Set Mature Content PIN")
        // First a two-digit PIN is refused at the first step, then a mismatched confirmation is
        // refused, and only matching entries turn mature content on.
        enter("12", "Next")
        waitForText("PIN must be 4 digits")
        enter("1234", "Next")
        waitForText("Confirm PIN")
        enter("4321", "OK")
        waitForText("PINs do not match")
        enter("1234", "OK")
        assertTrue(moviesShowMature())

        openTopTab("Paramètres")
        // While mature content is on, the toggle turns it off without asking for the PIN.
        click("Show Mature Content")
        assertFalse(moviesShowMature())

        openTopTab("Paramètres")
        // Turning it back on asks for the PIN that was set: 4321 is refused and 1234 is accepted.
        click("Show Mature Content")
        waitForText("Enter PIN to Continue")
        enter("4321", "OK")
        waitForText("Incorrect PIN")
        enter("1234", "OK")
        assertTrue(moviesShowMature())
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp")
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
        // Each index follows the row order noted above, so every label is checked in its own row
        // after the screen is rebuilt.
        listOf(0 to "VLC", 1 to "ExoPlayer", 2 to "VLC").forEach { (row, label) ->
            compose.onAllNodesWithText(label)[row].assertIsSelected()
        }
        assertEquals(PlayerType.VLC_PLAYER, PlayerPreferences.getDefaultPlayerType(context))
        assertEquals(PlayerType.EXO_PLAYER, PlayerPreferences.getPlayerTypeForMoviesSeries(context))
        assertEquals(PlayerType.VLC_PLAYER, PlayerPreferences.getPlayerTypeForChannels(context))
        compose.onNode(hasText("Large")).assertIsSelected()
        compose.onNode(hasText("4")).assertIsSelected()
        assertTrue(MultiScreenPreferences.getMultiScreenMode(context))

        // Large: Home's item grids have three columns.
        openTopTab("Movies")
        waitForText("LAST ADDED")
        compose.onAllNodesWithText("LAST ADDED")[0].performClick()
        waitForText("Desert Storm")
        // The last node carrying collection info is taken as the item grid. The children that
        // share the first child's top edge form one row, and their count is the column count,
        // which is 3 for Large.
        val grid = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.CollectionInfo)).fetchSemanticsNodes().last()
        assertEquals(3, grid.children.count { it.boundsInRoot.top == grid.children[0].boundsInRoot.top })
        openTopTab("Paramètres")

        click("Server URL")
        waitForText("Backup server")
        click("Backup server")
        waitUntil("the server dialog to close") { !shows("Backup server") }
        click("Server URL")
        waitForText("Backup server")
        // Opening Server URL again fetches its list from the server just chosen, so the latest
        // request path shows which base is now in use.
        assertEquals("/backup/server_urls", stub.paths.last())
    }

    @Test
    fun changePinTakesTheCurrentPinOrTheAccountsAdminKeyThenANewOneTwice() {
        addAccount()
        // The first account gets an admin key, which the dialog then accepts in place of the
        // current PIN.
        stub.accounts[0] = stub.accounts[0].copy(adminKey = "7777")
        loginAndOpenHub(stub.accounts[0])
        openTopTab("Paramètres")
        click("Change PIN")
        waitForText("Enter Current PIN")
        enter("12", "Next")
        waitForText("PIN must be 4 digits")
        enter("1234", "Next")
        waitForText("Incorrect PIN")
        enter("7777", "Next")
        waitForText("Enter New PIN")
        enter("5678", "Next")
        waitForText("Confirm New PIN")
        enter("5679", "Save")
        waitForText("PINs do not match")
        enter("5678", "Save")
        waitUntil("the dialog to close") { !shows("Confirm New PIN") }
        // The new PIN is stored under mature_content_pin, the same key that guards mature content.
        assertEquals("5678", prefs.getString("mature_content_pin", null))

        // Reopened, it starts over and takes the new PIN as the current one.
        click("Change PIN")
        waitForText("Enter Current PIN")
        enter("5678", "Next")
        waitForText("Enter New PIN")
    }

    @Test
    fun aMovieThenPlaysOnTheEngineChosenForMoviesAndSeries() {
        loginAndOpenHub()
        openTopTab("Paramètres")
        waitForText("Movies & Series Player")
        // Index 1 is the VLC choice in the Movies & Series row, while the default row keeps its
        // own setting.
        click("VLC", 1)
        openTopTab("Movies")
        for (text in listOf("CINEMA", "Action", "Desert Storm")) {
            waitForText(text)
            compose.onAllNodesWithText(text)[0].performClick()
        }
        waitForText("PLAY")
        click("PLAY")
        waitFor("the movie's video view") { videoViews().isNotEmpty() }
        // Every video view found must be the VLC layout; any ExoPlayer view would fail the check.
        assertTrue(videoViews().all { it is VLCVideoLayout })
    }

    /**
     * The views are scanned for either engine's video surface, so the check covers both players.
     */
    private fun videoViews() = views().filter { it is VLCVideoLayout || it is PlayerView }
}
