/*
 * Shows a three-step PIN change dialog: check the current PIN, enter a new 4-digit PIN, then
 * confirm it and save it to SharedPreferences under "mature_content_pin". The caller owns every
 * MutableState passed in, so the step, the three PIN strings and the error message persist across
 * recompositions and can be reset from outside. The same step logic runs in two places: the
 * confirm card's click and the TextButton drawn inside it. A single TextField is reused for all
 * steps and writes into whichever PIN state the current step selects.
 */
package com.tv24.premium

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
 * The step value drives everything: 1 checks the old PIN, 2 takes the new PIN, and any other value
 * is treated as confirmation. Dimensions switch on isTV.
 */
@Composable
internal fun ChangePinDialogContent(
    isTV: Boolean,
    focusRequester: FocusRequester,
    stepState: MutableState<Int>,
    oldPinState: MutableState<String>,
    newPinState: MutableState<String>,
    confirmNewPinState: MutableState<String>,
    errorMessageState: MutableState<String>,
    onDismiss: () -> Unit,
    prefs: SharedPreferences,
    onPinChanged: () -> Unit,
    adminKey: String
) {
    Column(
        modifier = Modifier.padding(if (isTV) 24.dp else 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Any step other than 1 or 2 shows the confirm title, matching the else branches below.
        val title = when (stepState.value) {
            1 -> "Enter Current PIN"
            2 -> "Enter New PIN"
            else -> "Confirm New PIN"
        }
        Text(title, color = TextWhite, fontWeight = FontWeight.Bold, fontSize = if (isTV) 16.sp else 14.sp)
        Spacer(modifier = Modifier.height(if (isTV) 16.dp else 12.dp))
        
        // The field displays the string for the active step, so going from step 1 to 2 shows the
        // empty new-PIN value rather than the old one.
        val currentValue = when (stepState.value) {
            1 -> oldPinState.value
            2 -> newPinState.value
            else -> confirmNewPinState.value
        }
        
        TextField(
            value = currentValue,
            onValueChange = {
                if (it.length <= 4 && it.all { char -> char.isDigit() }) {
                    // This is reached only for edits of at most 4 characters, all digits; typing
                    // "12a" or a fifth digit leaves the stored value unchanged.
                    when (stepState.value) {
                    1 -> oldPinState.value = it
                    2 -> newPinState.value = it
                    else -> confirmNewPinState.value = it
                }
                    // Any accepted edit clears the error, so a message disappears once the user
                    // types again.
                    errorMessageState.value = ""
                }
            },
            modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
            placeholder = pinPlaceholder,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            colors = TextFieldDefaults.colors(
                focusedTextColor = TextWhite, unfocusedTextColor = TextWhite,
                focusedContainerColor = ButtonUnselected, unfocusedContainerColor = ButtonUnselected
            )
        )
        
        // The error row and its spacer appear only when a message is set.
        if (errorMessageState.value.isNotEmpty()) {
            Spacer(modifier = Modifier.height(8.dp))
            Text(errorMessageState.value, color = AccentRed, fontSize = if (isTV) 11.sp else 10.sp)
        }
        
        Spacer(modifier = Modifier.height(if (isTV) 20.dp else 16.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // The cancel card and the button inside it both call onDismiss.
            AdaptiveFocusableCard(onClick = onDismiss) {
                cancelPinCardContent(onDismiss)
            }
            AdaptiveFocusableCard(
                onClick = {
                    when (stepState.value) {
                        1 -> {
                            // Length is checked before reading prefs, so "12" gets the length
                            // error and the field is not cleared.
                            if (oldPinState.value.length == 4) {
                                // This returns null when no PIN has been saved; a 4-digit entry
                                // can then match only the admin key.
                                val currentPin = prefs.getString("mature_content_pin", null)
                                // The admin key is accepted in place of the saved PIN
                                if (oldPinState.value == currentPin || oldPinState.value == adminKey) {
                                    stepState.value = 2
                                } else {
                                    errorMessageState.value = "Incorrect PIN"
                                    // A wrong PIN is wiped so the user must retype all four
                                    // digits.
                                    oldPinState.value = ""
                                }
                            } else {
                                errorMessageState.value = "PIN must be 4 digits"
                            }
                        }
                        2 -> {
                            // The new PIN is only length-checked here; digits-only is already
                            // enforced by onValueChange.
                            if (newPinState.value.length == 4) {
                                stepState.value = 3
                            } else {
                                errorMessageState.value = "PIN must be 4 digits"
                            }
                        }
                        3 -> {
                            // Because step 2 required 4 digits, a match implies a full PIN; for
                            // example, an empty confirmation against "1234" fails.
                            if (newPinState.value == confirmNewPinState.value) {
                                // apply() writes asynchronously, and onPinChanged runs immediately
                                // after without waiting for the write to finish.
                                prefs.edit().putString("mature_content_pin", newPinState.value).apply()
                                onPinChanged()
                            } else {
                                errorMessageState.value = "PINs do not match"
                                // Only the confirmation is cleared; the new PIN from step 2 is
                                // kept.
                                confirmNewPinState.value = ""
                            }
                        }
                    }
                }
            ) {
                // The inner button gets the same prefs, key and states, so either click path
                // advances the same step.
                confirmPinCardContent(prefs, onPinChanged, adminKey, stepState, oldPinState, errorMessageState, newPinState, confirmNewPinState)
            }
        }
    }
}

/** Placeholder of the PIN field. */
internal val pinPlaceholder: @Composable () -> Unit = { Text("Enter PIN") }

/**
 * This draws the cancel text button inside the card's box.
 */
@Composable
internal fun BoxScope.cancelPinCardContent(onDismiss: () -> Unit) {
    TextButton(onClick = onDismiss, colors = ButtonDefaults.textButtonColors(contentColor = TextWhite)) { Text("Cancel") }
}

/** The confirm card's button: moves through the three steps, as the card's own click does. */
@Composable
internal fun BoxScope.confirmPinCardContent(
    prefs: SharedPreferences,
    onPinChanged: () -> Unit,
    adminKey: String,
    stepState: MutableState<Int>,
    oldPinState: MutableState<String>,
    errorMessageState: MutableState<String>,
    newPinState: MutableState<String>,
    confirmNewPinState: MutableState<String>
) {
    // This repeats the card's step logic. Here the last branch is else, so any step value other
    // than 1 or 2 attempts the save, whereas the card's click acts only on exactly 3.
    TextButton(
        onClick = {
            when (stepState.value) {
                1 -> when {
                    // The branches are tested in order: the length error comes first, so the saved
                    // PIN is read only for 4-digit entries.
                    oldPinState.value.length != 4 -> errorMessageState.value = "PIN must be 4 digits"
                    // The admin key saved at login is accepted in place of the saved PIN.
                    oldPinState.value == prefs.getString("mature_content_pin", null) || oldPinState.value == adminKey ->
                        stepState.value = 2
                    else -> {
                        errorMessageState.value = "Incorrect PIN"
                        oldPinState.value = ""
                    }
                }
                // Step 2 advances only when exactly 4 digits are present.
                2 -> if (newPinState.value.length == 4) stepState.value = 3 else errorMessageState.value = "PIN must be 4 digits"
                else -> if (newPinState.value == confirmNewPinState.value) {
                    // The same preference key as the card path is used, so both routes overwrite
                    // the same stored PIN.
                    prefs.edit().putString("mature_content_pin", newPinState.value).apply()
                    onPinChanged()
                } else {
                    errorMessageState.value = "PINs do not match"
                    confirmNewPinState.value = ""
                }
            }
        },
        colors = ButtonDefaults.textButtonColors(contentColor = TextWhite)
    ) {
        // The label reads "Next" for steps 1 and 2 and "Save" from step 3 onward.
        Text(if (stepState.value < 3) "Next" else "Save", fontWeight = FontWeight.Bold)
    }
}
