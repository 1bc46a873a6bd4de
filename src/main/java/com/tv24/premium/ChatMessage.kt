package com.tv24.premium

import android.content.Context
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/** The chatbot's whole answer and the titles it recommends. */
data class ChatMessage(
    val message: String,
    val recommendations: List<Recommendation> = emptyList()
)

/** Where questions go: AppPrefs "chat_url", by default the chatbot server. */
fun getChatUrl(context: Context): String =
    context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getString("chat_url", null) ?: "https://api.example/chat"

private val chatClient = OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build()

/**
 * Asks the chatbot [message] about titles of [selectedType]. The answer streams in as JSON lines:
 * each `{"token": ...}` goes to [onToken], and the last line, the whole answer with its
 * recommendations, to [onResponse]. Failures go to [onError]. Callbacks run on the main thread.
 */
suspend fun sendChatRequest(
    context: Context,
    message: String,
    selectedType: String,
    onToken: (String) -> Unit,
    onResponse: (ChatMessage) -> Unit,
    onError: (String) -> Unit
) {
    withContext(Dispatchers.IO) {
        try {
            val body = JSONObject().put("message", message).put("type", selectedType).toString()
                .toRequestBody("application/json; charset=utf-8".toMediaType())
            chatClient.newCall(Request.Builder().url(getChatUrl(context)).post(body).build()).execute().use { response ->
                if (!response.isSuccessful) {
                    withContext(Dispatchers.Main) { onError("Server error: ${response.code}") }
                    return@use
                }
                val source = response.body?.source() ?: throw IllegalStateException("Empty answer")
                while (true) {
                    val line = source.readUtf8Line() ?: throw IllegalStateException("The answer was cut off")
                    if (line.isBlank()) continue
                    val event = JSONObject(line)
                    if (event.has("token")) {
                        withContext(Dispatchers.Main) { onToken(event.getString("token")) }
                        continue
                    }
                    val list = event.optJSONArray("recommendations")
                    val recommendations = (0 until (list?.length() ?: 0)).map { i ->
                        val item = list!!.getJSONObject(i)
                        Recommendation(item.getInt("id"), item.optString("type"), item.optString("cover").ifEmpty { null })
                    }
                    withContext(Dispatchers.Main) { onResponse(ChatMessage(event.getString("message"), recommendations)) }
                    break
                }
            }
        } catch (e: Exception) {
            Log.e("Chatbot", "Chat request failed", e)
            withContext(Dispatchers.Main) { onError(e.message ?: "Unknown error occurred") }
        }
    }
}
