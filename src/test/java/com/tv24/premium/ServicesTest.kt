/*
 * Drives the hub through a special service, Kids and two providers' short intro videos, and checks
 * which parent categories, genres and items each screen lists and in what order. Each test starts
 * with loginAndOpenHub and then moves on only by clicking visible text or content descriptions and
 * by back presses. Both helpers advance the clock after acting, so the next screen has composed
 * before the following wait or check runs.
 */
package com.tv24.premium

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Special services, Kids, and a watch provider's short video, genres and items. */
class ServicesTest : AppTest() {
    /**
     * Waits for the label first, because a click on a node that has not been composed yet would
     * fail. It then clicks the first match, since the same text can appear on more than one node.
     */
    private fun click(text: String) {
        waitForText(text)
        compose.onAllNodesWithText(text)[0].performClick()
        advance(200)
    }

    /**
     * Goes through the activity's back dispatcher, as a system back press would, so the screens'
     * own back callbacks run in order.
     */
    private fun back() {
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        advance(300)
    }

    /**
     * Gives the left edge of a label's first match in root coordinates, so two items in one row
     * can be compared by position.
     */
    private fun left(text: String) = compose.onAllNodesWithText(text)[0].fetchSemanticsNode().boundsInRoot.left

    @Test
    fun specialServiceAndKidsShowTheirOwnParents() {
        loginAndOpenHub()
        click("CineMax Plus")
        waitForText("MOVIES")
        assertTrue(shows("SERIES") && shows("CHANNELS") && !shows("CINEMA"))
        waitForText("Action")
        assertTrue(left("Drama") < left("Action")) // the service's own order
        click("Drama")
        waitForText("Quiet River")
        back()
        back()
        click("Kids")
        waitForText("LIVE")
        assertTrue(shows("SERIES") && shows("MOVIES"))
        waitForText("Cartoon Channels")
    }

    @Test
    fun providersShortVideoLeadsToItsGenresAndItems() {
        loginAndOpenHub()
        click("Movies")
        waitForText("StreamBox")
        compose.onNodeWithContentDescription("StreamBox").performClick()
        // Clicking the provider first shows its intro, found by content description; clicking the
        // intro moves on to the provider's genres.
        waitUntil("the short video") { compose.onAllNodesWithContentDescription("Provider intro").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Provider intro").performClick()
        waitForText("THRILLER")
        assertTrue(shows("ACTION") && shows("DRAMA"))
        click("ACTION")
        waitForText("Iron Harbor")
        assertTrue(shows("Desert Storm") && shows("Fast Lane") && !shows("Night Raid"))
        click("Series")
        waitForText("CRIME")
        click("CRIME")
        click("City Detectives")
        waitForText("PLAY")
        back()
        waitForText("Crime") // the genre's items again
        back()
        // After this back press the mixed-case genre title "Crime" is gone, while the upper-case
        // genre tab "CRIME" remains.
        waitUntil("the genres") { !shows("Crime") && shows("CRIME") }
        back()
        waitForText("LAST ADDED") // Home, past the short video
    }

    @Test
    fun spacetoonShowsItsFeaturedTitles() {
        loginAndOpenHub()
        click("Kids")
        waitForText("Spacetoon")
        compose.onNodeWithContentDescription("Spacetoon").performClick()
        waitUntil("the short video") { compose.onAllNodesWithContentDescription("Provider intro").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Provider intro").performClick()
        waitForText("Featured")
        assertTrue(shows("Bunny Trails") && shows("Space Cadets") && shows("ANIMATION"))
        assertFalse(shows("Desert Storm"))
    }
}
