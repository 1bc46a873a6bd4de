/*
 * Renders a Cancel button whose click calls the caller's dismiss callback. No state is read or
 * changed here.
 */
package com.tv24.premium

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Card content with the button that closes the year range dialog. */
@Composable
internal fun BoxScope.DismissButtonContent(
    onDismiss: () -> Unit,
) {
    // onDismiss is itself the click handler, so each click calls it once with nothing wrapped
    // around it. The colors are fixed and the same on every device kind.
    Button(
        onClick = onDismiss,
        colors = ButtonDefaults.buttonColors(
            containerColor = Color(red = 77, green = 20, blue = 20, alpha = 255),
            contentColor = Color.White
        ),
        content = { Text("Cancel") }
    )
}
