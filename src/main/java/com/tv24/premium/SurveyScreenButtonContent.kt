/*
 * Renders the inside of the submit button, driven only by the caller's loading flag: a 20dp white
 * spinner while loading, otherwise a send icon, a 6dp gap and a bold "Send Request" label.
 */
package com.tv24.premium

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Button content composable
 */
@Composable
internal fun SurveyScreenButtonContent(
    isLoading: MutableState<Boolean>
) {
    // Reading isLoading.value here makes this content recompose whenever the flag changes,
    // swapping spinner and label in place.
    if (isLoading.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = TextWhite
        )
    } else {
        // The icon has no content description because the text beside it already names the action.
        Icon(
            Icons.Default.Send,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = TextWhite
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            "Send Request",
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            color = TextWhite
        )
    }
}
