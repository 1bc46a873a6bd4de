/*
 * Holds the same form states and performs the same submission as SurveySubmitAction. It reads the
 * content type, title and notes once, calls submitCustomRequest with language and year null, and
 * feeds the loading, success and error callbacks back into isLoading, showSuccess and
 * errorMessage.
 */
package com.tv24.premium

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class SurveySubmitActionCopy(private val context: Context, private val selectedContentType: MutableState<String?>, private val contentTitle: MutableState<String>, private val additionalNotes: MutableState<String>, private val isLoading: MutableState<Boolean>, private val showSuccess: MutableState<Boolean>, private val errorMessage: MutableState<String?>) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // A null selection is sent as an empty string.
        val contentType = selectedContentType.value ?: ""
        val title = contentTitle.value
        val notes = additionalNotes.value
        // Success clears errorMessage, so an error left from an earlier attempt is not shown next
        // to the success state.
        submitCustomRequest(context, contentType, title, language = null, year = null, notes = notes, onLoading = { isLoading.value = it }, onSuccess = {
            showSuccess.value = true
            errorMessage.value = null
        }, onError = { error -> errorMessage.value = error })
    }
}
