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
private class UserInfoScreenCloseButton(
    private val showDialog: MutableState<Boolean>
) : @Composable BoxScope.() -> Unit {
    /**
     * Closing only sets showDialog to false; nothing here dismisses a dialog directly.
     */
    @Composable
    override fun invoke(boxScope: BoxScope) {
        TextButton(
            onClick = { showDialog.value = false },
            colors = ButtonDefaults.textButtonColors(
                contentColor = TextGray
            )
        ) { Text("Close") }
    }
}
