package com.tv24.premium

import kotlin.jvm.internal.Ref

suspend fun emitHttpProgress(
    onProgressUpdate: (DownloadProgress) -> Unit,
    progress: Float,
    downloadedBytes: Ref.LongRef,
    totalBytes: Long,
    remaining: Int
) {
    // Reads the current count out of downloadedBytes, so later increments leave this update
    // unchanged; 42 remaining gives "42s".
    onProgressUpdate(
        DownloadProgress(
            progress = progress,
            downloadedBytes = downloadedBytes.element,
            totalBytes = totalBytes,
            estimatedRemainingTime = "${remaining}s"
        )
    )
}
