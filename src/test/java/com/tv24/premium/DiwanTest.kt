package com.tv24.premium

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import stubs.mediaRequests

/** The Diwan sports screens against the sports stand-in (stubs/data/sports.json), on a TV-sized screen. */
@Config(qualifiers = "w960dp-h540dp-land")
class DiwanTest : AppTest() {
    private fun openDiwan() {
        loginAndOpenHub()
        compose.onNodeWithText("Diwan Sport").performClick()
        waitForText("Accueil")
    }

    /** A node showing exactly [text] and nothing else (a dropdown entry, not a match card naming it too). */
    private fun only(text: String) = SemanticsMatcher("only \"$text\"") {
        it.config.getOrNull(SemanticsProperties.Text)?.map { t -> t.text } == listOf(text)
    }

    /** Scrolls the screen's list to [index] once it holds that many items (a later page), until [text] shows. */
    private fun scrollUntilShown(index: Int, text: String) = waitUntil("\"$text\" at $index") {
        runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToIndex(index) }.isSuccess && shows(text)
    }

    private fun waitForStream(name: String) = waitUntil("the player to open $name") {
        compose.waitForIdle()
        stub.mediaRequests.contains(name)
    }

    @Test
    fun homeShowsTheNewestMatchesNewsAndTable_andItsPlusOpenTheTableAndTheNewsThatLoadsMoreOnScroll() {
        openDiwan()
        // The carousel starts at the newest match and its next button moves to the second.
        waitForText("2025-02-10 19:00")
        compose.onNodeWithContentDescription("Next").performClick()
        waitForText("2025-02-07 19:00")
        waitForText("Actualité 1: Carthage SC, blessure")
        assertTrue(shows("Actualité 3: Sahel Stars, stade"))
        assertFalse(shows("Actualité 4: Oasis City, jeunes"))
        waitForText("Medina United")

        // The standings' Plus opens the table, computed by the stand-in from the season's results.
        compose.onAllNodesWithText("Plus")[1].performClick()
        waitForText("FÉQUIPE")
        compose.onNode(hasText("Medina United") and hasText("8")).assertExists()
        compose.onNode(hasText("Oasis City") and hasText("6")).assertExists()

        // The news tab holds the first page of ten; scrolling to its end brings the second.
        compose.onNodeWithText("Actuality").performClick()
        waitForText("Actualité 2: Medina United, entraîneur")
        assertFalse(shows("Actualité 11: Port Athletic, stade"))
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(9)
        scrollUntilShown(10, "Actualité 11: Port Athletic, stade")
    }

    @Test
    fun archiveFiltersBySeasonAndLeague_loadsItsNextPage_andAMatchFromItOpensAndPlays() {
        openDiwan()
        compose.onNodeWithText("Archive").performClick()
        waitForText("2025-02-10 19:00")
        compose.onNodeWithText("Toutes les saisons").performClick()
        compose.onNode(only("2024-2025")).performClick()
        compose.onNodeWithText("Toutes les ligues").performClick()
        compose.onNode(only("Ligue 1")).performClick()
        // Only the season's league matches stay, newest first; the cup and the older season go.
        waitUntil("the filtered matches") { !shows("Coupe Nationale") && shows("2024-10-19 16:00") }

        // The first page holds nine of the fifteen; the grid's end brings the rest, and no match
        // of the older season follows them.
        assertFalse(shows("2024-09-07 16:00"))
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(8)
        scrollUntilShown(14, "2024-09-07 16:00")
        waitUntil("the end of the list") {
            runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToIndex(15) }.isFailure
        }

        compose.onNodeWithText("2024-09-07 16:00").performClick()
        waitForText("Atlas FC vs Carthage SC")
        assertTrue(shows("3 - 2"))
        assertTrue(shows("Ligue 1 · 2024-2025"))

        // Back returns to the archive with its filters.
        compose.onNodeWithContentDescription("Back").performClick()
        waitForText("2024-2025")
        assertFalse(shows("Coupe Nationale"))

        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(14)
        compose.onNodeWithText("2024-09-07 16:00").performClick()
        compose.onNodeWithText("WATCH").performClick()
        waitForStream("movie-match-1009.mkv")
    }

    @Test
    fun liveTabListsTheAccountsSportsChannels_andOneOpensTheChannelPlayer() {
        openDiwan()
        compose.onNodeWithText("Live").performClick()
        waitForText("Diwan Sport 2")
        compose.onNodeWithText("Diwan Sport 2").performClick()
        waitForStream("channel-9002.m3u8")
    }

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
