/*
 * Draws a titled, scrollable column of year choices for picking one year, with sizes and spacing
 * that grow when isTV is true. A header item comes first, then one card per entry in years, in
 * list order. Every tap hands the tapped year to onYearSelected, and the row equal to selectedYear
 * is shown highlighted.
 */
package com.tv24.premium

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A null selectedYear matches no row, so no year is highlighted.
 */
@Composable
@Suppress("FunctionName")
internal fun YearPickerColumn(
    isTV: Boolean,
    title: String,
    onYearSelected: (Int?) -> Unit,
    selectedYear: Int?,
    years: List<Int>,
    ) {
    Column(
        modifier = Modifier
            .padding(if (isTV) 20.dp else 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        ) {

        Text(
            text = title,
            color = Color.White,
            fontSize = if (isTV) 16.sp else 14.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier
                .padding(bottom = if (isTV) 16.dp else 12.dp)
        )

        // weight(1f) gives the list the height left under the title, so the list scrolls inside
        // that space.
        LazyColumn(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(
                if (isTV) 6.dp else 4.dp
            )
        ) {
            // The header is always present, so an empty years list still shows one item.
            item {
                YearPickerHeaderItem(
                    onYearSelected,
                    isTV,
                    selectedYear
                )
            }

            // Rows are keyed by position only, so repeated years give repeated rows, and each of
            // those rows is highlighted when it matches selectedYear.
            items(years.size) { index ->
                val year = years[index]
                // The card and the inner clickable Box both pass this row's year to
                // onYearSelected.
                AdaptiveFocusableCard(
                    onClick = { onYearSelected(year) },
                    isTV = isTV
                ) {
                    // Only the matching row gets the red background: with selectedYear 2020 and
                    // years [2019, 2020], only the 2020 row is red and bold.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(6.dp))
                            .background(
                                if (year == selectedYear)
                                    Color(0xFFE53935)
                                else
                                    Color(0xFF2A2A2A)
                            )
                            .clickable { onYearSelected(year) }
                            .padding(
                                horizontal = if (isTV) 14.dp else 10.dp,
                                vertical = if (isTV) 10.dp else 8.dp
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = year.toString(),
                            color = Color.White,
                            fontSize = if (isTV) 14.sp else 12.sp,
                            fontWeight = if (year == selectedYear)
                                FontWeight.Bold else FontWeight.Normal
                        )
                    }
                }
            }
        }
    }
}
