package com.tv24.premium

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Click handler for one suggested phrase. As a Function0 it can be passed straight to an onClick.
 */
internal class ChatbotScreenSendPhrase(
    private val phrase: String,
    private val conversationHistory: SnapshotStateList<ConversationItem>,
    private val coroutineScope: CoroutineScope,
    private val showWelcomeMessage: MutableState<Boolean>,
    private val context: Context,
    private val selectedType: MutableState<String>
) : Function0<Unit> {
    /**
     * Adds the loading item before launching, so the callbacks have an item to update when they
     * run.
     */
    override fun invoke() {
        // Hide the welcome message
        showWelcomeMessage.value = false

        // Add the user's message to the conversation
        conversationHistory.add(
            ConversationItem(userMessage = phrase, isLoading = true)
        )
        val index = conversationHistory.lastIndex

        // Send the request to the chatbot
        coroutineScope.launch {
            // selectedType is read once, when the coroutine starts.
            sendChatRequest(
                context = context,
                message = phrase,
                selectedType = selectedType.value,
                onToken = {
                },
                onResponse = { chatMessage ->
                    if (index in conversationHistory.indices) {
                        // Fills in this phrase's own item, even if more were added since; the
                        // range check skips the update if the item is gone.
                        conversationHistory[index] = conversationHistory[index].copy(
                            isLoading = false,
                            botResponse = chatMessage
                        )
                    }
                },
                onError = { errorMessage ->
                    if (index in conversationHistory.indices) {
                        // Same as above, but stores the error instead of a response.
                        conversationHistory[index] = conversationHistory[index].copy(
                            isLoading = false,
                            errorMessage = errorMessage
                        )
                    }
                }
            )
        }
    }
}
