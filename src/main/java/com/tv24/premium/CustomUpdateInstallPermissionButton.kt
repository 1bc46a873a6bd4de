/*
 * Renders a red button whose click calls requestInstallPermission with the stored context. It
 * changes no shared state itself, so needsPermission only clears when something else, such as the
 * install-check button's click, finds that installs are allowed.
 */
package com.tv24.premium

import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class CustomUpdateInstallPermissionButton(
    private val context: Context,
    private val content: @Composable RowScope.() -> Unit
) {
    @Composable
    operator fun invoke(scope: BoxScope) {
        Button(
            onClick = { requestInstallPermission(context) },
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFFD32F2F),
                contentColor = Color.White
            ),
            content = content
        )
    }
}
