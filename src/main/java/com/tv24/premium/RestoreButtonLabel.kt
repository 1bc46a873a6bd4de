/*
 * Fills the restore button's Row according to loadingRecover. While a restore is running, a red
 * progress spinner is shown on its own. Otherwise a refresh icon, a small gap and red "Restore
 * now" text are shown. Every size is picked from isTV.
 */
package com.tv24.premium

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Spinner vs icon + "Restore now" (mobile vs TV sizes). */
class RestoreButtonLabel(
    private val isTV: Boolean,
    private val loadingRecover: MutableState<Boolean>,
) {
    @Composable
    operator fun RowScope.invoke() {
        // This branch decides all of the Row's children, so the icon, spacer and text vanish
        // together while loading.
        if (isLoadingRecover(loadingRecover)) {
            // The spinner is 13dp on TV and 12dp elsewhere, while the icon it replaces is 14dp on
            // TV. The TV row therefore shrinks by 1dp in that slot, and by the gap and text as
            // well.
            CircularProgressIndicator(
                modifier = Modifier.size(if (isTV) 13.dp else 12.dp),
                color = Color(0xFFE53935),
            )
        } else {
            Icon(
                Icons.Default.Refresh,
                contentDescription = null,
                modifier = Modifier.size(if (isTV) 14.dp else 12.dp),
                tint = Color(0xFFE53935),
            )
            Spacer(Modifier.width(if (isTV) 5.dp else 4.dp))
            Text(
                "Restore now",
                color = Color(0xFFE53935),
                fontSize = if (isTV) 11.sp else 10.sp,
            )
        }
    }
}
