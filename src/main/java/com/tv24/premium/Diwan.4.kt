package com.tv24.premium

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.distinctUntilChanged

@Composable
fun ActualityTab(
    actualities: List<Actuality>,
    onNavigateToActualityDetail: (Int) -> Unit,
    onLoadMore: () -> Unit,
    isLoading: Boolean = false,
    hasMoreData: Boolean = true
) {
    val listState = rememberLazyListState()

    // Détection du scroll pour le load more
    LaunchedEffect(listState) {
        // Emits true once the last visible index is within three items of the end; with 20 items
        // that means index 17 or beyond. distinctUntilChanged makes onLoadMore fire only when this
        // flips to true, not on every scroll frame.
        snapshotFlow {
            val layoutInfo = listState.layoutInfo
            val totalItemsNumber = layoutInfo.totalItemsCount
            // With nothing laid out the index falls back to 0, so an empty list (0 >= -3) counts
            // as the end and asks for data.
            val lastVisibleItemIndex = (layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) 
            
            // Check dès qu'on est à 3 items de la fin
            lastVisibleItemIndex >= (totalItemsNumber - 3)
        }
        .distinctUntilChanged()
        .collect { shouldLoadMore ->
            if (shouldLoadMore && !isLoading && hasMoreData) {
                onLoadMore()
            }
        }
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .background(Color.Black),
        state = listState,
        contentPadding = PaddingValues(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        items(actualities.size) { index ->
            ActualityTabItem(actualities, onNavigateToActualityDetail)
        }
        
        // Indicateur de chargement
        if (isLoading) {
            item {
            }
        }
        
        // Message de fin si pas plus de données
        if (!hasMoreData && actualities.isNotEmpty()) {
            item {
            }
        }
    }
}

fun Standing.getFormList(): List<String>? {
    // A null form gives null, not an empty list.
    val form = form ?: return null
    // split("") yields each character plus empty strings at the ends; the filter drops those and
    // blanks, so "WD L" gives ["W", "D", "L"].
    return form.split("").filter { it.isNotBlank() }
}
