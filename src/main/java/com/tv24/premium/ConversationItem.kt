/*
 * One chat exchange: the user's message, with no reply, loading flag or error until set.
 */
package com.tv24.premium

data class ConversationItem(
    val userMessage: String,
    val botResponse: ChatMessage? = null,
    val isLoading: Boolean = false,
    val errorMessage: String? = null
)
