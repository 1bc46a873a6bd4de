package com.tv24.premium

import androidx.activity.compose.setContent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import stubs.Account
import java.time.LocalDate

class HomeTest : AppTest() {
    private fun back() {
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        advance(300)
    }

    /** Movies Home: the account's parents, Last Viewed from a saved progress, Last Added, a subcategory, details. */
    @Test
    fun moviesHomeBrowsesTheAccountsCategoriesAndOpensAMovie() {
        prefs.edit().putInt("movies_progress_103", 60_000).commit()
        loginAndOpenHub(addAccount(expDate = LocalDate.now().plusDays(30).toString()))
        open("Movies")
        waitForText("Iron Harbor") // Last Viewed is the first tab
        assertTrue(shows("Expire in ", substring = true))
        assertTrue(shows("CINEMA") && shows("FAMILY") && !shows("AFTER DARK"))
        open("LAST ADDED")
        waitForText("Fast Lane")
        assertFalse(shows("Golden Age")) // in a bouquet the account lacks
        open("CINEMA")
        open("Action")
        waitForText("Desert Storm")
        back()
        waitForText("Comedy") // back at the subcategories
        open("Action")
        open("Desert Storm")
        waitForText("PLAY")
    }

    /** The top bar switches type, and a series account's Last Viewed reads the episode progress. */
    @Test
    fun topBarSwitchesToSeries() {
        prefs.edit().putInt("progress_201_s1_e0", 30_000).putLong("timestamp_201_s1_e0", 5L).commit()
        loginAndOpenHub()
        open("Movies")
        waitForText("CINEMA")
        open("Series")
        waitForText("TV SHOWS")
        waitForText("City Detectives")
    }

    /** A type the account's bouquets hold nothing of ends its switch with the empty message, not a spinner. */
    @Test
    @Config(qualifiers = "w1280dp-h720dp")
    fun switchingToATypeWithNoCategoriesShowsTheEmptyMessage() {
        val moviesOnly = Account("2222-3333", "movies", "only", bouquets = mapOf("Movies" to 2)).also { stub.addAccount(it) }
        loginAndOpenHub(moviesOnly)
        open("Movies")
        waitForText("CINEMA")
        open("Live TV")
        waitForText("No categories available")
    }

    /** Bouquet 10 and channel category 134 stay hidden until the setting allows them; custom order sorts parents. */
    @Test
    fun matureContentShowsOnlyWhenTheSettingAllowsIt() {
        loginAndOpenHub()
        open("Live TV")
        waitForText("NEWS")
        assertFalse(shows("ADULTS ONLY"))
        prefs.edit().putBoolean("hide_mature_content", false)
            .putString("custom_category_order", """{"channels": {"134": 0, "32": 1}}""").commit()
        startApp()
        open("Live TV")
        waitForText("ADULTS ONLY")
        val left = { text: String -> compose.onAllNodesWithText(text)[0].fetchSemanticsNode().boundsInRoot.left }
        assertTrue(left("ADULTS ONLY") < left("SPORTS") && left("SPORTS") < left("NEWS"))
        back()
        open("Movies")
        waitForText("AFTER DARK")
    }

    /** demo_channels/{categoryId} (which nothing navigates to), behind the login: the category's channels that the account may watch. */
    @Test
    fun demoChannelsListsTheCategorysChannels() {
        loginAndOpenHub()
        prefs.edit().putStringSet("channelsIds", setOf("1", "3")).commit()
        scenario!!.onActivity { it.setContent { DemoChannelsScreen(rememberNavController(), 501) } }
        waitForText("World News 24")
        assertTrue(shows("World News") && !shows("Morning Report") && !shows("Sport One"))
    }
}
