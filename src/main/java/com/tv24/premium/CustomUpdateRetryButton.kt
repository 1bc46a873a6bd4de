/*
 * Renders a red retry button that writes to state objects shared with its creator. On click it
 * clears installFailed, marks isDownloading active and replaces the progress with a default-built
 * DownloadProgress, dropping figures from the failed attempt.
 */
package com.tv24.premium

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

// Card content that restarts the download after a failed install.
internal class CustomUpdateRetryButton(
    private val installFailed: MutableState<Boolean>,
    private val isDownloading: MutableState<Boolean>,
    private val downloadProgress: MutableState<DownloadProgress>,
    private val content: @Composable RowScope.() -> Unit
) {
    @Composable
    operator fun invoke(scope: BoxScope) {
        // Unlike the install-check button, this click makes no permission check, so it always
        // enters the downloading state and leaves installFailed false.
        Button(
            onClick = {
                installFailed.value = false
                isDownloading.value = true
                downloadProgress.value = DownloadProgress()
            },
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFFD32F2F),
                contentColor = Color.White
            ),
            content = content
        )
    }
}
