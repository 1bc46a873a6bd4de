/*
 * Ends a Compose disposable effect by detaching its destination-changed listener from the nav
 * controller, so the listener stops receiving navigation events.
 */
package com.tv24.premium

import androidx.compose.runtime.DisposableEffectResult
import androidx.navigation.NavController
import androidx.navigation.NavHostController

class AppNavigationOnDispose(
    private val navController: NavHostController,
    private val listener: NavController.OnDestinationChangedListener,
) : DisposableEffectResult {
    override fun dispose() {
        navController.removeOnDestinationChangedListener(listener)
    }
}
