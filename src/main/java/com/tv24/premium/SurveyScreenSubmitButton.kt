/*
 * Draws the red submit button and, on click, either launches submitRequest in the caller's
 * coroutine scope or writes a validation message into the shared error state. Form fields and
 * result flags are all MutableState objects owned by the caller, so submitRequest receives them
 * and works on them directly. The button is disabled while the loading flag is set.
 */
package com.tv24.premium

import android.content.Context

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Submit button
 */
@Composable
internal fun BoxScope.SurveyScreenSubmitButton(
    coroutineScope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    selectedContentType: MutableState<String?>,
    contentTitle: MutableState<String>,
    additionalNotes: MutableState<String>,
    context: Context,
    showSuccess: MutableState<Boolean>,
    errorMessage: MutableState<String?>
) {
    // Only loading disables the button; missing fields are caught inside onClick so the user gets
    // a message instead of a dead button.
    val canSubmit = !isLoading.value

    Button(
        onClick = {
            if (selectedContentType.value != null && contentTitle.value.isNotBlank()) {
                // Reached only with a chosen content type and a non-blank title; additional notes
                // may be empty.
                coroutineScope.launch {
                    submitRequest(
                        context = context,
                        selectedContentType = selectedContentType,
                        contentTitle = contentTitle,
                        additionalNotes = additionalNotes,
                        isLoading = isLoading,
                        showSuccess = showSuccess,
                        errorMessage = errorMessage
                    )
                }
            } else {
                // Whitespace-only titles fail isNotBlank and end here as well.
                errorMessage.value = "Please select content type and enter a title"
            }
        },
        modifier = Modifier
            .widthIn(min = 180.dp)
            .height(44.dp),
        enabled = canSubmit,
        shape = RoundedCornerShape(8.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = AccentRed,
            disabledContainerColor = AccentRed.copy(alpha = 0.5f)
        )
    ) {
        SurveyScreenButtonContent(isLoading = isLoading)
    }
}
