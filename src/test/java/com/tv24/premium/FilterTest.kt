/*
 * Drives the Action subcategory's item grid through its filter controls and checks which titles
 * stay on screen and in what left-to-right order. Each test opens the grid with openAction, then
 * alternates click, which waits for a label, taps one of its nodes and advances 200 ms, with
 * showsOnly, which polls until exactly the expected titles of a fixed set are visible. Filters are
 * cleared or reset between steps because each one narrows what the earlier ones left.
 */
package com.tv24.premium

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The filters of a subcategory's items (Movies > Cinema > Action in the stand-in's catalogue). */
class FilterTest : AppTest() {
    /**
     * The Action titles showsOnly checks for absence, together with Old Guard, the title the
     * Comedy genre shows.
     */
    private val action = listOf("Desert Storm", "Fast Lane", "Iron Harbor", "Night Raid")

    /**
     * index picks among several nodes with the same text, such as the second Year control in the
     * dialog test; the 200 ms advance lets the click's effects land before the next lookup.
     */
    private fun click(text: String, index: Int = 0) {
        waitForText(text)
        compose.onAllNodesWithText(text)[index].performClick()
        advance(200)
    }

    private fun openAction() {
        loginAndOpenHub()
        click("Movies")
        click("CINEMA")
        click("Action")
        waitForText("Desert Storm")
    }

    /** Exactly [names] of the subcategory's first items are on screen. */
    private fun showsOnly(vararg names: String) = waitUntil("only ${names.toList()}") {
        names.all { shows(it) } && (action + "Old Guard").filter { it !in names }.none { shows(it) }
    }

    /**
     * Left edge, in root pixels, of the first node with that text, so a smaller value means
     * further left in the row; the sort checks compare these.
     */
    private fun left(text: String) = compose.onAllNodesWithText(text)[0].fetchSemanticsNode().boundsInRoot.left

    @Test
    fun dropdownFiltersNarrowCombineSortAndClear() {
        openAction()
        assertFalse(shows("Clear Filters"))
        click("Year")
        click("2021")
        showsOnly("Fast Lane", "Night Raid")
        click("Country")
        assertTrue(shows("UK") && !shows("USA")) // only the values the items left hold
        click("France")
        showsOnly("Fast Lane")
        click("Clear Filters")
        waitForText("Desert Storm")
        click("Quality")
        click("FHD")
        showsOnly("Iron Harbor")
        click("Clear Filters")
        click("IMDb")
        click("7+")
        showsOnly("Iron Harbor", "Desert Storm")
        assertTrue(left("Iron Harbor") < left("Desert Storm")) // by rating
        click("Clear Filters")
        waitForText("Night Raid")
        assertTrue(left("Desert Storm") < left("Fast Lane") && left("Fast Lane") < left("Iron Harbor")) // by name
    }

    @Test
    fun genreAndYearRangeDialogsNarrowAndReset() {
        openAction()
        click("Genre")
        waitForText("Select Genre")
        click("Comedy")
        showsOnly("Old Guard")
        click("Reset")
        waitForText("Desert Storm")
        click("Year", 1)
        waitForText("Select Year Range")
        click("Any")
        click("Year 2015")
        click("Any") // the To year
        click("Year 2019")
        click("Apply")
        showsOnly("Desert Storm", "Iron Harbor")
        assertTrue(shows("2015-2019"))
        click("Reset")
        waitForText("Fast Lane")
    }
}
