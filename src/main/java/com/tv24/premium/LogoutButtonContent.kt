/*
 * Renders a red text button that signs the user out when clicked. The three constructor values are
 * shared state owned by the caller, and the click is routed through the private logout method.
 * invoke is a composable extension on BoxScope, so it can only be called inside a Box content
 * block.
 */
package com.tv24.premium

import android.content.SharedPreferences
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

@Suppress("DEPRECATION")
internal class LogoutButtonContent(val sharedPreferences: SharedPreferences, val navController: NavController, val showDialog: MutableState<Boolean>) {
    /**
     * Hides the dialog first, then overwrites the stored username, password and activation code
     * with empty strings, and finally navigates to the login route.
     */
    private fun logout(
        sharedPreferences: SharedPreferences,
        navController: NavController,
        showDialog: MutableState<Boolean>
    ) {
        showDialog.value = false
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background, so the click handler never waits on storage.
        sharedPreferences.edit().apply {
            putString("username", "")
            putString("password", "")
            putString("activation_code", "")
            apply()
        }
        // The inclusive popUpTo removes "user_info" and everything above it from the back stack,
        // so Back from login cannot return to it. launchSingleTop avoids stacking a second login
        // entry if login is already on top.
        navController.navigate("login") {
            popUpTo("user_info") { inclusive = true }
            launchSingleTop = true
        }
    }

    @Composable
    operator fun BoxScope.invoke() {
        // Keyed on sharedPreferences and navController, so recompositions reuse the same click
        // lambda until either of those changes.
        TextButton(
            onClick = remember(sharedPreferences, navController)  {
                {
                    logout(
                        sharedPreferences,
                        navController,
                        showDialog
                    )
                }
            },
            colors = ButtonDefaults.textButtonColors(contentColor = AccentRed),
        ) {
            Icon(
                imageVector = Icons.Default.ExitToApp,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
            )
            Spacer(Modifier.width(6.dp))
            Text("Logout", fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
    }

}
