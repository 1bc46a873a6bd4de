package com.tv24.premium

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

// Dialog listing the given years; the card is larger in TV mode.
@Composable
fun YearPickerDropdown(
    years: List<Int>,
    selectedYear: Int?,
    onYearSelected: (Int) -> Unit,
    onDismiss: () -> Unit,
    isTV: Boolean,
    title: String,
) {
    // Selecting a row only calls onYearSelected and never closes the dialog, so the caller must
    // hide it; onDismiss runs only on back press or an outside tap.
    Dialog(onDismissRequest = onDismiss) {
        // The card grows with its content up to these caps (350×450 dp on TV, 250×350 dp
        // otherwise); beyond them the year list scrolls.
        Card(
            shape = RoundedCornerShape(12.dp),
            colors =
                CardDefaults.cardColors(
                    containerColor = Color(0xFF1A1A1A),
                ),
            modifier =
                Modifier
                    .widthIn(max = if (isTV) 350.dp else 250.dp)
                    .heightIn(max = if (isTV) 450.dp else 350.dp),
        ) {
            Column(
                modifier = Modifier,
            ) {
                // Optional Title Row
                if (title.isNotEmpty()) {
                    Text(
                        text = title,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        color = Color.White,
                        modifier = Modifier.padding(start = 12.dp, bottom = 4.dp),
                    )
                }

                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(0.dp), // Zero gaps = Edge-to-Edge
                ) {
                    // Rows follow the order of years with no sorting. An empty list shows only the
                    // title, or an empty card if the title is blank.
                    items(years.size) { index ->
                        val year = years[index]
                        // A null selectedYear highlights no row, and a year listed twice is
                        // highlighted twice.
                        val isSelected = year == selectedYear

                        // Full-width selectable row
                        Card(
                            onClick = { onYearSelected(year) },
                            shape = RoundedCornerShape(0.dp), // Rectangular selection
                            colors =
                                CardDefaults.cardColors(
                                    containerColor = if (isSelected) Color(0xFF1E1E2E) else Color.Transparent,
                                    contentColor = if (isSelected) Color(0xFF00E5FF) else Color.LightGray,
                                ),
                            modifier =
                                Modifier
                                    .fillMaxWidth(),
                        ) {
                            // TV rows get 12 dp of vertical padding instead of 10 dp, giving
                            // larger targets for remote focus.
                            Box(
                                modifier = Modifier.padding(horizontal = 20.dp, vertical = if (isTV) 12.dp else 10.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                // The label is prefixed, so 2021 shows as "Year 2021".
                                Text(
                                    text = "Year $year",
                                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                                    style =
                                        if (isTV) {
                                            MaterialTheme.typography.titleMedium
                                        } else {
                                            MaterialTheme.typography.bodyMedium
                                        },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
