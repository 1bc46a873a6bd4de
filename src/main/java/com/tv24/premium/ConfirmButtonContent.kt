/*
 * Renders an Apply button that reads the selected minimum and maximum year states and hands both
 * to the caller's callback. It only reads those states and never writes them, so the caller that
 * owns them decides the range.
 */
package com.tv24.premium

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

/** Card content with the button that passes the selected year range on. */
@Composable
internal fun BoxScope.ConfirmButtonContent(
    onYearRangeSelected: (Int?, Int?) -> Unit,
    selectedMinYear: MutableState<Int?>,
    selectedMaxYear: MutableState<Int?>,
) {
    // The states are read inside onClick rather than during composition, so each click passes what
    // they hold at that moment, and either bound may be null.
    Button(
        onClick = {
            onYearRangeSelected(
                selectedMinYear.value,
                selectedMaxYear.value
            )
        },
        colors = ButtonDefaults.buttonColors(
            containerColor = Color(red = 229, green = 57, blue = 53, alpha = 255),
            contentColor = Color.White
        ),
        content = { Text("Apply") }
    )
}
