package com.tv24.premium

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/* List item wrapping the "Any" entry in a focusable card that also clears the selection */
@Composable
internal fun LazyItemScope.YearPickerHeaderItem(
  onYearSelected: (Int?) -> Unit,
  isTV: Boolean,
  selectedYear: Int?
) {
  // Both this card and the inner Box call onYearSelected(null), so either click clears the
  // selection.
  AdaptiveFocusableCard(onClick = { onYearSelected(null) }, isTV = isTV) {
    YearPickerDropdownBoxContent(selectedYear, onYearSelected, isTV)
  }
}
