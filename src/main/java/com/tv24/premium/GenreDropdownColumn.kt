/*
 * Renders a titled, scrollable list of genre rows inside a parent column, with spacing and text
 * sizes switched between TV and phone values by isTV. Each row hands its genre to onGenreSelected,
 * and any row equal to selectedGenre is drawn red and bold, so the caller holds the selection and
 * passes it back in.
 */
package com.tv24.premium

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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
 * GenreDropdownColumn Composable - Adaptive genre filter
 */
@Composable
internal fun ColumnScope.GenreDropdownColumn(
    isTV: Boolean,
    genres: List<String>,
    onGenreSelected: (String) -> Unit,
    selectedGenre: String
) {
    Column(
        modifier = Modifier
            .padding(if (isTV) 20.dp else 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Select Genre",
            color = Color.White,
            fontSize = if (isTV) 18.sp else 16.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(bottom = if (isTV) 16.dp else 12.dp)
        )
        
        // weight(1f) gives the list the height the title leaves in this column, so a long genre
        // list scrolls within it.
        LazyColumn(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(if (isTV) 8.dp else 6.dp)
        ) {
            // Rows are built by index; an empty list shows only the title, and duplicate names
            // both highlight when they match selectedGenre.
            items(genres.size) { index ->
                val genre = genres[index]
                // The card's onClick and the inner clickable both pass this row's genre to
                // onGenreSelected.
                AdaptiveFocusableCard(
                    onClick = { onGenreSelected(genre) },
                    isTV = isTV
                ) {
                    // Clip comes before background so the fill takes the 8.dp rounded corners; the
                    // match is string equality, so selectedGenre "Drama" colours only rows reading
                    // exactly "Drama".
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .background(
                                if (genre == selectedGenre) Color(0xFFE53935) else Color(0xFF2A2A2A)
                            )
                            .clickable { onGenreSelected(genre) }
                            .padding(
                                horizontal = if (isTV) 16.dp else 12.dp,
                                vertical = if (isTV) 12.dp else 10.dp
                            )
                    ) {
                        Text(
                            text = genre,
                            color = Color.White,
                            fontSize = if (isTV) 14.sp else 12.sp,
                            fontWeight = if (genre == selectedGenre) FontWeight.Bold else FontWeight.Normal
                        )
                    }
                }
            }
        }
    }
}
