/*
 * Each content result is exactly one of three cases, so a when over it can be exhaustive.
 */
package com.tv24.premium

import kotlin.Pair

sealed class ContentResult {
    data class M3U8Content(val content: Pair<String, String>) : ContentResult()
    data class VideoContent(val finalUrl: String) : ContentResult()
    data class Error(val message: String) : ContentResult()
}
