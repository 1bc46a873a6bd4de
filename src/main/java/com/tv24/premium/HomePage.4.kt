package com.tv24.premium

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Unified Filter Bar - Combines Genre dropdown, Year Range dialog, and Reset button
 */
@Composable
fun GenreYearFilterBar(
    viewModel: CategoriesViewModel,
    items: List<Map<String, Any?>>,
    isTV: Boolean
) {
    val context = LocalContext.current
    // Reading view-model state through delegates recomposes this bar whenever the filter changes.
    val selectedGenre = viewModel.selectedGenreFilter.value ?: "All"
    val selectedYearRange by viewModel.selectedYearRange

    // Build genre and year lists from items
    val availableGenres = remember(items) { viewModel.buildGenreList(items) }
    val availableYears = remember(items) { viewModel.buildYearList(items) }

    // The open flags are local UI state. They reset to closed when this bar leaves composition.
    var showGenreDropdown by remember { mutableStateOf(false) }
    var showYearDropdown by remember { mutableStateOf(false) }

    // Filter row
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = if (isTV) 16.dp else 12.dp,
                vertical = if (isTV) 12.dp else 8.dp
            ),
        horizontalArrangement = Arrangement.spacedBy(if (isTV) 12.dp else 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Genre Filter Button
        AdaptiveFocusableCard(
            onClick = { showGenreDropdown = !showGenreDropdown },
            isDpad = isTV
        ) {
            // The card's onClick and this clickable both flip the same flag, so either input path
            // opens or closes the dropdown.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(
                        if (selectedGenre != "All") Color(0xFFE53935) else Color(0xFF2A2A2A)
                    )
                    .clickable { showGenreDropdown = !showGenreDropdown }
                    .padding(
                        horizontal = if (isTV) 16.dp else 12.dp,
                        vertical = if (isTV) 10.dp else 8.dp
                    )
            ) {
                // "All" is the genre value meaning no filter. It is shown as the "Genre"
                // placeholder and is the only value that leaves the button unhighlighted.
                Text(
                    text = if (selectedGenre == "All") "Genre" else selectedGenre,
                    color = Color.White,
                    fontSize = if (isTV) 14.sp else 12.sp,
                    fontWeight = if (selectedGenre != "All") FontWeight.Bold else FontWeight.Normal
                )
            }
        }

        // Year Filter Button
        AdaptiveFocusableCard(
            onClick = { showYearDropdown = !showYearDropdown },
            isDpad = isTV
        ) {
            // The highlight tests only that the pair is non-null. A (null, null) range stays red
            // and keeps Reset visible while the label reads "Year".
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(
                        if (selectedYearRange != null) Color(0xFFE53935) else Color(0xFF2A2A2A)
                    )
                    .clickable { showYearDropdown = !showYearDropdown }
                    .padding(
                        horizontal = if (isTV) 16.dp else 12.dp,
                        vertical = if (isTV) 10.dp else 8.dp
                    )
            ) {
                // The `!!` is needed because a delegated `by` property can't be smart-cast after
                // the null check. Examples: (2010, 2020) shows "2010-2020", (2010, null) shows
                // "2010+", (null, 2020) shows "Up to 2020", and (null, null) shows "Year".
                val displayText = when {
                    selectedYearRange == null -> "Year"
                    selectedYearRange!!.first != null && selectedYearRange!!.second != null -> 
                        "${selectedYearRange!!.first}-${selectedYearRange!!.second}"
                    selectedYearRange!!.first != null -> "${selectedYearRange!!.first}+"
                    selectedYearRange!!.second != null -> "Up to ${selectedYearRange!!.second}"
                    else -> "Year"
                }
                Text(
                    text = displayText,
                    color = Color.White,
                    fontSize = if (isTV) 14.sp else 12.sp,
                    fontWeight = if (selectedYearRange != null) FontWeight.Bold else FontWeight.Normal
                )
            }
        }

        // Reset Button (only show when filters are active)
        if (selectedGenre != "All" || selectedYearRange != null) {
            AdaptiveFocusableCard(
                onClick = { 
                    viewModel.setGenreFilter("All")
                    viewModel.resetYearFilter()
                },
                isDpad = isTV
            ) {
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color(0xFF4D1414))
                        .clickable { 
                            viewModel.setGenreFilter("All")
                            viewModel.resetYearFilter()
                        }
                        .padding(
                            horizontal = if (isTV) 12.dp else 10.dp,
                            vertical = if (isTV) 10.dp else 8.dp
                        )
                ) {
                    Text(
                        text = "Reset",
                        color = Color.White,
                        fontSize = if (isTV) 14.sp else 12.sp
                    )
                }
            }
        }
    }
    
    // Genre Dropdown
    if (showGenreDropdown) {
        // Selecting a genre applies it and closes the dropdown. Dismissing closes it without
        // changing the filter.
        GenreDropdown(
            genres = availableGenres,
            selectedGenre = selectedGenre,
            onGenreSelected = { genre ->
                viewModel.setGenreFilter(genre)
                showGenreDropdown = false
            },
            onDismiss = { showGenreDropdown = false },
            isTV = isTV
        )
    }
    
    // Year Range Dialog
    if (showYearDropdown) {
        // The dialog opens with the current bounds, either of which may be null. It closes only
        // after a range is applied or on dismiss.
        YearRangeDialog(
            years = availableYears,
            currentMinYear = selectedYearRange?.first,
            currentMaxYear = selectedYearRange?.second,
            onYearRangeSelected = { min, max ->
                viewModel.setYearRange(min, max)
                showYearDropdown = false
            },
            onDismiss = { showYearDropdown = false },
            isTV = isTV
        )
    }
}
