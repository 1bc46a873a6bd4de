/*
 * Adds the chatbot icon to a top-bar Row, followed by a fixed gap before the next item.
 */
package com.tv24.premium

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

@Composable
fun RowScope.ChatbotScreenTopBarIcon(
    isTV: Boolean
) {
    // Color.Unspecified applies no tint, so the drawable keeps its own colours; the icon is 50 dp
    // on TV and 40 dp otherwise.
    Icon(
        painter = painterResource(id = R.drawable.ic_chatbot),
        contentDescription = "Chatbot",
        modifier = Modifier.size(if (isTV) 50.dp else 40.dp),
        tint = Color.Unspecified
    )
    // This 16 dp gap separates the icon from the next item in the Row.
    Spacer(modifier = Modifier.width(16.dp))
}
