package com.tv24.premium

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

/**
 * Modal genre list; choosing a genre or dismissing is reported through the callbacks.
 */
@Composable
fun GenreDropdown(
    genres: List<String>,
    selectedGenre: String,
    onGenreSelected: (String) -> Unit,
    onDismiss: () -> Unit,
    isTV: Boolean
) {
    // The TV layout gets a larger cap: 400 by 500 dp against 300 by 400 dp.
    val dialogMaxWidth = if (isTV) 400.dp else 300.dp
    val dialogMaxHeight = if (isTV) 500.dp else 400.dp

    Dialog(onDismissRequest = onDismiss) {
        Card(
            modifier = Modifier.widthIn(max = dialogMaxWidth).heightIn(max = dialogMaxHeight),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFF1A1A1A))
        ) {
            UIHelpers.GenreDropdownContent(
                isTV = isTV,
                genres = genres,
                onGenreSelected = onGenreSelected,
                selectedGenre = selectedGenre
            )
        }
    }
}

@Composable
fun YearRangeDialog(
    years: List<Int>,
    currentMinYear: Int?,
    currentMaxYear: Int?,
    onYearRangeSelected: (Int?, Int?) -> Unit,
    onDismiss: () -> Unit,
    isTV: Boolean
) {
    // Only the width is capped here, unlike the genre dialog, which also caps height.
    val dialogMaxWidth = if (isTV) 400.dp else 300.dp

    // Initial values are read only on first composition; a later change to currentMinYear or
    // currentMaxYear does not reset these while the dialog stays shown.
    val selectedMinYear = remember { mutableStateOf(currentMinYear) }
    val selectedMaxYear = remember { mutableStateOf(currentMaxYear) }
    val showMinYearPicker = remember { mutableStateOf(false) }
    val showMaxYearPicker = remember { mutableStateOf(false) }

    Dialog(onDismissRequest = onDismiss) {
        Card(
            modifier = Modifier.widthIn(max = dialogMaxWidth),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFF1A1A1A))
        ) {
            UIHelpers.YearRangeDialogContent(
                isTV = isTV,
                showMinYearPicker = showMinYearPicker,
                selectedMinYear = selectedMinYear,
                showMaxYearPicker = showMaxYearPicker,
                selectedMaxYear = selectedMaxYear,
                onYearRangeSelected = onYearRangeSelected,
                onDismiss = onDismiss,
            )
        }
    }

    // Show existing YearPickerDropdown for min year selection
    if (showMinYearPicker.value) {
        // Shown as its own dialog above the range card. Picking a year only updates the local
        // selection and closes this picker, and onYearRangeSelected is not called here. Dismissing
        // it keeps the earlier selection.
        YearPickerDropdown(
            years = years,
            selectedYear = selectedMinYear.value,
            onYearSelected = {
                selectedMinYear.value = it
                showMinYearPicker.value = false
            },
            onDismiss = { showMinYearPicker.value = false },
            isTV = isTV,
            title = "Select Minimum Year"
        )
    }

    // Show existing YearPickerDropdown for max year selection
    if (showMaxYearPicker.value) {
        YearPickerDropdown(
            years = years,
            selectedYear = selectedMaxYear.value,
            onYearSelected = {
                selectedMaxYear.value = it
                showMaxYearPicker.value = false
            },
            onDismiss = { showMaxYearPicker.value = false },
            isTV = isTV,
            title = "Select Maximum Year"
        )
    }
}
