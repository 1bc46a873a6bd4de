package com.tv24.premium

import kotlinx.coroutines.CoroutineScope

import okhttp3.Response

/**
 * Error handler block for server errors
 */
internal fun submitCustomRequestOnServerError(
    onError: (String) -> Unit,
    response: Response
): suspend CoroutineScope.() -> Unit = {
    onError("Server error: ${response.code}")
}
