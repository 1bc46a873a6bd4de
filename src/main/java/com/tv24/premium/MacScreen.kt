/*
 * Builds three labelled device identifiers once and shows them as a centred column of
 * AccountInfoCard rows, with larger padding, spacing and text on TV devices.
 */
package com.tv24.premium

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The device's ids (the MAC addresses and the Android ID), shown with the profile page's cards. */
@Composable
fun MacScreen() {
    val context = LocalContext.current
    val isTV = remember { context.isTvDevice() }
    // Looked up once and kept across recompositions; any id that comes back null shows as None.
    val ids = remember {
        listOf(
            "MAC Address (Ethernet)" to (getTvBoxMacAddress() ?: "None"),
            "MAC Address (WiFi)" to (getMacAddress() ?: "None"),
            "Android ID" to (context.getAndroidId() ?: "None")
        )
    }
    Column(
        modifier = Modifier.fillMaxSize().background(BackgroundDark).padding(if (isTV) 24.dp else 16.dp),
        verticalArrangement = Arrangement.spacedBy(if (isTV) 10.dp else 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Device Information", color = TextWhite, fontSize = if (isTV) 20.sp else 18.sp, fontWeight = FontWeight.Bold)
        // Each card sits in a column capped at 800 dp wide, so cards don't stretch across a wide
        // TV screen.
        ids.forEach { (label, value) ->
            Column(Modifier.widthIn(max = 800.dp).fillMaxWidth()) {
                // The icon is chosen by label text, so only the Android ID row gets its own
                // drawable and both MAC rows share one.
                AccountInfoCard(
                    icon = if (label == "Android ID") R.drawable.android_id else R.drawable.mac_adress,
                    label = label,
                    value = value,
                    isTV = isTV
                )
            }
        }
    }
}
