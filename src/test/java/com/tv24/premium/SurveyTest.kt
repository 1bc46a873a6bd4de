/*
 * Tests the Request form against a local request stub. Before each test the stub is started and
 * its survey URL is saved in prefs, so the app posts there; after each test the stub is closed.
 * One test covers validation, a successful post with its JSON fields, and the confirmation that
 * closes itself. The other covers a server error status, an unreachable server, and the exit
 * prompt that back raises.
 */
package com.tv24.premium

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import stubs.RequestStub

class SurveyTest : AppTest() {
    private lateinit var requests: RequestStub

    @Before
    fun startRequestStub() {
        requests = RequestStub()
        // commit rather than apply, so the preference is written synchronously before the app
        // starts and reads it.
        prefs.edit().putString("survey_url", requests.url + "survey").commit()
    }

    @After
    fun stopRequestStub() = requests.close()

    /** From the start: log in, then the top bar's "Request" tab. */
    private fun openSurvey() {
        loginAndOpenHub()
        // Scrolls the first scrollable container, the top bar, until the Request tab is composed,
        // since it may lie outside the visible width.
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText("Request"))
        compose.onNodeWithText("Request").performClick()
        waitForText("Send Request")
    }

    /**
     * performScrollTo brings the button into view first, so the click lands wherever the form has
     * placed it.
     */
    private fun send() = compose.onNodeWithText("Send Request").performScrollTo().performClick()

    @Test
    fun aSeriesRequestReachesTheServerAndIsConfirmed() {
        openSurvey()
        // No type and no title: the message, and nothing is sent.
        send()
        waitForText("Please select content type and enter a title")
        compose.onNodeWithText("Series").performClick()
        send()
        // A type without a title is still incomplete, so half a second later no request may have
        // reached the stub.
        advance(500)
        assertTrue(requests.surveyRequests.isEmpty())

        compose.onNodeWithText("Title").performTextInput("City Detectives")
        compose.onNodeWithText("Additional notes").performTextInput("All seasons please")
        send()
        waitForText("Request Sent!")
        assertEquals(1, requests.surveyRequests.size)
        val sent = requests.surveyRequests[0]
        assertEquals("Series", sent["content_type"].asString)
        assertEquals("City Detectives", sent["title"].asString)
        assertEquals("All seasons please", sent["additional_notes"].asString)
        // With no genre chosen, the field is still sent, as an empty string.
        assertEquals("", sent["genre"].asString)
        assertFalse(shows("Please select content type and enter a title"))

        // The dialog closes itself and the form is cleared.
        compose.mainClock.advanceTimeBy(2600)
        // After 2.6 s of virtual time the dialog must close on its own, and the form must no
        // longer hold the title that was sent.
        waitUntil("the dialog to close") { !shows("Request Sent!") }
        assertFalse(shows("City Detectives"))
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun aServerErrorOrNoServerIsReported() {
        requests.surveyStatus = 500
        openSurvey()
        compose.onNodeWithText("Movie").performClick()
        compose.onNodeWithText("Title").performTextInput("Quiet River")
        send()
        waitForText("Server error: 500")
        assertFalse(shows("Request Sent!"))

        // Once the stub is closed, the next send cannot connect. The check uses substring because
        // the message goes on past its opening words.
        requests.close()
        send()
        waitForText("Failed to connect", substring = true)

        // Back asks before leaving the app.
        compose.onNodeWithText("Title").performKeyInput { pressKey(Key.Back) }
        waitForText("Exit App?")
    }
}
