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
        val clickedPhrase = phrase

        // Esconde a mensagem de boas-vindas
        showWelcomeMessage.value = false

        // Adiciona a mensagem do usuário à conversa
        conversationHistory.add(
            ConversationItem(userMessage = clickedPhrase, isLoading = true)
        )

        // Faz a requisição ao chatbot
        coroutineScope.launch {
            // selectedType is read once, when the coroutine starts.
            sendChatRequest(
                context = context,
                message = clickedPhrase,
                selectedType = selectedType.value,
                onToken = {
                },
                onResponse = { chatMessage ->
                    val lastIndex = conversationHistory.lastIndex
                    if (lastIndex in conversationHistory.indices) {
                        // Fills in whichever item is last when the reply arrives; the range check
                        // skips the update if the list is empty.
                        conversationHistory[lastIndex] = conversationHistory[lastIndex].copy(
                            isLoading = false,
                            botResponse = chatMessage
                        )
                    }
                },
                onError = { errorMessage ->
                    val lastIndex = conversationHistory.lastIndex
                    if (lastIndex in conversationHistory.indices) {
                        // Same as above, but stores the error instead of a response.
                        conversationHistory[lastIndex] = conversationHistory[lastIndex].copy(
                            isLoading = false,
                            errorMessage = errorMessage
                        )
                    }
                }
            )
        }
    }
}
