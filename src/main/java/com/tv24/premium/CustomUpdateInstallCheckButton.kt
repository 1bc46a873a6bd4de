/*
 * Renders a dark red button whose click asks canInstallPackages whether installs are allowed. Only
 * when they are, the click moves the shared state from needing permission to downloading, with a
 * fresh default-built progress value.
 */
package com.tv24.premium

import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

// Starts the download once the install permission has been granted.
internal class CustomUpdateInstallCheckButton(
    private val context: Context,
    private val needsPermission: MutableState<Boolean>,
    private val isDownloading: MutableState<Boolean>,
    private val downloadProgress: MutableState<DownloadProgress>,
    private val content: @Composable RowScope.() -> Unit
) {
    @Composable
    operator fun invoke(scope: BoxScope) {
        Button(
            onClick = {
                       if (canInstallPackages(context)) {
                           // If the check fails, the click changes nothing and the user stays on
                           // the permission step. When it passes, needsPermission is cleared in
                           // the same click that sets isDownloading, so the two flags end up false
                           // and true.
                           needsPermission.value = false
                           isDownloading.value = true
                           downloadProgress.value = DownloadProgress()
                       }
            },
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFF4D1414),
                contentColor = Color.White
            ),
            content = content
        )
    }
}
