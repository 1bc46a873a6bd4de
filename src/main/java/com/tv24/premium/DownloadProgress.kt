/*
 * A snapshot of download progress; totalBytes defaults to 1, not 0.
 */
package com.tv24.premium

data class DownloadProgress(
    val progress: Float = 0f,
    val downloadedBytes: Long = 0L,
    val totalBytes: Long = 1L,
    val estimatedRemainingTime: String = ""
)
