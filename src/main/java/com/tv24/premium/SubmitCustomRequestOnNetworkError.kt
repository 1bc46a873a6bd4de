package com.tv24.premium

import kotlinx.coroutines.CoroutineScope

/**
 * Error handler block for exceptions
 */
internal fun submitCustomRequestOnNetworkError(
    onLoading: (Boolean) -> Unit,
    onError: (String) -> Unit,
    e: Exception
): suspend CoroutineScope.() -> Unit = {
    onLoading(false)
    onError("Network error: ${e.localizedMessage}")
}
