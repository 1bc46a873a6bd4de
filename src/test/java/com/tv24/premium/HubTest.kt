package com.tv24.premium

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.gson.JsonParser
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import stubs.Catalog

/** The category hub after login, its top navigation bar and its exit dialog, on a TV-sized screen. */
@Config(qualifiers = "w1280dp-h720dp")
class HubTest : AppTest() {
    private fun back() = scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun hubShowsTheShortcutsAndTheBackendsServicesAndTheTopBarOpensEachSection() {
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
    fun backAsksBeforeExitingAndOnlyExitFinishesTheApp() {
        loginAndOpenHub()
        back()
        waitForText("Exit App?")
        compose.onNodeWithText("Cancel").performClick()
        waitUntil("the dialog to close") { !shows("Exit App?") }
        scenario!!.onActivity { assertFalse(it.isFinishing) }

        back()
        waitForText("Exit App?")
        compose.onNodeWithText("Exit").performClick()
        waitUntil("the app to finish") { var finishing = true; scenario!!.onActivity { finishing = it.isFinishing }; finishing }
    }
}
