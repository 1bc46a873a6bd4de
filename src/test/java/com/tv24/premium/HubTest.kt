/*
 * Exercises the hub shown after login on a 1280x720 screen: its shortcut cards, the services read
 * from the catalogue data, the top bar's tabs, the side drawer and the exit dialog. back goes
 * through the activity's OnBackPressedDispatcher, and each round trip waits for the starting label
 * again before the next step. Drawer items are found by position, not text: drawerItems keeps
 * clickable nodes lying within 100 dp of the left edge and below the Close button, sorted top to
 * bottom, so the indices used depend on the drawer's layout order.
 */
package com.tv24.premium

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import stubs.Account
import stubs.Catalog

/** The category hub after login, its top navigation bar and its exit dialog, on a TV-sized screen. */
@Config(qualifiers = "w1280dp-h720dp")
class HubTest : AppTest() {
    private fun back() = scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun hubShowsTheShortcutsAndTheBackendsServicesAndTheTopBarOpensEachSection() {
        // Adds a service to the shared catalogue JSON before login, so the hub must render an
        // entry that comes from the backend; the finally block removes it so later tests see the
        // catalogue unchanged even if the wait fails.
        val services = Catalog.data.getAsJsonArray("services")
        val added = JsonParser.parseString("""{"id": 77, "name": "Anime World", "title": "Anime World", "kids": false}""")
        services.add(added)
        try {
            loginAndOpenHub()
            waitForText("Anime World")
        } finally {
            services.remove(added)
        }
        listOf("Channels in HD", "Latest releases", "Every season", "Cartoons and more", "CineMax Plus").forEach {
            assertTrue(it, shows(it))
        }

        // Each tab is paired with a label its opened page shows; going back must return to the hub
        // before the next tab is tried.
        for ((tab, opened) in listOf("Favorites" to "My Favorites", "Search" to "Search movies, series, channels...")) {
            compose.onNodeWithText(tab).performClick()
            waitForText(opened)
            back()
            waitForText("Channels in HD")
        }
        // The profile page has the same bar, which goes on to Settings.
        compose.onNodeWithText("Profil").performClick()
        waitForText("Expires On")
        compose.onNodeWithText("Paramètres").performClick()
        waitForText("Player Preferences")
    }

    @Test
    fun eachShortcutOpensItsSection() {
        loginAndOpenHub()
        for ((card, parent) in listOf("Channels in HD" to "NEWS", "Latest releases" to "CINEMA",
            "Every season" to "TV SHOWS", "Cartoons and more" to "LIVE", "Matches, news, standings" to "Accueil")) {
            compose.onNodeWithText(card).performClick()
            waitForText(parent)
            back()
            waitForText(card)
        }
    }

    /** The clickable items of the open drawer, top to bottom, below its close button. */
    private fun drawerItems(): List<SemanticsNodeInteraction> {
        val close = compose.onNodeWithContentDescription("Close").fetchSemanticsNode().boundsInRoot
        // The drawer's right bound in pixels, 100 dp times the density, since boundsInRoot is
        // measured in pixels.
        val drawerRight = 100 * context.resources.displayMetrics.density
        val nodes = compose.onAllNodes(hasClickAction())
        return nodes.fetchSemanticsNodes().indices.map { nodes[it] }
            .filter { val b = it.fetchSemanticsNode().boundsInRoot; b.right <= drawerRight && b.top > close.bottom }
            .sortedBy { it.fetchSemanticsNode().boundsInRoot.top }
    }

    /** Opens the drawer, unless it is still open from before. */
    private fun openDrawer() {
        // Categories is clicked only when no Close button is present, so a drawer left open by an
        // earlier step is not clicked again.
        if (compose.onAllNodesWithContentDescription("Close").fetchSemanticsNodes().isEmpty()) {
            compose.onNodeWithContentDescription("Categories").performClick()
        }
        waitUntil("the drawer") { compose.onAllNodesWithContentDescription("Close").fetchSemanticsNodes().isNotEmpty() }
        // Lets the drawer settle (it focuses its close button 100 ms after opening): read at once, it may lack an item.
        advance(500)
    }

    @Test
    fun drawerOpensProfileAndSettingsAndRefreshes() {
        loginAndOpenHub()
        compose.onNodeWithText("Channels in HD").performClick()
        waitForText("NEWS")
        openDrawer()
        // A regular account's drawer holds three items: profile at index 0, settings at 1 and
        // refresh at 2, as the clicks below check; the demo account's holds two.
        assertEquals(3, drawerItems().size)
        drawerItems()[0].performClick()
        waitForText("Expires On")
        back()
        waitForText("NEWS")
        openDrawer()
        // The third item closes the drawer and leaves the NEWS section in place.
        drawerItems()[2].performClick()
        waitUntil("the drawer to close") { compose.onAllNodesWithContentDescription("Close").fetchSemanticsNodes().isEmpty() }
        waitForText("NEWS")
        openDrawer()
        drawerItems()[1].performClick()
        waitForText("Player Preferences")
    }

    @Test
    fun aDemoAccountsDrawerHasNoSettings() {
        loginAndOpenHub(Account("7777-0000", "demo", "demo", mapOf("Basic" to 1), demo = true).also { stub.addAccount(it) })
        compose.onNodeWithText("Channels in HD").performClick()
        waitForText("NEWS")
        openDrawer()
        assertEquals(2, drawerItems().size)
    }

    @Test
    fun backAsksBeforeExitingAndOnlyExitFinishesTheApp() {
        loginAndOpenHub()
        back()
        waitForText("Exit App?")
        compose.onNodeWithText("Cancel").performClick()
        waitUntil("the dialog to close") { !shows("Exit App?") }
        // Cancel must leave the activity running.
        scenario!!.onActivity { assertFalse(it.isFinishing) }

        back()
        waitForText("Exit App?")
        compose.onNodeWithText("Exit").performClick()
        // onActivity runs its block on the main thread, so the flag is copied into a local that
        // the condition then returns.
        waitUntil("the app to finish") { var finishing = true; scenario!!.onActivity { finishing = it.isFinishing }; finishing }
    }
}
