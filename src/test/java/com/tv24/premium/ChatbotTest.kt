/*
 * End-to-end test of the chatbot screen against a RequestStub whose URL is stored in the prefs
 * before the app starts. It sends a suggested phrase and a typed series question and checks that
 * the answers name the expected titles. It then opens a recommendation and sends two questions at
 * once. Last, it expects the error card once the stub is closed.
 */
package com.tv24.premium

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import stubs.RequestStub

class ChatbotTest : AppTest() {
    private lateinit var chat: RequestStub

    @Before
    fun startChatStub() {
        chat = RequestStub(coverBase = stub.url)
        // The app reads chat_url from these prefs, so the value is committed before
        // loginAndOpenHub launches the activity.
        prefs.edit().putString("chat_url", chat.url + "chat").commit()
    }

    @After
    fun stopChatStub() = chat.close()

    private fun ask(question: String) {
        compose.onNodeWithText("Ask about a movie or a series").performTextInput(question)
        compose.onNodeWithContentDescription("Send").performClick()
    }

    @Test
    fun answersStreamInNamingTheCataloguesTitlesOfTheChosenType() {
        // Straight from the hub, right after the first login.
        loginAndOpenHub()
        // The hub's first lazy list has only visible items as nodes, so it is scrolled until the
        // Chatbot entry is composed.
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText("Chatbot"))
        compose.onNodeWithText("Chatbot").performClick()
        waitForText("Recommend an action movie")

        // A suggested phrase, about movies (the default type).
        compose.onNodeWithText("Recommend an action movie").performClick()
        waitForText("Here are 4 movies for you", substring = true)
        // The greeting must be gone once the first answer shows.
        assertFalse(shows("Hello!", substring = true))
        for (title in listOf("Desert Storm", "Fast Lane", "Iron Harbor", "Old Guard")) assertTrue(shows(title, substring = true))

        // A typed question about series.
        compose.onNodeWithText("Series").performClick()
        ask("Any crime shows?")
        // The exact text fixes the count, the title and the genres. The next check confirms
        // another series was filtered out.
        waitForText("Here are 1 series for you: City Detectives (Crime, Drama).")
        assertFalse(shows("Space Cadets", substring = true))

        // Its recommendation opens the series' details page; Back returns to a new conversation.
        compose.onAllNodesWithContentDescription("Recommendation 1").onLast().performClick()
        waitForText("City Detectives")
        assertTrue(shows("PLAY"))
        // Back goes through the activity's dispatcher, the same path as the system Back key.
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText("Recommend an action movie")

        // Two phrases tapped before either answer arrives: each answer fills its own item.
        listOf("Recommend an action movie", "Something with comedy")
            .map { compose.onNodeWithText(it).fetchSemanticsNode() }
            .forEach { it.config[SemanticsActions.OnClick].action!!() }
        // Both OnClick actions ran directly, one after the other, without waiting, so both
        // requests are in flight together. Each answer must still land in its own item.
        waitUntil("both answers") { shows("Here are 4 movies", substring = true) && shows("Here are 2 movies", substring = true) }

        // No server: the error card.
        chat.close()
        // With the server closed, the next question must end in the error card.
        ask("Something animated")
        waitForText("Failed to connect", substring = true)
    }
}

