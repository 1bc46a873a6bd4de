/*
 * Shows a white back arrow that pops the navigation back stack, placed inside an
 * AdaptiveFocusableCard that receives the isTV flag.
 */
package com.tv24.premium

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

@Composable
fun ChatbotBackButton(
    navController: NavController,
    isTV: Boolean
) {
    // The card's onClick and the inner IconButton's onClick both call popBackStack, so the back
    // action is wired to both click targets.
    AdaptiveFocusableCard(
        onClick = { navController.popBackStack() },
        isTV = isTV
    ) {
        IconButton(
            onClick = { navController.popBackStack() }
        ) {
            // The icon is 55 dp and white whether or not isTV is set; "Voltar" is the
            // accessibility label.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Voltar",
                tint = Color.White,
                modifier = Modifier.size(55.dp)
            )
        }
    }
}
