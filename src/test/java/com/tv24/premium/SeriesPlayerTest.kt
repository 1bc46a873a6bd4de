package com.tv24.premium

import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import stubs.mediaRequests

/** The series player from a series' details page: episodes, previous / next across seasons, progress for Last Viewed. */
@Config(qualifiers = "w1280dp-h720dp")
class SeriesPlayerTest : AppTest() {
    private fun exo() = views().filterIsInstance<PlayerView>().lastOrNull()?.player as? ExoPlayer

    /** Waits until the player plays [name] from the stand-in, past [ms]. */
    private fun waitForEpisode(name: String, ms: Long = 500) = waitFor("$name playing") {
        exo()?.let { it.currentMediaItem?.localConfiguration?.uri.toString().endsWith(name) && it.isPlaying && it.currentPosition > ms } == true
    }

    /** Shows the controls (a tap on the picture) unless they are up, then presses [button]. */
    private fun press(button: String) {
        if (compose.onAllNodesWithContentDescription(button).fetchSemanticsNodes().isEmpty()) {
            compose.onAllNodes(isRoot())[0].performTouchInput { click(center) }
            waitFor("the controls") { compose.onAllNodesWithContentDescription(button).fetchSemanticsNodes().isNotEmpty() }
        }
        compose.onNodeWithContentDescription(button).performClick()
    }

    private fun back() = scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun episodesPlayInTurnAcrossSeasonsAndLastViewedContinuesWhereLeft() {
        loginAndOpenHub()
        open("Series")
        open("TV SHOWS")
        open("Crime Series")
        open("City Detectives")
        open("2. Cold Trail")
        waitForEpisode("series-201-s1e2.mp4")
        assertTrue(stub.mediaRequests.contains("series-201-s1e2.mp4"))

        press("Next episode")
        waitForEpisode("series-201-s2e1.mp4")
        assertTrue(shows("City Detectives · S2 E1 · New Partner"))
        press("Previous episode")
        waitForEpisode("series-201-s1e2.mp4")
        press("Next episode")
        waitForEpisode("series-201-s2e1.mp4", 3000)

        back()
        waitForText("2. Cold Trail")
        val saved = prefs.getInt("progress_201_s1_e0", 0)
        assertTrue("saved $saved", saved >= 3000)
        assertTrue(prefs.getLong("timestamp_201_s1_e0", 0) > 0)

        // Home's Last Viewed lists the series; its CONTINUE reopens the episode where it was left.
        back()
        waitForText("KIDS SERIES")
        back() // to the series' parent categories
        open("LAST VIEWED")
        open("City Detectives")
        open("CONTINUE")
        open("Resume")
        waitForEpisode("series-201-s2e1.mp4", saved.toLong())
    }
}
