/*
 * Exercises search, title details, voice input and favourites in a wide window. Each test begins
 * with openTab, which waits until the hub has stored the ids the account may see and then opens a
 * top-bar tab. Results that are not visible as text are checked through shownArgs. shownArgs reads
 * the current destination's route arguments from MainActivity's saved navigation state by
 * reflection, so a test can tell which item or player a click opened. webViews also uses
 * reflection, across all windows, because the trailer appears in a dialog window that is outside
 * the activity's own view tree.
 */
package com.tv24.premium

import android.Manifest
import android.os.Bundle
import android.speech.SpeechRecognizer
import android.webkit.WebView
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavBackStackEntryState
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSpeechRecognizer

// A wide window, so the top bar's tabs and the details page's rows are all laid out.
@Config(qualifiers = "w1280dp-h800dp")
class TitlesTest : AppTest() {
    /** From the app's start to a top-bar tab, straight from the hub once it has saved the ids the account may see. */
    private fun openTab(tab: String) {
        loginAndOpenHub()
        // waitForIdle inside the condition lets pending composition and effects run before prefs
        // are read again. A non-empty moviesIds set marks that the hub has finished loading.
        waitUntil("the hub's ids") { compose.waitForIdle(); prefs.getStringSet("moviesIds", null).orEmpty().isNotEmpty() }
        compose.onNodeWithText(tab).performClick()
    }

    private fun search(text: String) {
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput(text)
        // The 600 ms advance gives the new query time to update the results before the caller
        // checks them.
        advance(600)
    }

    /** Opens a title through search (the field holds the name in lower case, so only the result matches it). */
    private fun openTitle(name: String) {
        search(name.lowercase())
        waitForText(name)
        compose.onNodeWithText(name).performClick()
        // Either favourite label marks a details page, whatever the title's current favourite
        // state.
        waitUntil("$name's page") { shows("ADD FAVORITE") || shows("REMOVE FAVORITE") }
    }

    /**
     * Clicks the last node carrying the label, because the same text occurs more than once on the
     * search page.
     */
    private fun searchTab(label: String) = compose.onAllNodesWithText(label).fetchSemanticsNodes().size.let {
        compose.onAllNodesWithText(label)[it - 1].performClick()
    }

    /** The route arguments of the screen the app shows (the top of its saved back stack). */
    private fun shownArgs(): Bundle {
        // The lambda runs on the main thread and stores the private navState field into this local
        // variable. The local is read only after onActivity returns.
        var saved: Bundle? = null
        scenario!!.onActivity { saved = MainActivity::class.java.getDeclaredField("navState").apply { isAccessible = true }.get(it) as Bundle? }
        // The saved bundle keeps the NavController state under nav_state, and its back stack is an
        // array of NavBackStackEntryState. The last entry is the screen on top, and any null along
        // the way fails the test.
        val stack = saved!!.getBundle("nav_state")!!.getParcelableArray("android-support-nav:controller:backStack")!!
        return (stack.last() as NavBackStackEntryState).args!!
    }

    @Test
    fun searchListsMatchesPerTabAndOpensThem() {
        openTab("Search")
        // "ar" matches a channel, two movies and a series (Arena, Harbor, Guard, Farmhouse), so
        // every filter tab has something to show.
        search("ar")
        waitForText("Arena Sports")
        listOf("Iron Harbor", "Old Guard", "Farmhouse Tales").forEach { assertTrue(it, shows(it)) }

        searchTab("Movies")
        waitUntil("movies only") { !shows("Arena Sports") }
        assertTrue(shows("Iron Harbor") && shows("Old Guard") && !shows("Farmhouse Tales"))
        searchTab("Series")
        waitForText("Farmhouse Tales")
        assertFalse(shows("Iron Harbor") || shows("Arena Sports"))
        searchTab("Channels")
        waitForText("Arena Sports")
        assertFalse(shows("Farmhouse Tales"))

        search("zzz")
        waitForText("No results found")
        compose.onNode(hasSetTextAction()).performTextClearance()
        advance(600)
        // A cleared field shows neither results nor the no-results message.
        waitUntil("the empty field's blank page") { !shows("No results found") && !shows("Arena Sports") }

        searchTab("All")
        search("harbor")
        waitForText("Iron Harbor")
        compose.onNodeWithText("Iron Harbor").performClick()
        waitForText("Director: Sam Cole")
        // Iron Harbor opens the details route with item id 103 and type "movies".
        assertEquals(103, shownArgs().getInt("itemId"))
        assertEquals("movies", shownArgs().getString("itemType"))
    }

    @Test
    fun aPhraseHeardFillsTheFieldAndSearches() {
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        openTab("Search")
        compose.onNodeWithContentDescription("Start voice input").performClick()
        waitForText("Listening...")
        // The shadow of the recognizer the app created lets the test deliver partial and final
        // results as if speech had been heard.
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        recognizer.triggerOnPartialResults(heard("old"))
        waitUntil("the partial text") { fieldText() == "old" }
        // The final result replaces the partial text and runs the search, which finds Old Guard
        // but not Iron Harbor.
        recognizer.triggerOnResults(heard("old guard"))
        waitForText("Old Guard")
        assertEquals("old guard", fieldText())
        assertFalse(shows("Iron Harbor"))
    }

    /**
     * Packs one phrase the way recognizer results arrive: a string list under RESULTS_RECOGNITION.
     */
    private fun heard(text: String) = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text)) }

    /**
     * Returns the current text of the single editable field, read from its semantics rather than
     * from the screen.
     */
    private fun fieldText() = compose.onNode(hasSetTextAction()).fetchSemanticsNode().config[SemanticsProperties.EditableText].text

    @Test
    fun aMovieShowsItsFieldsTrailerFavouriteCastSimilarAndPlays() {
        openTab("Search")
        openTitle("Desert Storm")
        listOf("7.2/10", "2019", "Action", "Thriller", "A convoy crosses the desert under fire.", "Director: Ana Ruiz")
            .forEach { assertTrue(it, shows(it)) }

        compose.onNodeWithText("TRAILER").performClick()
        // Both the trailer overlay and its WebView must exist before the last loaded URL is read
        // from the WebView's shadow.
        waitUntil("the trailer") { trailerShown() && webViews().isNotEmpty() }
        assertEquals("https://www.youtube.com/embed/dQw4w9WgXcQ?autoplay=1", shadowOf(webViews().single()).lastLoadedUrl)
        compose.onNodeWithContentDescription("Close trailer").performClick()
        waitUntil("the trailer closed") { !trailerShown() }

        compose.onNodeWithText("ADD FAVORITE").performClick()
        waitForText("REMOVE FAVORITE")
        // Favourite movies are kept as a set of id strings under "movies"; Desert Storm's id is
        // 101.
        assertEquals(setOf("101"), prefs.getStringSet("movies", null))
        back()
        waitUntil("the search page") { !shows("More Like This") }
        compose.onNodeWithText("Desert Storm").performClick()
        waitForText("REMOVE FAVORITE")

        // A cast name opens that person's titles: Desert Storm is listed among the movies, but
        // Fast Lane is not.
        compose.onNodeWithText("Tom Hale").performClick()
        waitForText("Movies")
        waitForText("Desert Storm")
        assertFalse(shows("Fast Lane"))
        compose.onNodeWithText("Desert Storm").performClick()
        waitForText("More Like This")

        compose.onNodeWithText("Night Raid").performClick()
        waitForText("One night, one raid, no way out.")
        // Night Raid's page has no TRAILER button, so only titles that have one show it.
        assertFalse(shows("TRAILER"))
        compose.onNodeWithText("PLAY").performClick()
        // The movie player's route carries the whole item as JSON under "item". Gson reads numbers
        // into a Map as Double, hence 104.0.
        waitUntil("the movie player") { shownArgs().containsKey("item") }
        val item = Gson().fromJson(shownArgs().getString("item"), Map::class.java)
        assertEquals(104.0, item["id"])
        assertEquals("Night Raid", item["displayName"])
        assertTrue(item["sourceUrl"].toString().endsWith("media/movie-104.mp4"))
    }

    @Test
    fun aSeriesListsEachSeasonsEpisodesAndPlaysThem() {
        openTab("Search")
        openTitle("City Detectives")
        listOf("8.1/10", "Crime", "Drama", "Two detectives work the night shift.", "Director: Nina Holt", "Ray Cole", "1. Pilot", "2. Cold Trail")
            .forEach { assertTrue(it, shows(it)) }
        compose.onNodeWithText("Season 2").performClick()
        waitForText("1. New Partner")
        assertTrue(shows("2. Last Call"))
        assertFalse(shows("1. Pilot"))

        compose.onNodeWithText("2. Last Call").performClick()
        waitUntil("the series player") { shownArgs().containsKey("serieId") }
        // Season and episode arguments are zero-based. Season 2's "2. Last Call" is season 1,
        // index 1, and PLAY starts at season 0, index 0.
        assertEpisode(season = 1, episode = 1)
        back()
        waitForText("PLAY")
        compose.onNodeWithText("PLAY").performClick()
        waitUntil("the series player") { shownArgs().containsKey("serieId") }
        assertEpisode(season = 0, episode = 0)
    }

    @Test
    fun favouritesMarkedOnTheirPagesShowWithCountsAndOpen() {
        openTab("Search")
        for (title in listOf("Desert Storm", "Iron Harbor", "City Detectives")) {
            openTitle(title)
            compose.onNodeWithText("ADD FAVORITE").performClick()
            waitForText("REMOVE FAVORITE")
            back()
            waitUntil("the search page") { !shows("REMOVE FAVORITE") }
        }
        // Channels are marked in the live player's channel list, opened here from a search result.
        search("sport")
        waitForText("Arena Sports")
        compose.onNodeWithText("Arena Sports").performClick()
        waitUntil("the live player") { shownArgs().containsKey("isFavoriteOrSearch") }
        shownArgs().run {
            // A channel opened from search passes the query as its category, -1 as its category
            // id, and the favourite-or-search flag.
            assertEquals(listOf("sport", -1, true), listOf(getString("category"), getInt("categoryId"), getBoolean("isFavoriteOrSearch")))
        }
        // A tap on the root brings up the player's overlay when its Channels entry is not showing
        // yet.
        if (!shows("Channels")) compose.onRoot().performTouchInput { click() }
        waitForText("Channels")
        compose.onNodeWithText("Channels").performClick()
        for (channel in listOf("Sport One", "Arena Sports")) {
            waitForText(channel)
            compose.onNodeWithContentDescription("Add $channel to favourites").performClick()
        }
        // Presses back up to four times, pausing after each press and stopping once the top bar's
        // All tab is visible again. This way the number of screens to leave does not have to be
        // exact.
        repeat(4) { if (!shows("All")) { back(); advance(500) } }
        waitForText("All")
        compose.onNodeWithText("Favorites").performClick()
        waitForText("My Favorites")
        // Three titles and two channels make the five in the total.
        listOf("5 Total Favorites", "Movies (2)", "Series (1)", "Channels (2)", "Desert Storm", "Iron Harbor")
            .forEach { assertTrue(it, shows(it)) }
        compose.onNodeWithText("Channels (2)").performClick()
        waitForText("Sport Channels")
        compose.onNodeWithText("Sport One").performClick()
        waitUntil("the live player") { shownArgs().containsKey("isFavoriteOrSearch") }
        shownArgs().run {
            // Opening from favourites passes only the two favourite channels as the list, with
            // Sport One (stream_id 3) as the chosen item.
            assertEquals(3, (Gson().fromJson(getString("item"), Map::class.java)["stream_id"] as Double).toInt())
            assertEquals(2, Gson().fromJson(getString("items"), List::class.java).size)
            assertTrue(getBoolean("isFavoriteOrSearch"))
        }
        back()
        waitForText("Movies (2)")
        compose.onNodeWithText("Movies (2)").performClick()
        waitForText("Iron Harbor")
        compose.onNodeWithText("Iron Harbor").performClick()
        waitForText("Director: Sam Cole")
        assertTrue(shows("REMOVE FAVORITE"))
        back()
        waitForText("Series (1)")
        compose.onNodeWithText("Series (1)").performClick()
        waitForText("City Detectives")
        compose.onNodeWithText("City Detectives").performClick()
        waitForText("Director: Nina Holt")
        assertEquals(listOf(201, "series"), shownArgs().let { listOf(it.getInt("itemId"), it.getString("itemType")) })
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun withNothingMarkedFavouritesShowTheEmptyStateAndBackAsksToExit() {
        openTab("Favorites")
        waitForText("My Favorites")
        listOf("0 Total Favorites", "Movies (0)", "No movies in favorites").forEach { assertTrue(it, shows(it)) }
        // The tab gets focus first, so the Back key event has a target inside the favourites
        // screen.
        compose.onNodeWithText("Movies (0)").performSemanticsAction(SemanticsActions.RequestFocus)
        compose.onNodeWithText("Movies (0)").performKeyInput { pressKey(Key.Back) }
        waitForText("Exit App?")
    }

    /**
     * Checks the series player's route: series 201, City Detectives, and the given zero-based
     * season and episode index.
     */
    private fun assertEpisode(season: Int, episode: Int) = shownArgs().run {
        assertEquals(201, getInt("serieId"))
        assertEquals("City Detectives", getString("serieName"))
        assertEquals(listOf(season, episode), listOf(getInt("season"), getInt("episodeIndex")))
    }

    private fun back() = scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    private fun trailerShown() = compose.onAllNodes(hasContentDescription("Close trailer")).fetchSemanticsNodes().isNotEmpty()

    /** The WebViews in the app's windows (a dialog has its own). */
    private fun webViews(): List<WebView> {
        // WindowManagerGlobal's mViews list holds the root view of every window, dialogs included.
        // It is read by reflection, and each root is then searched depth first for WebViews.
        val windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val roots = windows.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(windows) as List<*>
        fun inside(v: View): List<WebView> = if (v is WebView) listOf(v)
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { inside(g.getChildAt(it)) } }.orEmpty()
        return roots.filterIsInstance<View>().flatMap { inside(it) }
    }
}
