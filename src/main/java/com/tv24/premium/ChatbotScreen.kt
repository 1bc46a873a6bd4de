/*
 * Runs the chatbot conversation screen. A question is typed or picked from a suggestion card, and
 * it is added to conversationHistory as a loading entry. sendChatRequest's main-thread callbacks
 * then replace that entry at its index as tokens, the final answer or an error arrive, and each
 * replacement recomposes the grid. selectedType is read only when a question is sent, so switching
 * between Movies and Series affects only later questions. The grid puts the welcome block first,
 * then one full-width row per exchange, and the question field stays pinned below it.
 */
package com.tv24.premium

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import kotlinx.coroutines.launch

/**
 * Each phrase becomes its own grid cell, so in the two-column grid these four fill two rows; a tap
 * sends the phrase through ChatbotScreenSendPhrase rather than through the text field.
 */
private val suggestedPhrases = listOf(
    "Recommend an action movie",
    "Something with comedy",
    "A drama for tonight",
    "Animation for the kids"
)

/**
 * The chatbot: back, icon and title; the content type the questions are about; a welcome block
 * with suggested phrases; the conversation, each answer streaming in, with the recommended titles
 * that open their details; and the question field.
 */
@Composable
fun ChatbotScreen(navController: NavController) {
    val context = LocalContext.current
    // The device check runs only once, on first composition, and that result sets every size on
    // the screen.
    val isTV = remember { isTvDevice(context) }
    val coroutineScope = rememberCoroutineScope()
    // Sent as the "type" of each request; "movies" until a tab is picked.
    val selectedType = remember { mutableStateOf("movies") }
    val showWelcomeMessage = remember { mutableStateOf(true) }
    // A snapshot list, so replacing one element by index (as the callbacks do) recomposes just
    // like adding one.
    val conversationHistory = remember { mutableStateListOf<ConversationItem>() }
    var question by remember { mutableStateOf("") }
    val gridState = rememberLazyGridState()

    // Keeps the newest exchange in view.
    LaunchedEffect(conversationHistory.size) {
        if (conversationHistory.isNotEmpty()) gridState.animateScrollToItem(gridState.layoutInfo.totalItemsCount - 1)
    }

    // A typed question: like ChatbotScreenSendPhrase, with the answer shown as its tokens arrive.
    val sendQuestion = {
        val text = question.trim()
        if (text.isNotEmpty()) {
            // The field is cleared and the welcome block hidden before the request starts, so a
            // second tap cannot resend the same text.
            question = ""
            showWelcomeMessage.value = false
            conversationHistory.add(ConversationItem(userMessage = text, isLoading = true))
            // Every callback below writes back to this index. It points at the right entry only as
            // long as no earlier entry is removed from the list.
            val index = conversationHistory.lastIndex
            // The coroutine belongs to this composition, so leaving the screen cancels a request
            // that is still streaming.
            coroutineScope.launch {
                // The first token clears isLoading, and each token appends to the text so far:
                // "Hel" then "lo" shows "Hello". The final answer replaces that text wholesale and
                // brings the recommendations. An error keeps any partial text, but the error card
                // wins at display time.
                sendChatRequest(
                    context = context,
                    message = text,
                    selectedType = selectedType.value,
                    onToken = { token ->
                        val item = conversationHistory[index]
                        conversationHistory[index] = item.copy(
                            isLoading = false,
                            botResponse = ChatMessage((item.botResponse?.message ?: "") + token)
                        )
                    },
                    onResponse = { conversationHistory[index] = conversationHistory[index].copy(isLoading = false, botResponse = it) },
                    onError = { conversationHistory[index] = conversationHistory[index].copy(isLoading = false, errorMessage = it) }
                )
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().background(BackgroundDark).padding(if (isTV) 24.dp else 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Back, icon and title
        Row(verticalAlignment = Alignment.CenterVertically) {
            ChatbotBackButton(navController, isTV)
            Spacer(modifier = Modifier.width(12.dp))
            ChatbotScreenTopBarIcon(isTV)
            Text("TV24 Assistant", color = TextWhite, fontSize = if (isTV) 26.sp else 20.sp, fontWeight = FontWeight.Bold)
            // The weighted spacer pushes the Movies/Series tabs to the far end of the row.
            Spacer(modifier = Modifier.weight(1f))
            // Each tab only sets selectedType; the highlighted background follows the current
            // value on the next recomposition.
            listOf("movies" to "Movies", "series" to "Series").forEach { (type, label) ->
                AdaptiveFocusableCard(onClick = { selectedType.value = type }, isTV = isTV, modifier = Modifier.padding(start = 8.dp)) {
                    Text(
                        label,
                        color = TextWhite,
                        modifier = Modifier
                            .background(if (selectedType.value == type) TabSelectedBg else TabUnselectedBg)
                            .padding(horizontal = 16.dp, vertical = 8.dp)
                    )
                }
            }
        }

        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            state = gridState,
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Welcome message
            if (showWelcomeMessage.value) {
                // maxLineSpan makes the greeting span both columns, unlike the phrase cards below.
                item(span = { GridItemSpan(maxLineSpan) }) {
                    Text(
                        "Hello! Ask me for a movie or a series, or pick a suggestion.",
                        color = TextWhite,
                        fontSize = if (isTV) 20.sp else 16.sp
                    )
                }
                items(suggestedPhrases) { phrase ->
                    AdaptiveFocusableCard(
                        onClick = ChatbotScreenSendPhrase(phrase, conversationHistory, coroutineScope, showWelcomeMessage, context, selectedType),
                        isTV = isTV
                    ) {
                        ChatbotPhraseCard(isTV, phrase)
                    }
                }
            }
            // Each exchange spans the full width and is looked up by index, so an in-place
            // replacement redraws only that row.
            items(conversationHistory.size, span = { GridItemSpan(maxLineSpan) }) { index ->
                val item = conversationHistory[index]
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // CenterEnd right-aligns the user's bubble, while the answer below stays at
                    // the start.
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
                        Text(
                            item.userMessage,
                            color = TextWhite,
                            modifier = Modifier.clip(RoundedCornerShape(16.dp)).background(AccentRed)
                                .padding(horizontal = 16.dp, vertical = 10.dp)
                        )
                    }
                    Box {
                        // The order decides what shows: an error beats any partial answer, an
                        // answer beats the spinner. An entry with none of these shows nothing.
                        when {
                            item.errorMessage != null -> ChatbotErrorCard(item, isTV)(this)
                            item.botResponse != null -> ChatbotResponseCard(item.botResponse, isTV)(this)
                            item.isLoading -> ChatbotPlaceholderCard(isTV)(this)
                        }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Streamed tokens build ChatMessage with its default empty list, so
                        // thumbnails appear only once onResponse delivers the final answer.
                        item.botResponse?.recommendations?.forEachIndexed { i, recommendation ->
                            AdaptiveFocusableCard(onClick = RecommendationClick(recommendation, navController), isTV = isTV) {
                                // ic_movie fills the poster slot while the cover loads and when
                                // loading fails. The size keeps a 2:3 shape: 100×150 dp on TV,
                                // 80×120 dp on phones.
                                AsyncImage(
                                    model = recommendation.cover,
                                    contentDescription = "Recommendation ${i + 1}",
                                    placeholder = painterResource(R.drawable.ic_movie),
                                    error = painterResource(R.drawable.ic_movie),
                                    modifier = Modifier.size(if (isTV) 100.dp else 80.dp, if (isTV) 150.dp else 120.dp)
                                )
                            }
                        }
                    }
                }
            }
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            // The keyboard's Send action and the icon button both go through sendQuestion, so
            // blank or whitespace-only input is ignored either way.
            OutlinedTextField(
                value = question,
                onValueChange = { question = it },
                placeholder = { Text("Ask about a movie or a series") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                keyboardActions = KeyboardActions(onSend = { sendQuestion() }),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = TextWhite, unfocusedTextColor = TextWhite, cursorColor = AccentRed,
                    focusedBorderColor = AccentRed, unfocusedBorderColor = TextGray
                ),
                modifier = Modifier.weight(1f)
            )
            IconButton(onClick = { sendQuestion() }) {
                Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send", tint = TextWhite)
            }
        }
    }
}

/** The waiting answer: a small spinner and "Thinking…". */
@Composable
fun PlaceholderContent(isTV: Boolean) {
    // Sized a step larger on TV, with 22 dp against 18 dp for the spinner and 18 sp against 16 sp
    // for the text.
    Row(
        modifier = Modifier.padding(horizontal = if (isTV) 24.dp else 20.dp, vertical = if (isTV) 20.dp else 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        CircularProgressIndicator(modifier = Modifier.size(if (isTV) 22.dp else 18.dp), color = Color.White, strokeWidth = 2.dp)
        Spacer(modifier = Modifier.width(12.dp))
        Text("Thinking…", color = TextGray, fontSize = if (isTV) 18.sp else 16.sp)
    }
}
