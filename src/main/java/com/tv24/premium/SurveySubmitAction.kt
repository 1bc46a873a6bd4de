/*
 * Turns the current values of the survey form's states into one call to submitCustomRequest, and
 * routes that call's callbacks back into those states. invoke reads the values once at the start,
 * so edits made while the request runs don't change what is sent. submitRequest builds the action
 * and runs it inside coroutineScope, so it suspends until invoke returns.
 */
package com.tv24.premium

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

internal class SurveySubmitAction(private val context: Context, private val selectedContentType: MutableState<String?>, private val contentTitle: MutableState<String>, private val additionalNotes: MutableState<String>, private val isLoading: MutableState<Boolean>, private val showSuccess: MutableState<Boolean>, private val errorMessage: MutableState<String?>) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // No type picked (null) is sent as an empty string; language and year are always passed as
        // null.
        val contentType = selectedContentType.value ?: ""
        val title = contentTitle.value
        val notes = additionalNotes.value
        // onLoading mirrors its flag into isLoading; success sets showSuccess and clears any
        // earlier error, while an error only stores its message and leaves showSuccess as it was.
        submitCustomRequest(context, contentType, title, language = null, year = null, notes = notes, onLoading = { isLoading.value = it }, onSuccess = {
            showSuccess.value = true
            errorMessage.value = null
        }, onError = { error -> errorMessage.value = error })
    }
}

/** Sends the form's request, as SurveySubmitAction does, updating the form's states. */
internal suspend fun submitRequest(
    context: Context,
    selectedContentType: MutableState<String?>,
    contentTitle: MutableState<String>,
    additionalNotes: MutableState<String>,
    isLoading: MutableState<Boolean>,
    showSuccess: MutableState<Boolean>,
    errorMessage: MutableState<String?>
) = coroutineScope {
    // this is the receiver scope that coroutineScope provides.
    SurveySubmitAction(context, selectedContentType, contentTitle, additionalNotes, isLoading, showSuccess, errorMessage)(this)
}
