package com.tv24.premium

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController

/**
 * The categories of one type, or with [watchProvider] that provider's genres (Movies / Series)
 * as tabs with each genre's items, plus the featured titles for Spacetoon. It has a model of its
 * own, so Home keeps its categories meanwhile.
 */
@Composable
fun CategoriesScreen(
    navController: NavHostController,
    type: String,
    specialService: Map<String, Any>?,
    watchProvider: String?
) {
    val context = LocalContext.current
    val isTV = remember { isTvDevice(context) }
    val apiService = remember { ApiService(context) }
    val vm: CategoriesViewModel = viewModel(factory = CategoriesViewModelFactory(apiService, context))
    val scope = rememberCoroutineScope()
    val tabState = rememberScrollState()
    val focusHandler = rememberFocusHandler(tabState, vm)

    LaunchedEffect(type, watchProvider) {
        // Once per entry: coming back from a title keeps the level and type shown.
        if (vm.currentCategories.value.isNotEmpty()) return@LaunchedEffect
        // The ids the account's bouquets allow, as Home saved them.
        val prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        fun ids(key: String) = prefs.getStringSet(key, null).orEmpty().mapNotNull { it.toIntOrNull() }
        vm.initFromPrefs(ids("moviesIds"), ids("seriesIds"), ids("channelsIds"))
        vm.setCurrentGenres(emptyList())
        vm.initialize(type, specialService, watchProvider, forceReload = true)
    }
    BackHandler { vm.handleBackPress(navController) }

    val isSpacetoon = watchProvider == "Spacetoon"
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0B0F1A))
            .padding(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            Text(
                watchProvider ?: (specialService?.get("name") as? String) ?: type.replaceFirstChar { it.uppercase() },
                color = Color.White, fontSize = if (isTV) 24.sp else 20.sp, fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.weight(1f))
            SearchBox(type, navController, watchProvider ?: "")
        }
        when {
            vm.isLoading.value -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            vm.isProviderMode.value -> ProviderGenres(vm, navController, isTV, isSpacetoon, watchProvider, focusHandler, tabState, scope)
            else -> CategoryBrowser(vm, navController, isTV, type, focusHandler, tabState, scope)
        }
    }
}

@Composable
private fun ProviderGenres(
    vm: CategoriesViewModel,
    navController: NavHostController,
    isTV: Boolean,
    isSpacetoon: Boolean,
    watchProvider: String?,
    focusHandler: FocusHandler,
    tabState: androidx.compose.foundation.ScrollState,
    scope: kotlinx.coroutines.CoroutineScope
) {
    val contentType = vm.selectedContentType.value
    val isGenreLevel = vm.isGenreLevel.value
    val genres = if (isGenreLevel) vm.currentGenres.value
    else if (contentType == "series") vm.seriesGenres.value else vm.movieGenres.value
    val openItem: (Map<String, Any>, String) -> Unit = { item, itemType ->
        navController.navigate("item_details/${item["id"]}/$itemType" + if (isSpacetoon) "?spacetoon=true" else "")
    }

    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(vertical = 8.dp)) {
        vm.currentCategories.value.forEach { parent ->
            val parentType = parent["type"] as? String ?: return@forEach
            TypeSwitchButton(
                text = parent["name"]?.toString().orEmpty(),
                selected = parentType == contentType,
                onClick = {
                    vm.resetGenreSelection()
                    vm.setItemsByGenre(emptyMap())
                    vm.setSelectedContentType(parentType)
                },
                isTV = isTV
            )
        }
    }
    CustomTabRow(
        isTV = isTV,
        tabs = genres.map { mapOf("name" to it) },
        selectedIndex = if (isGenreLevel) 0 else -1,
        onTabSelected = { index -> genres.getOrNull(index)?.let { vm.onGenreSelected(it, contentType, watchProvider) } },
        getLabel = { it["name"].toString() },
        focusHandler = focusHandler,
        scrollState = tabState,
        coroutineScope = scope,
        isSpacetoon = isSpacetoon
    )
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        if (isGenreLevel) {
            val genre = vm.selectedGenre.value
            val items = vm.itemsByGenre.value[genre]
            if (items == null || vm.isFetchingItems.value) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            } else {
                ItemsGrid(items, genre, -1, contentType, isTV, { openItem(it, contentType) }, vm.currentGridSize.value)
            }
        } else if (isSpacetoon) {
            ItemsGrid(vm.featuredSpacetoon.value, "Featured", -1, contentType, isTV,
                { openItem(it, it["type"]?.toString() ?: contentType) }, vm.currentGridSize.value)
        } else if (genres.isEmpty()) {
            Text("No genres available", color = Color.White, modifier = Modifier.align(Alignment.Center))
        }
    }
}

/** A type's (or special service's) parents as tabs, a parent's subcategories, a subcategory's items. */
@Composable
private fun CategoryBrowser(
    vm: CategoriesViewModel,
    navController: NavHostController,
    isTV: Boolean,
    type: String,
    focusHandler: FocusHandler,
    tabState: androidx.compose.foundation.ScrollState,
    scope: kotlinx.coroutines.CoroutineScope
) {
    val context = LocalContext.current
    val categories = vm.currentCategories.value
    if (categories.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("No categories available", color = Color.White) }
        return
    }
    val effectiveType = vm.specialSelectedType.value ?: type
    CustomTabRow(
        isTV = isTV,
        tabs = categories,
        selectedIndex = vm.selectedParentIndex.value ?: 0,
        onTabSelected = { onParentTabSelected(vm, type, vm.isSubcategoryLevel, vm.currentCategories, vm.selectedParentId, it) },
        getLabel = { it["name"].toString() },
        focusHandler = focusHandler,
        scrollState = tabState,
        coroutineScope = scope
    )
    val parentId = vm.selectedParentId.value ?: -1
    val shownId = if (vm.isSubcategoryLevel.value) vm.selectedSubcategoryId.value ?: -1 else parentId
    val items = vm.itemsMap[shownId]
    val subcategories = vm.subcategoriesMap[parentId]
    when {
        vm.isSubcategoryLevel.value || parentId == -1 || parentId == -999 -> if (items == null) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        } else {
            ItemsGrid(items, "", shownId, effectiveType, isTV, {
                onSubcategoryGridItemClicked(effectiveType, navController, items, context, vm.currentCategories,
                    vm.selectedParentIndex, vm.selectedSubcategoryId, it)
            }, vm.currentGridSize.value)
        }
        subcategories == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        else -> SubcategoriesView(subcategories, isTV, parentId, vm.currentGridSize.value, DisplayMode.GRID) { id, name ->
            vm.onSubcategorySelected(id, name, type)
        }
    }
}
