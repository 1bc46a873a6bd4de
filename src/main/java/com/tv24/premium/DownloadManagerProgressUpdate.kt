/*
 * Packs the download figures into a DownloadProgress for the callback, so a remaining value of 12
 * becomes the text "12s".
 */
package com.tv24.premium

suspend fun emitDownloadManagerProgress(
    onProgressUpdate: (DownloadProgress) -> Unit,
    progress: Float,
    downloaded: Long,
    total: Long,
    remaining: Int
) {
    onProgressUpdate(DownloadProgress(progress, downloaded, total, "${remaining}s"))
}
