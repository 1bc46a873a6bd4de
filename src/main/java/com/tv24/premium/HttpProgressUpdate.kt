/*
 * Builds a DownloadProgress from the byte counts using named arguments and hands it to the
 * callback. A remaining value of 45 is passed as "45s".
 */
package com.tv24.premium

suspend fun emitHttpProgress(
    onProgressUpdate: (DownloadProgress) -> Unit,
    progress: Float,
    downloadedBytes: Long,
    totalBytes: Long,
    remaining: Int
) {
    onProgressUpdate(
        DownloadProgress(
            progress = progress,
            downloadedBytes = downloadedBytes,
            totalBytes = totalBytes,
            estimatedRemainingTime = "${remaining}s"
        )
    )
}
