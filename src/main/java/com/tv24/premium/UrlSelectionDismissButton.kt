/*
 * Draws a full-width close button inside a Box scope that calls the supplied dismiss callback when
 * pressed.
 */
package com.tv24.premium

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

@Composable
internal fun BoxScope.UrlSelectionDismissContent(onDismiss: () -> Unit) {
    // The button's label comes from the close string resource, and its container uses
    // ButtonUnselected.
    Button(
        onClick = onDismiss,
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(
            containerColor = ButtonUnselected
        )
    ) {
        Text(stringResource(R.string.close))
    }
    
}
