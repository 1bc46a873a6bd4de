package com.tv24.premium

import kotlinx.coroutines.CoroutineScope

/**
 * Success handler block
 */
internal fun submitCustomRequestOnSuccess(
    onSuccess: () -> Unit
): suspend CoroutineScope.() -> Unit = {
    onSuccess()
}
