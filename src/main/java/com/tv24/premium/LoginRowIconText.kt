/*
 * Draws the icon and caption of the toggle between activation-code and username/password login
 * inside a Row. Both advertise the mode the user would switch to, not the current one. With
 * useCodeLogin true it shows a person icon and "Use Username & Password". Otherwise it shows a
 * QR-code icon and "Use Activation Code". Icon, gap and text are each slightly larger on TV.
 */
package com.tv24.premium

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class LoginRowIconText(
    private val isTV: Boolean,
    private val useCodeLogin: MutableState<Boolean>,
) {
    @Composable
    operator fun RowScope.invoke() {
        Icon(
            if (isUseCodeLogin(useCodeLogin)) Icons.Default.Person else Icons.Default.QrCode,
            contentDescription = null,
            modifier = Modifier.size(if (isTV) 14.dp else 12.dp),
            tint = Color(0xFFE53935)
        )
        // The gap between icon and caption is 5dp on TV and 4dp elsewhere.
        Spacer(Modifier.width(if (isTV) 5.dp else 4.dp))
        Text(
            if (isUseCodeLogin(useCodeLogin)) "Use Username & Password" else "Use Activation Code",
            color = Color.White,
            fontSize = if (isTV) 11.sp else 10.sp
        )
    }
}
