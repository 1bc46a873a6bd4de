package com.tv24.premium

import android.app.Activity
import android.content.Context
import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

/**
 * The card colour is private to this file, and AccountInfoCard shares it with the main screen.
 */
private val CardBackground = Color(0xFF1E1E2E)

/**
 * Profile screen that loads the saved account and device identifiers once, shows them in
 * AccountInfoCard rows, and hosts two dialogs: an exit confirmation raised by the back key and a
 * logout dialog raised by the logout card. Both dialogs are driven only by local boolean state, so
 * each one appears and disappears on recomposition.
 */
@Composable
fun UserInfoScreen(navController: NavController) {
    // The cast requires the composition to be hosted directly by an Activity; it throws otherwise.
    // The Activity is needed later for finish() when exit is confirmed.
    val context = LocalContext.current as Activity
    // Wrapped in remember so the device check runs once when the screen enters composition, not on
    // every recomposition.
    val isTV = remember { context.isTvDevice() }
    // Stays empty until the LaunchedEffect fills it; while it is empty the username card shows
    // "Loading...". It stays that way if no username is stored.
    var userName by remember { mutableStateOf("") }
    var expDate by remember { mutableStateOf("") }
    // The three device fields show "Fetching..." only until the effect runs, then either a value
    // or "None" when the helper returns null.
    var macAddress by remember { mutableStateOf("Fetching...") }
    var tvBoxMacAddress by remember { mutableStateOf("Fetching...") }
    var androidId by remember { mutableStateOf("Fetching...") }
    // The MutableState object itself is kept so it can be handed to the dialog's confirm and close
    // buttons. showDialog below delegates to this same object, so a change from either side
    // reaches the other.
    val showDialogState = remember { mutableStateOf(false) }
    var showDialog by showDialogState
    var showExitConfirmation by remember { mutableStateOf(false) }

    // Private "AppPrefs" file, remembered so the same SharedPreferences instance is reused across
    // recompositions and passed to the logout button.
    val sharedPreferences = remember { context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE) }

    // Load data when screen starts
    LaunchedEffect(Unit) {
        // Get user data from shared preferences
        userName = sharedPreferences.getString("username", "") ?: ""
        // A missing exp_date key yields "None"; the elvis covers the nullable return of getString,
        // so the state never holds null.
        expDate = sharedPreferences.getString("exp_date", "None") ?: "None"
        // The helper calls run in sequence on the effect's coroutine; a null from any of them is
        // shown as "None" rather than leaving the placeholder.
        androidId = context.getAndroidId() ?: "None"
        macAddress = getMacAddress() ?: "None"
        tvBoxMacAddress = getTvBoxMacAddress() ?: "None"
    }

    // onKeyEvent only sees keys that no focused child has consumed. Only the BACK key's
    // ACTION_DOWN is intercepted here, so its ACTION_UP and every other key fall through.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(BackgroundDark)
            .onKeyEvent { keyEvent ->
                if (keyEvent.nativeKeyEvent.action == NativeKeyEvent.ACTION_DOWN &&
                    keyEvent.nativeKeyEvent.keyCode == NativeKeyEvent.KEYCODE_BACK) {
                    // Ask before exiting the app on back press
                    showExitConfirmation = true
                    // Returning true consumes the key-down, so it goes no further up the
                    // hierarchy; the dialog flag is the only effect.
                    true
                } else {
                    // D-pad, enter and all other keys are left unconsumed so focus navigation
                    // keeps working.
                    false
                }
            }
    ) {
        // The outer Column keeps the navigation bar fixed. Only the inner Column scrolls, within
        // the height that remains below the bar.
        Column(modifier = Modifier.fillMaxSize()) {
            // Top navigation bar
            TopNavigationBar(
                navController = navController,
                currentPage = "profile",
                isTV = isTV
            )

            // User info content
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = if (isTV) 24.dp else 16.dp, vertical = if (isTV) 16.dp else 12.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Header section
                Text(
                    text = "Account Information",
                    color = TextWhite,
                    fontSize = if (isTV) 20.sp else 18.sp,
                    fontWeight = FontWeight.Bold
                )

                // Small fixed gap between the title and the subtitle, the same on TV and phone.
                Spacer(modifier = Modifier.height(4.dp))

                Text(
                    text = "Manage your 24 IPTV account and subscription",
                    color = TextGray,
                    fontSize = if (isTV) 11.sp else 10.sp
                )

                // Each spacer in this column scales with isTV, as the sizes and fonts do; for
                // example this gap is 20dp on TV and 16dp otherwise.
                Spacer(modifier = Modifier.height(if (isTV) 20.dp else 16.dp))

                // Profile Avatar Section - Clean Circle without Letter
                Box(
                    modifier = Modifier.size(if (isTV) 70.dp else 60.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Profile Avatar Circle
                    Box(
                        modifier = Modifier
                            .size(if (isTV) 70.dp else 60.dp)
                            .clip(CircleShape)
                            .background(
                                brush = Brush.linearGradient(
                                    colors = listOf(
                                        Color(0xFF4A5568),
                                        Color(0xFF2D3748)
                                    )
                                )
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // Person Icon
                        Icon(
                            imageVector = Icons.Default.Person,
                            contentDescription = "Profile",
                            modifier = Modifier.size(if (isTV) 35.dp else 30.dp),
                            tint = TextWhite
                        )
                    }

                    // Premium badge overlay
                    Box(
                        modifier = Modifier
                            .size(if (isTV) 22.dp else 20.dp)
                            .clip(CircleShape)
                            .background(AccentRed)
                            .align(Alignment.BottomEnd),
                        contentAlignment = Alignment.Center
                    ) {
                        // The badge is 22 or 20dp and aligned BottomEnd inside a Box exactly as
                        // large as the avatar, so it overlaps the avatar circle's lower-right
                        // corner.
                        Text(
                            text = "👑",
                            fontSize = if (isTV) 12.sp else 10.sp
                        )
                    }
                }

                // The cards below read the state filled by the LaunchedEffect. The "Ethernet" card
                // shows tvBoxMacAddress and the "WiFi" card shows macAddress. The column is capped
                // at 800dp and centred by the parent's CenterHorizontally.
                Spacer(modifier = Modifier.height(if (isTV) 20.dp else 16.dp))

                // Account details cards
                Column(
                    modifier = Modifier
                        .widthIn(max = 800.dp)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(if (isTV) 10.dp else 8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Username Card with icon
                    AccountInfoCard(
                        icon = R.drawable.user_icon,
                        label = "Username",
                        value = if (userName.isNotEmpty()) userName else "Loading...",
                        isTV = isTV
                    )

                    // Expiry Date Card
                    AccountInfoCard(
                        icon = R.drawable.favorite_on,
                        label = "Expires On",
                        value = expDate,
                        isTV = isTV
                    )

                    // MAC Address Card
                    AccountInfoCard(
                        icon = R.drawable.mac_adress,
                        label = "MAC Address (Ethernet)",
                        value = tvBoxMacAddress,
                        isTV = isTV
                    )

                    // WiFi MAC Address Card
                    AccountInfoCard(
                        icon = R.drawable.mac_adress,
                        label = "MAC Address (WiFi)",
                        value = macAddress,
                        isTV = isTV
                    )

                    // Android ID Card
                    AccountInfoCard(
                        icon = R.drawable.android_id,
                        label = "Android ID",
                        value = androidId,
                        isTV = isTV
                    )
                }

                // The heading below uses the same widthIn(max = 800.dp) plus fillMaxWidth as the
                // card column. Its left edge therefore lines up with the cards even on screens
                // wider than 800dp.
                Spacer(modifier = Modifier.height(if (isTV) 20.dp else 16.dp))

                // Account actions section
                Text(
                    text = "Account Actions",
                    modifier = Modifier
                        .widthIn(max = 800.dp)
                        .fillMaxWidth(),
                    color = TextWhite,
                    fontSize = if (isTV) 16.sp else 14.sp,
                    fontWeight = FontWeight.Bold
                )

                // Gap between the actions heading and the action row: 12dp on TV, 10dp otherwise.
                Spacer(modifier = Modifier.height(if (isTV) 12.dp else 10.dp))

                // Action cards
                Row(
                    modifier = Modifier
                        .widthIn(max = 800.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Device Logout Card
                    AdaptiveFocusableCard(
                        onClick = {
                            showDialog = true
                        },
                        modifier = Modifier.weight(1f),
                        isTV = isTV,
                    ) {
                        // AdaptiveFocusableCard is the only child of the Row and has weight(1f),
                        // so it takes the full row width; the 16dp spacedBy only matters if more
                        // cards are added. This inner Card supplies the dark red fill and 8dp
                        // corners.
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            colors = CardDefaults.cardColors(containerColor = Color(0xFF4A1A1A)),
                            shape = RoundedCornerShape(8.dp)
                        ) {
                            // LogoutCardContent(isTV) returns a value used as the receiver, and
                            // its invoke() is called inside this Card's content lambda to draw the
                            // card body.
                            with(LogoutCardContent(isTV)) { invoke() }
                        }
                    }
                }

                // Bottom padding so the last row is not flush with the scroll end.
                Spacer(modifier = Modifier.height(if (isTV) 16.dp else 12.dp))
            }
        }

        // Rendered after the Column inside the Box, so the dialog sits above the content. Dismiss
        // only clears the flag, while confirm finishes the Activity.
        if (showExitConfirmation) {
            // The isTV flag is passed through so the dialog can size itself the same way as this
            // screen.
            ExitConfirmationDialog(
                onDismiss = { showExitConfirmation = false },
                onConfirm = { context.finish() },
                isTV = isTV
            )
        }

        // Device Logout Dialog
        if (showDialog) {
            // onDismissRequest, raised by back or an outside tap, only hides the dialog. The
            // confirm and close buttons receive showDialogState, the shared preferences and
            // navController, and act through those.
            AlertDialog(
                onDismissRequest = { showDialog = false },
                title = {
                    Text(
                        text = "Device Logout",
                        color = TextWhite,
                        fontWeight = FontWeight.Bold
                    )
                },
                text = {
                    Text(
                        "This will clear all saved credentials and you'll need to login again to access 24 IPTV services.",
                        color = Color.LightGray
                    )
                },
                // The text buttons take the D-pad focus themselves: one stop each.
                confirmButton = {
                    Box { with(LogoutButtonContent(sharedPreferences, navController, showDialogState)) { invoke() } }
                },
                dismissButton = {
                    Box { with(UserInfoScreenCloseButton(showDialogState)) { invoke() } }
                },
                containerColor = CardBackground
            )
        }
    }
}

// Card showing one account detail with an icon, a label and a value
@Composable
internal fun AccountInfoCard(icon: Int, label: String, value: String, isTV: Boolean) {
    // Shows one label/value pair. icon is a drawable resource id resolved with painterResource,
    // and the colours and 8dp corners match the screen's other cards.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = CardBackground),
        shape = RoundedCornerShape(8.dp)
    ) {
        // Padding is 12dp on TV and 10dp otherwise, inside a full-width row with vertically
        // centred children.
        Row(
            modifier = Modifier
                .fillMaxWidth().padding(if (isTV) 12.dp else 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon tile is 28 or 24dp with 6dp corners, filled with AccentRed at 15% alpha
            // behind the red-tinted icon.
            Box(
                modifier = Modifier
                    .size(if (isTV) 28.dp else 24.dp)
                    .clip(RoundedCornerShape(6.dp)).background(AccentRed.copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center
            ) {
                // The tint replaces the drawable's own colours with AccentRed. contentDescription
                // is null because the label text beside it carries the meaning.
                Image(
                    painter = painterResource(id = icon),
                    contentDescription = null,
                    modifier = Modifier.size(if (isTV) 14.dp else 12.dp),
                    colorFilter = ColorFilter.tint(AccentRed)
                )
            }
            // Horizontal gap between the icon tile and the text column, matching the row padding:
            // 12dp on TV, 10dp otherwise.
            Spacer(modifier = Modifier.width(if (isTV) 12.dp else 10.dp))
            // weight(1f) gives the text column all the row width left after the tile and spacer. A
            // long value such as a MAC address therefore wraps inside the card instead of
            // overflowing it.
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start
            ) {
                // The label is the smaller, grey line above the value.
                Text(
                    text = label,
                    color = TextGray,
                    fontSize = if (isTV) 10.sp else 9.sp,
                    fontWeight = FontWeight.Medium
                )
                // A fixed 2dp gap keeps the label and value visually paired.
                Spacer(modifier = Modifier.height(2.dp))

                // The value is shown exactly as passed in, including the placeholders
                // "Loading...", "Fetching..." and "None" set by the caller.
                Text(
                    text = value,
                    color = TextWhite,
                    fontSize = if (isTV) 12.sp else 11.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}
