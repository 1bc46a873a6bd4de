/*
 * Runs the restore flow as a suspend call and must be awaited from a coroutine. It wires restore's
 * code and loading callbacks to this instance's code and loadingRecover holders through setCode
 * and setLoadingRecover.
 */
package com.tv24.premium

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

class LoginRecoverAction(
    private val context: Context,
    private val navController: NavController,
    private val apiService: ApiService,
    private val code: MutableState<String>,
    private val loadingRecover: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        restore(
            context = context,
            navController = navController,
            apiService = apiService,
            setCode = { setCode(code, it) },
            setLoading = { setLoadingRecover(loadingRecover, it) },
        )
    }
}
