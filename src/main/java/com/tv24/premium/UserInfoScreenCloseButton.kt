/*
 * A "Close" text button that hides its dialog by setting showDialog to false. It is written as a
 * BoxScope extension operator, so it can only be invoked inside a Box's content.
 */
package com.tv24.premium

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Close button
 */
internal class UserInfoScreenCloseButton(
    private val showDialog: MutableState<Boolean>
) {
    @Composable
    operator fun BoxScope.invoke() {
        TextButton(
            onClick = { showDialog.value = false },
            colors = ButtonDefaults.textButtonColors(
                contentColor = TextGray
            )
        ) { Text("Close") }
    }
}
