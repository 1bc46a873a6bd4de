/*
 * Renders the body of a mature-content PIN dialog with two modes: "set", where a 4-digit PIN is
 * typed and then typed again to confirm, and any other mode value, which unlocks by comparing the
 * typed PIN with the one saved in SharedPreferences. Dialog state lives in MutableState holders
 * the caller owns, so edits made here are visible to it and reading them here drives
 * recomposition. The function returns a lambda instead of emitting UI, so the caller chooses the
 * ColumnScope that hosts it. On success it passes the PIN to onPinConfirmed, and on failure it
 * writes a message to errorMessage.
 */
package com.tv24.premium

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * isTV picks larger padding, spacing and font sizes. The caller's focusRequester is attached to
 * the text field so the caller can move focus into it.
 */
@Composable
internal fun adaptivePinDialogContent(
    isTV: Boolean,
    mode: String,
    focusRequester: FocusRequester,
    isConfirmStep: MutableState<Boolean>,
    pin: MutableState<String>,
    confirmPin: MutableState<String>,
    errorMessage: MutableState<String>,
    onDismiss: () -> Unit,
    onPinConfirmed: (String) -> Unit,
    prefs: SharedPreferences
): @Composable (ColumnScope.() -> Unit) {
    return {
        Column(
            modifier = Modifier.padding(if (isTV) 24.dp else 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = if (mode == "set") {
                    if (!isConfirmStep.value) "Set Mature Content PIN" else "Confirm PIN"
                } else {
                    "Enter PIN to Continue"
                },
                color = TextWhite,
                fontSize = if (isTV) 16.sp else 14.sp,
                fontWeight = FontWeight.Bold
            )
            
            Spacer(modifier = Modifier.height(if (isTV) 16.dp else 12.dp))
            // One text field serves both steps. Before confirmation it edits pin and afterwards
            // confirmPin, so pin keeps its value while the user retypes it.
            val current = if (!isConfirmStep.value) pin.value else confirmPin.value
            TextField(
                value = current,
                onValueChange = { newPin ->
                    if (newPin.length <= 4 && newPin.all { it.isDigit() }) {
                        // An edit longer than four characters or containing a non-digit is dropped
                        // whole, so "12a4" or "12345" leaves the field unchanged. Any accepted
                        // edit clears the error.
                        if (!isConfirmStep.value) pin.value = newPin else confirmPin.value = newPin
                        errorMessage.value = ""
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester),
                placeholder = { Text("Enter PIN") },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number
                ),
                singleLine = true,
                colors = TextFieldDefaults.colors(
                    focusedTextColor = TextWhite,
                    unfocusedTextColor = TextWhite,
                    focusedContainerColor = ButtonUnselected,
                    unfocusedContainerColor = ButtonUnselected
                )
            )

            // The error line takes space only while a message is set, so clearing errorMessage
            // removes it.
            if (errorMessage.value.isNotEmpty()) {
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = errorMessage.value,
                    color = AccentRed,
                    fontSize = if (isTV) 11.sp else 10.sp
                )
            }

            Spacer(modifier = Modifier.height(if (isTV) 20.dp else 16.dp))
            
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                AdaptiveFocusableCard(
                    onClick = onDismiss
                ) {
                    Text("Cancel", color = TextWhite)
                }

                AdaptiveFocusableCard(
                    onClick = {
                        if (mode == "set") {
                            if (!isConfirmStep.value) {
                                // In the first step of set mode, only a full 4-digit pin advances
                                // to confirmation. For example, "123" sets an error and stays on
                                // this step.
                                if (pin.value.length == 4) {
                                    isConfirmStep.value = true
                                } else {
                                    errorMessage.value = "PIN must be 4 digits"
                                }
                            } else {
                                // No length check is needed here, because pin is already 4 digits
                                // and equality forces confirmPin to match. On a mismatch only
                                // confirmPin is cleared, so the user retypes the confirmation and
                                // not the first entry.
                                if (pin.value == confirmPin.value) {
                                    onPinConfirmed(pin.value)
                                } else {
                                    errorMessage.value = "PINs do not match"
                                    confirmPin.value = ""
                                }
                            }
                        } else {
                            // Unlock mode
                            if (pin.value.length == 4) {
                                // If no PIN is stored, getString returns null, which no typed
                                // string equals, so every attempt reports "Incorrect PIN".
                                val storedPin = prefs.getString("mature_content_pin", null)
                                if (pin.value == storedPin) {
                                    onPinConfirmed(pin.value)
                                } else {
                                    errorMessage.value = "Incorrect PIN"
                                    // A wrong PIN empties the field so the next attempt starts
                                    // blank.
                                    pin.value = ""
                                }
                            } else {
                                errorMessage.value = "PIN must be 4 digits"
                            }
                        }
                    }
                ) {
                    // The label reads "Next" only in the first step of set mode, matching the
                    // branch that advances to confirmation. Otherwise it reads "OK".
                    Text(
                        if (mode == "set" && !isConfirmStep.value) "Next" else "OK",
                        color = TextWhite,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
