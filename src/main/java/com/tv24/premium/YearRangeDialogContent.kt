/*
 * Renders the year range dialog's body: a title, "From Year" and "To Year" cards that toggle
 * pickers, then Cancel and Apply buttons. Selection and visibility live in MutableState objects
 * passed in by the caller, so the caller and this content share the same values. Apply reads both
 * selected years at click time and passes them to onYearRangeSelected, while Cancel calls
 * onDismiss. Sizes and spacings are larger when isTV is true, for example 24 dp padding instead of
 * 20 dp.
 */
package com.tv24.premium

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Card content of the year range dialog: two year pickers and cancel/confirm buttons. */
internal class YearRangeDialogContent(
    private val isTV: Boolean,
    private val showMinYearPicker: MutableState<Boolean>,
    private val selectedMinYear: MutableState<Int?>,
    private val showMaxYearPicker: MutableState<Boolean>,
    private val selectedMaxYear: MutableState<Int?>,
    private val onDismiss: () -> Unit,
    private val onYearRangeSelected: (Int?, Int?) -> Unit
) {

    /**
     * As an operator extension on ColumnScope, this can only be called inside a ColumnScope, where
     * the instance is invoked like a function to add one nested Column.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
        modifier = Modifier.padding(if (isTV) 24.dp else 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Select Year Range",
            color = Color.White,
            fontSize = if (isTV) 18.sp else 16.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(bottom = if (isTV) 20.dp else 16.dp)
        )
        Text(
            text = "From Year",
            color = Color(0xFFBBBBBB),
            fontSize = if (isTV) 14.sp else 12.sp,
            modifier = Modifier.padding(bottom = if (isTV) 8.dp else 6.dp)
        )
        // Remembering the lambda once works because it always goes through the same MutableState
        // object; each click inverts the flag, so a second click hides the picker again.
        val onMinYearClick = remember { { showMinYearPicker.value = !showMinYearPicker.value } }
        AdaptiveFocusableCard(
            onClick = onMinYearClick,
            isTV = isTV
        ) {
            YearRangeMinCardContent(
                isTV = isTV,
                showMinYearPicker = showMinYearPicker,
                selectedMinYear = selectedMinYear
            )
        }
        Spacer(modifier = Modifier.height(if (isTV) 16.dp else 12.dp))
        Text(
            text = "To Year",
            color = Color(0xFFBBBBBB),
            fontSize = if (isTV) 14.sp else 12.sp,
            modifier = Modifier.padding(bottom = if (isTV) 8.dp else 6.dp)
        )
        val onMaxYearClick = remember { { showMaxYearPicker.value = !showMaxYearPicker.value } }
        AdaptiveFocusableCard(
            onClick = onMaxYearClick,
            isTV = isTV
        ) {
            YearRangeMaxCardContent(
                isTV = isTV,
                showMaxYearPicker = showMaxYearPicker,
                selectedMaxYear = selectedMaxYear
            )
        }
        Spacer(modifier = Modifier.height(if (isTV) 24.dp else 20.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(if (isTV) 12.dp else 10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The outer card and the inner button face both call onDismiss, so activating either
            // one dismisses.
            AdaptiveFocusableCard(
                onClick = onDismiss,
                isTV = isTV
            ) {
                YearRangeDismissCardContent(onDismiss = onDismiss)
            }
            // Keyed on onYearRangeSelected so a new callback rebuilds the lambda; the years are
            // read on click, not at composition, so a year chosen after the last recomposition is
            // still reported.
            val onConfirmClick = remember(onYearRangeSelected) {
                { onYearRangeSelected(selectedMinYear.value, selectedMaxYear.value) }
            }
            AdaptiveFocusableCard(
                onClick = onConfirmClick,
                isTV = isTV
            ) {
                YearRangeConfirmCardContent(
                    onConfirm = onYearRangeSelected,
                    selectedMinYear = selectedMinYear,
                    selectedMaxYear = selectedMaxYear
                )
            }
        }
    }
    }
}

/** The dialog's "Cancel" button face. */
@Composable
internal fun YearRangeDismissCardContent(onDismiss: () -> Unit) {
    YearRangeButton("Cancel", Color(0xFF2A2A2A), onDismiss)
}

/** The dialog's "Apply" button face: reports the chosen pair, either bound possibly null. */
@Composable
internal fun YearRangeConfirmCardContent(
    onConfirm: (Int?, Int?) -> Unit,
    selectedMinYear: MutableState<Int?>,
    selectedMaxYear: MutableState<Int?>
) {
    // Values are read inside the click handler, so the reported pair is whatever the states hold
    // at the moment of the tap.
    YearRangeButton("Apply", Color(0xFFE53935)) { onConfirm(selectedMinYear.value, selectedMaxYear.value) }
}

/**
 * Shared button face: rounded corners, fixed padding and 14 sp bold white text, the same whether
 * or not isTV is set.
 */
@Composable
private fun YearRangeButton(text: String, color: Color, onClick: () -> Unit) {
    // Clip comes before background so the fill follows the rounded corners, and clickable comes
    // before padding so the padded area also responds to taps.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(color)
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(text, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
