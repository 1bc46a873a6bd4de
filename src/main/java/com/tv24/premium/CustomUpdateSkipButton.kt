/*
 * Renders a dark red button that hands its click straight to onSkip and touches no state of its
 * own. What skipping does is decided entirely by whoever supplies that callback.
 */
package com.tv24.premium

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class CustomUpdateSkipButton(
    private val onSkip: () -> Unit,
    private val content: @Composable RowScope.() -> Unit
) {
    @Composable
    operator fun invoke(scope: BoxScope) {
        Button(
            onClick = onSkip,
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFF4D1414),
                contentColor = Color.White
            ),
            content = content
        )
    }
}
