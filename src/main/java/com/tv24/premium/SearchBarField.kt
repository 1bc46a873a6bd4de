/*
 * Builds the search bar: a text field whose edits update searchText and, after a half-second
 * pause, run performSearch for the current tab, plus a search icon, a placeholder and a microphone
 * button. The caller owns all state. debounceJob keeps the single pending search so each keystroke
 * can cancel the previous one, and voiceInputHelper's isListening and partialResult drive the
 * shown text, the placeholder wording and the button's pulse. Results go into the shared page,
 * searchResults, hasMoreResults and isLoading holders through performSearch.
 */
package com.tv24.premium

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tv24.premium.utils.VoiceInputHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import android.Manifest
import android.content.pm.PackageManager
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

/**
 * Search field whose edits trigger a search only after typing pauses; debounceJob holds
 * the single pending search job across recompositions.
 */
@Composable
internal fun BoxScope.SearchBarField(
    voiceInputHelper: VoiceInputHelper,
    searchText: MutableState<String>,
    isTV: Boolean,
    focusRequester: FocusRequester,
    keyboardController: SoftwareKeyboardController?,
    coroutineScope: CoroutineScope,
    moviesIds: List<Int>,
    seriesIds: List<Int>,
    channelsIds: List<Int>,
    apiService: ApiService,
    debounceJob: MutableState<Job?>,
    page: MutableIntState,
    searchResults: SnapshotStateList<Map<String, Any>>,
    hasMoreResults: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    selectedTab: MutableState<String>,
    voiceFocusRequester: FocusRequester,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>
) {
    // While listening, non-empty partial recognition text replaces the typed text on screen;
    // searchText itself is not changed here, so an empty partial falls back to the last typed
    // value.
    val displayText = if (voiceInputHelper.isListening.value && voiceInputHelper.partialResult.value.isNotEmpty()) {
        voiceInputHelper.partialResult.value
    } else {
        searchText.value
    }

    TextField(
        value = displayText,
        onValueChange = { query ->
            searchText.value = query
            // Cancel the pending search and start a new debounced one
            debounceJob.value?.cancel()
            debounceJob.value = coroutineScope.launch {
                // Debounce: typing "a" then "ab" within 500 ms cancels the first job during this
                // delay, so only "ab" is searched; a job already past the delay stops on cancel
                // only at a suspension point.
                delay(500)
                // selectedTab is read after the delay, so switching tabs during the pause searches
                // the new tab with the query captured at that keystroke.
                performSearch(
                    query,
                    selectedTab.value,
                    moviesIds,
                    seriesIds,
                    channelsIds,
                    apiService,
                    page,
                    searchResults,
                    hasMoreResults,
                    isLoading
                )
            }
        },
        modifier = Modifier
            .widthIn(max = 600.dp)
            .height(if (isTV) 60.dp else 55.dp)
            .focusRequester(focusRequester)
            .clip(RoundedCornerShape(24.dp)),
        placeholder = {
            SearchPlaceholderContent(voiceInputHelper, isTV)
        },
        leadingIcon = {
            SearchLeadingIconContent(isTV)
        },
        trailingIcon = {
            SearchTrailingIconContent(voiceInputHelper, isTV, voiceFocusRequester, permissionLauncher)
        },
        singleLine = true,
        textStyle = LocalTextStyle.current.copy(
            color = TextWhite,
            fontSize = if (isTV) 14.sp else 13.sp
        ),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { keyboardController?.hide() }),
        colors = TextFieldDefaults.colors(
            focusedTextColor = TextWhite,
            unfocusedTextColor = TextWhite,
            focusedContainerColor = SearchBarBg,
            unfocusedContainerColor = SearchBarBg,
            cursorColor = TextWhite,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent
        )
    )
}

/**
 * Used for both the focused and unfocused container colors, so the field's background does not
 * change when focus moves.
 */
internal val SearchBarBg = Color(0xFF2A2A2A)

/**
 * Placeholder wording follows isListening, so an empty field reads as listening while voice input
 * runs; TV builds get the larger 14 sp text.
 */
@Composable
internal fun SearchPlaceholderContent(voiceInputHelper: VoiceInputHelper, isTV: Boolean) {
    Text(
        text = if (voiceInputHelper.isListening.value) "Listening..." else "Search movies, series, channels...",
        color = TextGray,
        fontSize = if (isTV) 14.sp else 13.sp
    )
}

/**
 * Decorative search glyph in TextGray with a null content description, so accessibility services
 * skip it.
 */
@Composable
internal fun SearchLeadingIconContent(isTV: Boolean) {
    Icon(Icons.Default.Search, contentDescription = null, tint = TextGray)
}

/** The microphone: starts voice input (asking for the microphone first when needed), or stops it. */
@Composable
internal fun SearchTrailingIconContent(
    voiceInputHelper: VoiceInputHelper,
    isTV: Boolean,
    voiceFocusRequester: FocusRequester,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>
) {
    val context = LocalContext.current
    // Read once per composition; the click handler uses this value, and the recomposition that
    // follows an isListening change refreshes both the handler and the icon.
    val isListening = voiceInputHelper.isListening.value
    IconButton(
        onClick = {
            when {
                // Order matters: a running session is stopped before any permission check, so a
                // click while listening never asks for the microphone.
                isListening -> voiceInputHelper.stopListening()
                // Without RECORD_AUDIO granted, the click only launches the permission request;
                // listening does not start in that same click.
                ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                    PackageManager.PERMISSION_GRANTED -> voiceInputHelper.startListening()
                else -> permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            }
        },
        modifier = Modifier.focusRequester(voiceFocusRequester)
    ) {
        if (isListening) {
            // The transition exists only while listening; when isListening turns false it leaves
            // composition and the pulse stops.
            val pulse = rememberInfiniteTransition(label = "voice")
            // Alpha swings from 0.4 to 1 and scale from 1 to 1.25 over 600 ms each way, reversing,
            // so one full pulse lasts 1200 ms.
            val alpha = pulse.animateFloat(0.4f, 1f, infiniteRepeatable(tween(600), RepeatMode.Reverse), label = "alpha")
            val scale = pulse.animateFloat(1f, 1.25f, infiniteRepeatable(tween(600), RepeatMode.Reverse), label = "scale")
            VoiceInputButtonIcon(true, alpha, scale)
        } else {
            // Remembered constant 1f states take the place of the animated ones, so the same state
            // objects survive recompositions while idle.
            VoiceInputButtonIcon(false, remember { mutableFloatStateOf(1f) }, remember { mutableFloatStateOf(1f) })
        }
    }
}
