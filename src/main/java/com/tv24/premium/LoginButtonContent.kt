/*
 * Renders the full-width red sign-in button inside a Box and starts the sign-in flow in the
 * supplied coroutine scope on each tap. The button is disabled while loadingLogin reads as
 * loading. Its label comes from LoginButtonLabel, which reads the same loading and mode state. The
 * MutableState holders are handed to loginScreenSignIn by reference, so it works with the same
 * state objects this composable reads.
 */
package com.tv24.premium

import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LoginButtonContent(
    private val isTV: Boolean,
    private val scope: CoroutineScope,
    private val context: Context,
    private val navController: NavController,
    private val apiService: ApiService,
    private val loadingLogin: MutableState<Boolean>,
    private val useCodeLogin: MutableState<Boolean>,
    private val code: MutableState<String>,
    private val username: MutableState<String>,
    private val password: MutableState<String>,
) {
    @Composable
    operator fun BoxScope.invoke() {
        // The cache is keyed only on the four collaborators. The state holders are fields of this
        // instance and are read only when the lambda runs, so the cached lambda still uses their
        // current values.
        val onClick: () -> Unit = remember(scope, context, navController, apiService) {
            {
                scope.launch {
                    loginScreenSignIn(
                        context = context,
                        navController = navController,
                        apiService = apiService,
                        useCodeLogin = useCodeLogin,
                        code = code,
                        loadingLogin = loadingLogin,
                        username = username,
                        password = password,
                    )
                }
            }
        }

        Button(
            onClick = onClick,
            modifier = Modifier
                .fillMaxWidth()
                .height(if (isTV) 38.dp else 34.dp),
            enabled = !isLoadingLogin(loadingLogin),
            shape = RoundedCornerShape(6.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFFE53935),
            ),
        ) {
            LoginButtonLabel(isTV, loadingLogin, useCodeLogin)
        }
    }
}
