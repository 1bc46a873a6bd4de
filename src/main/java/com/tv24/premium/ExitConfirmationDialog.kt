/*
 * Shows a dark Material 3 alert dialog asking the user to confirm leaving the app. Each button is
 * wrapped in AdaptiveFocusableCard, which gets the same callback as the inner Button, so either
 * element can fire onConfirm or onDismiss. Tapping outside the dialog or pressing back runs
 * onDismiss, as Cancel does.
 */
package com.tv24.premium

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * isTV is only passed on to AdaptiveFocusableCard; the dialog itself does not branch on it.
 */
@Composable
fun ExitConfirmationDialog(onDismiss: () -> Unit, onConfirm: () -> Unit, isTV: Boolean) {
    androidx.compose.material3.AlertDialog(
        onDismissRequest = onDismiss,
        title = { 
            Text(
                "Exit App?", 
                fontWeight = FontWeight.Bold,
                color = Color.White
            ) 
        },
        text = { 
            Text(
                "Are you sure you want to exit the app?", 
                color = Color.LightGray
            ) 
        },
        confirmButton = {
            AdaptiveFocusableCard(onClick = onConfirm, isTV = isTV) {
                // A red container marks the destructive exit action.
                Button(
                    onClick = onConfirm, 
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE74C3C))
                ) {
                    Text("Exit", color = Color.White)
                }
            }
        },
        dismissButton = {
            AdaptiveFocusableCard(onClick = onDismiss, isTV = isTV) {
                // A dark slate container keeps Cancel visually secondary to Exit.
                Button(
                    onClick = onDismiss, 
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2C3E50))
                ) {
                    Text("Cancel", color = Color.White)
                }
            }
        },
        containerColor = Color(0xFF1E1E1E),
        shape = RoundedCornerShape(16.dp)
    )
}
