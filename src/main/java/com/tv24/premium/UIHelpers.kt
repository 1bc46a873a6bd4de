/*
 * Wraps each of the two filter bodies in a Column. The MutableState parameters are shared with the
 * caller, so picker flags and chosen years set inside stay visible outside.
 */
package com.tv24.premium

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** The bodies of the filter dialogs (genre list, year range), drawn inside their cards. */
object UIHelpers {
    @Composable
    fun GenreDropdownContent(isTV: Boolean, genres: List<String>, onGenreSelected: (String) -> Unit, selectedGenre: String) {
        Column { GenreDropdownColumn(isTV, genres, onGenreSelected, selectedGenre) }
    }

    @Composable
    fun YearRangeDialogContent(
        isTV: Boolean,
        showMinYearPicker: MutableState<Boolean>,
        selectedMinYear: MutableState<Int?>,
        showMaxYearPicker: MutableState<Boolean>,
        selectedMaxYear: MutableState<Int?>,
        onYearRangeSelected: (Int?, Int?) -> Unit,
        onDismiss: () -> Unit
    ) {
        // The qualified name reaches the top-level YearRangeDialogContent, not this member. It
        // takes onDismiss before onYearRangeSelected, the reverse of this method's order.
        val content = com.tv24.premium.YearRangeDialogContent(
            isTV, showMinYearPicker, selectedMinYear, showMaxYearPicker, selectedMaxYear, onDismiss, onYearRangeSelected
        )
        Column { with(content) { invoke() } }
    }
}
