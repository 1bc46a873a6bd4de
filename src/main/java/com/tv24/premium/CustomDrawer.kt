/*
 * Builds a narrow side drawer of icon cards for TV or touch use, with a close card, a user-info
 * entry, a settings entry and an optional refresh entry. It reads a stored "demo" flag that hides
 * settings, and it routes clicks to the given NavController or to the caller's callbacks. Each
 * card gets one of four shared focus requesters, and the close card takes focus shortly after the
 * drawer first appears. DrawerItem wraps a single centred icon in such a card.
 */
package com.tv24.premium

import android.content.Context
import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.tv.material3.Icon
import androidx.tv.material3.IconButton
import kotlinx.coroutines.delay

@Composable
fun CustomDrawer(
    onClose: () -> Unit,
    navController: NavController,
    isTV: Boolean,
    onSettingsUpdated: (() -> Unit)? = null,
    onRefresh: (() -> Unit)? = null
) {
    val context = LocalContext.current
    // The flag is read again on every recomposition, and a missing key counts as false, so
    // settings is shown by default.
    val prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
    val demo = prefs.getBoolean("demo", false)

    // remember keeps the same four requesters across recompositions: index 0 is close, 1 user
    // info, 2 settings, 3 refresh. Slots 2 and 3 stay unattached when their items are hidden.
    val focusRequesters = remember { List(4) { FocusRequester() } }
    LaunchedEffect(Unit) {
        // The short wait gives the close card time to be composed and attached to its requester
        // before focus is requested.
        delay(100)
        focusRequesters[0].requestFocus()
    }

    Column(
        modifier = Modifier
            .fillMaxHeight()
            .width(100.dp)
            .background(Color(0xFF071934))
            .padding(vertical = 30.dp)
            .onKeyEvent { keyEvent ->
                // Consume left/right D-pad presses
                if (keyEvent.nativeKeyEvent.action == AndroidKeyEvent.ACTION_DOWN) {
                    when (keyEvent.nativeKeyEvent.keyCode) {
                        // Returning true for these keys keeps horizontal D-pad moves from leaving
                        // the drawer. Up and down presses, and every key-up event, still pass on.
                        AndroidKeyEvent.KEYCODE_DPAD_LEFT, AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> true
                        else -> false
                    }
                } else false
            },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AdaptiveFocusableCard(
            modifier = Modifier.focusRequester(focusRequesters[0]),
            onClick = onClose,
            isTV = isTV
        ) {
            // The inner button also calls onClose, so a click on either the card or the button
            // closes the drawer.
            IconButton(onClick = onClose, modifier = Modifier.size(40.dp)) {
                Icon(
                    painter = painterResource(R.drawable.chevron_back),
                    contentDescription = "Close",
                    tint = Color.White
                )
            }
        }

        Spacer(modifier = Modifier.height(35.dp))

        // Keyed on navController, the same lambda instance is reused until the controller changes.
        val onUserInfoClick = remember(navController) {
            {
                navController.navigate("user_info")
            }
        }
        DrawerItem(
            icon = painterResource(R.drawable.user_icon),
            isTV = isTV,
            onClick = onUserInfoClick,
            focusRequester = focusRequesters[1]
        )
        Spacer(modifier = Modifier.height(30.dp))
        // In demo mode the settings card is skipped, but the spacer above still leaves its gap.
        if (!demo){
            val onSettingsClick = remember(navController) {
                {
                    navController.navigate("settings")
                }
            }
            DrawerItem(
                icon = painterResource(R.drawable.settings_icon),
                isTV = isTV,
                onClick = onSettingsClick,
                focusRequester = focusRequesters[2]
            )
        }
        // Reloads the page's data and closes the drawer.
        if (onRefresh != null) {
            // The spacer sits inside the check, so no gap is added when there is no refresh entry.
            Spacer(modifier = Modifier.height(30.dp))
            // onRefresh runs first and onClose second, so the reload starts before the drawer is
            // dismissed.
            DrawerItem(
                icon = rememberVectorPainter(Icons.Default.Refresh),
                isTV = isTV,
                onClick = { onRefresh(); onClose() },
                focusRequester = focusRequesters[3]
            )
        }

    }
}

@Composable
fun DrawerItem(
    icon: Painter,
    isTV: Boolean,
    onClick: () -> Unit,
    focusRequester: FocusRequester
) {
    // The caller's requester is attached to the card itself, so the card is what receives focus.
    AdaptiveFocusableCard(
        modifier = Modifier.focusRequester(focusRequester),
        onClick = onClick,
        isTV = isTV
    ) {
        Box(
            modifier = Modifier
                .size(50.dp),
            contentAlignment = Alignment.Center
        ) {
            // A null description gives the icon no spoken label, and it is drawn at 30dp centred
            // in a 50dp box.
            Icon(
                painter = icon,
                contentDescription = null,
                modifier = Modifier.size(30.dp),
                tint = Color.White
            )
        }
    }
}
