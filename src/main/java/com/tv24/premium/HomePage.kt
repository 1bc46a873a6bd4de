package com.tv24.premium

import android.app.Activity
import android.util.Log
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.google.accompanist.flowlayout.FlowMainAxisAlignment
import com.google.accompanist.flowlayout.FlowRow
import kotlinx.coroutines.delay

/**
 * Home screen for one content type. It reconciles the route's initialType with the activity-scoped
 * ViewModels, then shows a tab row of parent categories with their subcategories or item grids.
 */
@Composable
fun HomeScreen(
    navController: NavController,
    initialType: String? = null
) {
    val scope = rememberCoroutineScope()

    val context = LocalContext.current
    // The cast throws ClassCastException unless LocalContext is the Activity itself. A wrapped
    // context would fail here and at the ComponentActivity cast below.
    val activity = context as Activity

    val apiService = remember { ApiService(context) }
    val isTV = remember { isTvDevice(context) }

    // Both ViewModels are scoped to the activity rather than the navigation entry. They outlive
    // every "home/{type}" destination, which is why a type switch below must reset their selection
    // and caches by hand.
    val homeViewModel: HomeViewModel = viewModel(viewModelStoreOwner = context as ComponentActivity)
    val categoriesViewModel: CategoriesViewModel = viewModel(viewModelStoreOwner = context,
        factory = CategoriesViewModelFactory(apiService, context)
    )
    
    // Initialize HomeViewModel.currentType once
    LaunchedEffect(Unit) {
        Log.d("HomeScreen", "LaunchedEffect(Unit) - Calling initializeCurrentType")
        homeViewModel.initializeCurrentType(context)
        Log.d("HomeScreen", "After init - currentType: ${homeViewModel.currentType}, initialType: $initialType")
    }

    val currentType = homeViewModel.currentType
    val isDrawerVisibleState = remember { mutableStateOf(false) }
    var isDrawerVisible by isDrawerVisibleState

    // Shows the loading indicator while switching between content types
    var isSwitchingType by remember { mutableStateOf(false) }
    var specialServices by remember { mutableStateOf<List<Map<String, Any>>>(emptyList()) }
    // Null when no service is selected or its "id" is missing or not a Number. A Double id is
    // truncated by toInt().
    val selectedSpecialServiceId = (categoriesViewModel.selectedSpecialService.value?.get("id") as? Number)?.toInt()

    LaunchedEffect(Unit) {
        try {
            specialServices = apiService.getKidsSpecialService(false)
        } catch (e: Exception) {
            Log.e("HomeScreen", "Error fetching special services: ${e.message}")
        }
    }

    // Restarts when the route type, the home loading flag, the emptiness of moviesIds or the
    // selected service id changes.
    LaunchedEffect(
        initialType,
        homeViewModel.isLoading,
        categoriesViewModel.moviesIds.value.isNotEmpty(),
        selectedSpecialServiceId
    ) {
        Log.d("HomeScreen", "LaunchedEffect(initialType) - initialType: $initialType, currentType: ${homeViewModel.currentType}, isLoading: ${homeViewModel.isLoading}, selectedSpecialServiceId: $selectedSpecialServiceId")
        // Nothing happens until home data has finished loading and at least one of the movie,
        // series or channel id lists is populated.
        if (!homeViewModel.isLoading && (categoriesViewModel.moviesIds.value.isNotEmpty() ||
                    categoriesViewModel.seriesIds.value.isNotEmpty() ||
                    categoriesViewModel.channelsIds.value.isNotEmpty())) {
            // Choosing a new special service navigates to the same "home/special_service" route,
            // so initialType already equals currentType. This flag still counts that case as a
            // switch while categories are loaded, so the new service's categories replace the old
            // ones.
            val sameTypeWithDifferentService =
                initialType == "special_service" &&
                    homeViewModel.currentType == "special_service" &&
                    categoriesViewModel.currentCategories.value.isNotEmpty()
            // The && binds tighter than ||, so this reads as (initialType is set and differs from
            // currentType) or sameTypeWithDifferentService.
            if (initialType != null && initialType != homeViewModel.currentType || sameTypeWithDifferentService) {
                Log.d("HomeScreen", "Type change or special service switch - initialType: $initialType, currentType: ${homeViewModel.currentType}, isSpecialServiceSwitch: $sameTypeWithDifferentService")
                // Set before the reset so the content branch below shows a spinner instead of
                // flashing "No categories available" while currentCategories is empty.
                isSwitchingType = true
                homeViewModel.setCurrentType(
                    initialType ?: homeViewModel.currentType,
                    context,
                    "LaunchedEffect(initialType)"
                )
                // Clear the selection, cached items and subcategories before initialize().
                // Otherwise the activity-scoped model would briefly render the previous type's
                // parents and grids under the new type.
                categoriesViewModel.isSubcategoryLevel.value = false
                categoriesViewModel.setSelectedParentId(null)
                categoriesViewModel.setSelectedSubcategoryId(null)
                categoriesViewModel.setSelectedParentIndex(null)
                categoriesViewModel.itemsMap.clear()
                categoriesViewModel.subcategoriesMap.clear()
                categoriesViewModel.currentCategories.value = emptyList()
                // Kids and special_service keep the special selection because specialSelectedType
                // drives effectiveType for their grids. Every other type drops both.
                if (initialType != "kids" && initialType != "special_service") {
                    categoriesViewModel.resetSpecialSelectedType()
                    categoriesViewModel.selectedSpecialService.value = null
                }
                val effectiveType = initialType ?: homeViewModel.currentType
                // Only special_service passes the stored service map. For other types initialize()
                // receives null, even if a service is still selected.
                val specialServiceToPass = if (effectiveType == "special_service") {
                    categoriesViewModel.selectedSpecialService.value
                } else null
                Log.d("SpecialServiceDebug", "LaunchedEffect: effectiveType=$effectiveType")
                Log.d("SpecialServiceDebug", "LaunchedEffect: selectedSpecialService in ViewModel: ${categoriesViewModel.selectedSpecialService.value}")
                Log.d("SpecialServiceDebug", "LaunchedEffect: specialServiceToPass=$specialServiceToPass")
                Log.d("SpecialServiceDebug", "LaunchedEffect: Calling initialize() with type=$effectiveType, specialService=${if (specialServiceToPass != null) "not null, keys=${specialServiceToPass.keys}" else "null"}")
                categoriesViewModel.initialize(effectiveType, specialServiceToPass, null, true)
            } else if (categoriesViewModel.currentCategories.value.isEmpty()) {
                Log.d("HomeScreen", "Categories empty, initializing with currentType: ${homeViewModel.currentType}")
                categoriesViewModel.initialize(homeViewModel.currentType, null, null, false)
            } else {
                Log.d("HomeScreen", "No action needed - categories already loaded")
            }
        }
    }


    val listState = rememberScrollState()
    val focusHandler = rememberFocusHandler(listState, categoriesViewModel)
    val tabState = rememberScrollState()

    // Runs once per composition. Later refreshes come only from the drawer's onRefresh.
    LaunchedEffect(Unit) {
        if (homeViewModel.moviesIds.isEmpty() && homeViewModel.seriesIds.isEmpty() && homeViewModel.channelsIds.isEmpty()) {
            // Fake progress runs only on a cold start with no cached ids. It adds 0.05 every 100
            // ms, so about 20 steps (about 2 s) pass before loadData. The clamp stops float
            // accumulation from overshooting 1f.
            while (homeViewModel.progress < 1f) {
                delay(100)
                homeViewModel.progress += 0.05f
                if (homeViewModel.progress > 1f) homeViewModel.progress = 1f
            }
            homeViewModel.loadData(apiService, context)
        }
    }
    // Seeds the categories model from the home id lists as soon as loading ends with any of them
    // non-empty.
    LaunchedEffect(homeViewModel.moviesIds, homeViewModel.seriesIds, homeViewModel.channelsIds, homeViewModel.isLoading) {
        if (!homeViewModel.isLoading && 
            (homeViewModel.moviesIds.isNotEmpty() || 
             homeViewModel.seriesIds.isNotEmpty() || 
             homeViewModel.channelsIds.isNotEmpty())) {
            categoriesViewModel.initFromPrefs(homeViewModel.moviesIds, homeViewModel.seriesIds, homeViewModel.channelsIds)
        }
    }

    val currentCategories by categoriesViewModel.currentCategories
    val isLoading by categoriesViewModel.isLoading
    val isSubcategoryLevel by categoriesViewModel.isSubcategoryLevel
    val selectedParentId by categoriesViewModel.selectedParentId
    val selectedParentIndex by categoriesViewModel.selectedParentIndex
    val selectedSubcategoryId by categoriesViewModel.selectedSubcategoryId
    val currentGridSize by categoriesViewModel.currentGridSize
    val itemsMap = categoriesViewModel.itemsMap
    val subcategoriesMap = categoriesViewModel.subcategoriesMap
    val loadingCategories by categoriesViewModel.loadingCategories
    
    // Display mode read once from preferences
    val displayGridView = remember { mutableStateOf(DisplayModePreferences.getDisplayMode(context)) }

    // Use specialSelectedType if available (for Special Service content), otherwise use currentType
    val effectiveType = categoriesViewModel.specialSelectedType.value ?: currentType

    // Clears the switching flag once categories have loaded
    LaunchedEffect(currentCategories, currentType, isSwitchingType) {
        // The flag clears only once categories are loaded and non-empty. A switch that ends with
        // an empty category list leaves the spinner showing.
        if (isSwitchingType && !isLoading && currentCategories.isNotEmpty()) {
            isSwitchingType = false
        }
    }

    // Handle back press
    BackHandler {
        handleBack(categoriesViewModel, navController, isDrawerVisibleState, categoriesViewModel.isSubcategoryLevel)
    }

    // Back key-down resolves in order: close the drawer, leave the subcategory level, then pop the
    // back stack. Key-up and other keys pass through unconsumed.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .onKeyEvent { e ->
                if (e.nativeKeyEvent.action == KeyEvent.ACTION_DOWN && e.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
                    if (isDrawerVisible) isDrawerVisible = false
                    else if (isSubcategoryLevel) categoriesViewModel.handleBackPress(navController)
                    else navController.popBackStack()
                    true
                } else false
            },
        contentAlignment = Alignment.TopStart
    ) {
        Image(
            painter = painterResource(id = R.drawable.home_background),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TopNavigationBar(
                navController = navController,
                currentType = homeViewModel.currentType,
                isTV = isTV,
                isHomePage = true,
                onTypeChanged = { newType ->
                    Log.d("HomeScreen", "TopNavigationBar onTypeChanged: $newType (current: ${homeViewModel.currentType})")
                    categoriesViewModel.selectedSpecialService.value = null
                    if (newType != homeViewModel.currentType) {
                        Log.d("HomeScreen", "Type changed manually - navigating to home/$newType")
                        // popUpTo("home") inclusive plus launchSingleTop keeps a single home entry
                        // on the back stack, so Back from a new type does not return to the
                        // previous type.
                        navController.navigate("home/$newType") {
                            popUpTo("home") { inclusive = true }
                            launchSingleTop = true
                        }
                    } else if (isSubcategoryLevel) {
                        categoriesViewModel.handleBackPress(navController)
                    }
        },
                specialServices = specialServices,
                selectedSpecialServiceId = selectedSpecialServiceId,
                onSpecialServiceSelected = { service: Map<String, Any> ->
                    val newId = (service["id"] as? Number)?.toInt() ?: 0
                    val serviceName = service["name"] as? String ?: "Service"
                    
                    Log.d("SpecialServiceDebug", "HomePage callback: Received service '$serviceName' (id: $newId)")
                    Log.d("SpecialServiceDebug", "HomePage callback: Service keys: ${service.keys}")
                    Log.d("SpecialServiceDebug", "HomePage callback: Has Movies? ${service.containsKey("Movies")}, Has Series? ${service.containsKey("Series")}, Has Channels? ${service.containsKey("Channels")}")
                    
                    if (selectedSpecialServiceId != null && selectedSpecialServiceId == newId) {
                        if (isSubcategoryLevel) categoriesViewModel.handleBackPress(navController)
                    } else {
                        // Store the service before navigating. After navigation the keyed
                        // LaunchedEffect reads it back from the ViewModel, not from the route.
                        categoriesViewModel.selectedSpecialService.value = service
                        Log.d("SpecialServiceDebug", "HomePage callback: Stored in ViewModel, now navigating to home/special_service")
                        navController.navigate("home/special_service") {
                            popUpTo("home") { inclusive = true }
                            launchSingleTop = true
                        }
                    }
                }
            )

            // The overlay takes the remaining height on top of the content. Key events passing
            // through it are consumed so the grid cannot be driven while loading.
            if (homeViewModel.isLoading) {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .background(Color.Black.copy(alpha = 0.54f))
                        .zIndex(1f)
                        .pointerInput(Unit) {}
                        .onPreviewKeyEvent { true },
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .align(Alignment.BottomCenter)
                            .padding(bottom = 24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        ProgressLoader(homeViewModel.progress)
                    }
                }
            } else if (!isLoading && !isSwitchingType && currentCategories.isNotEmpty()) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    CustomTabRow(
                        isTV = isTV,
                        tabs = currentCategories,
                        selectedIndex = selectedParentIndex ?: 0,
                        onTabSelected = { id: Int -> onParentTabSelected(categoriesViewModel,currentType, categoriesViewModel.isSubcategoryLevel, categoriesViewModel.currentCategories, categoriesViewModel.selectedParentId, id) },
                        getLabel = { tab: Map<String, Any> -> tab["name"] as String },
                        focusHandler = focusHandler,
                        scrollState = tabState,
                        coroutineScope = scope
                    )

                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                        contentAlignment = Alignment.TopStart
                    ) {
                        if (!isSubcategoryLevel) {
                            // Parent id -1 is the "Last Added" pseudo-category and -999 is "Last
                            // Viewed". Their items are cached in itemsMap under the same sentinel
                            // keys.
                            if (selectedParentId == -1) {
                                val lastAddedItems = itemsMap[-1]
                                if (lastAddedItems != null) {
                                    ItemsGrid(
                                        items = lastAddedItems,
                                        subcategoryName = currentCategories[selectedParentIndex ?: 0]["name"] as? String ?: "Last Added",
                                        subcategoryId = -1,
                                        type = effectiveType,
                                        isTV = isTV,
                                        onItemClick = { item: Map<String, Any> ->
                                            onGridItemClicked(
                                                effectiveType,
                                                navController,
                                                lastAddedItems,
                                                context,
                                                categoriesViewModel.currentCategories,
                                                categoriesViewModel.selectedParentIndex,
                                                item
                                            )
                                        },
                                        gridSize = currentGridSize,
                                        displayGridView = true // "Last Added" always uses grid view
                                    )
                                }
                            } else if (selectedParentId == -999) {
                                val lastViewedItems = itemsMap[-999]
                                if (lastViewedItems != null) {
                                    ItemsGrid(
                                        items = lastViewedItems,
                                        subcategoryName = "Last Viewed",
                                        subcategoryId = -999,
                                        type = effectiveType,
                                        isTV = isTV,
                                        onItemClick = { item: Map<String, Any> ->
                                            if (effectiveType == "channels") navigateToChannelPlayerFavSearch(navController, item, "Last Viewed", lastViewedItems, -999)
                                            else navController.navigate("item_details/${item["id"]}/$effectiveType?fromTmdb=false")
                                        },
                                        gridSize = currentGridSize,
                                        displayGridView = true // "Last Viewed" always uses grid view
                                    )
                                }
                            } else {
                                // A null map entry means the subcategories are not fetched yet
                                // (spinner). An empty list means the fetch finished with none
                                // (message).
                                val subcategories = subcategoriesMap[selectedParentId ?: -1]
                                if (subcategories == null) {
                                    Box(
                                        modifier = Modifier.fillMaxSize(),
                                        contentAlignment = Alignment.Center
                                    ) { CircularProgressIndicator() }
                                } else if (subcategories.isEmpty()) {
                                    Box(
                                        modifier = Modifier.fillMaxSize(),
                                        contentAlignment = Alignment.Center
                                    ) { Text("No subcategories available", color = Color.White) }
                                } else {
                                    SubcategoriesView(
                                        subcategories = subcategories,
                                        isTV = isTV,
                                        selectedParentId = selectedParentId ?: -1,
                                        gridSize = currentGridSize,
                                        displayGridView = displayGridView.value,
                                        onSubcategorySelected = { parentId: Int, name: String ->
                                            categoriesViewModel.onSubcategorySelected(
                                                parentId,
                                                name,
                                                currentType
                                            )
                                        }
                                    )
                                }
                            }
                        } else {
                            // An empty item list shows the spinner just like a load in progress,
                            // so no empty-state message appears at this level.
                            val items = itemsMap[selectedSubcategoryId ?: -1] ?: emptyList()
                            if (loadingCategories.contains(selectedSubcategoryId) || items.isEmpty()) {
                                Box(
                                    modifier = Modifier.fillMaxSize(),
                                    contentAlignment = Alignment.Center
                                ) { CircularProgressIndicator() }
                            } else {
                                Column(
                                    modifier = Modifier.fillMaxSize(),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start
                                ) {
                                    // Filters are shown for every type except channels
                                    if (effectiveType != "channels") {
                                        // Pass original items to extract all filter values
                                        // FilterBar will filter items based on genre selection to show only available filters
                                        val originalSubcategoryItems = categoriesViewModel.originalItemsMap[selectedSubcategoryId ?: -1] ?: emptyList()
                                        FilterBar(
                                            model = categoriesViewModel, 
                                            items = originalSubcategoryItems, // Use original items - FilterBar filters them based on genre selection
                                            isTV = isTV
                                        )
                                    }
                                    ItemsGrid(
                                        items = items,
                                        subcategoryName = currentCategories[selectedParentIndex ?: 0]["name"] as? String ?: "",
                                        subcategoryId = selectedSubcategoryId ?: -1,
                                        type = effectiveType,
                                        isTV = isTV,
                                        onItemClick = { item: Map<String, Any> ->
                                            onSubcategoryGridItemClicked(
                                                effectiveType,
                                                navController,
                                                items,
                                                context,
                                                categoriesViewModel.currentCategories,
                                                categoriesViewModel.selectedParentIndex,
                                                categoriesViewModel.selectedSubcategoryId,
                                                item
                                            )
                                        },
                                        gridSize = currentGridSize,
                                        displayGridView = true
                                    )
                                }
                            }
                        }
                    }
                }
            } else {
                // Loading indicator while categories load, otherwise an empty-state message
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) { 
                    if (isLoading || isSwitchingType) {
                        CircularProgressIndicator()
                    } else {
                        Text("No categories available", color = Color.White)
                    }
                }
            }
        }

        // zIndex 3 puts the drawer over the zIndex 1 loading overlay. A tap anywhere on the dimmed
        // scrim closes it.
        if (isDrawerVisible) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .zIndex(3f),
                contentAlignment = Alignment.TopStart
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.54f))
                        .pointerInput(Unit) { detectTapGestures { isDrawerVisible = false } }
                )
                Box(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .width(80.dp)
                        .fillMaxHeight()
                        .background(Color(0xFF071934)),
                    contentAlignment = Alignment.TopStart
                ) {
                    CustomDrawer(
                        onClose = { isDrawerVisible = false },
                        navController = navController,
                        isTV = isTV,
                        onRefresh = {
                            // Force reload and reload all data
                            homeViewModel.forceReload()
                            homeViewModel.loadData(apiService, context)
                        },
                    )
                }
            }
        }
    }
}

/**
 * Draws the year, country, quality and rating dropdowns plus a clear chip. Options are derived
 * from items after applying all current filters.
 */
@Composable
fun FilterBar(
    model: CategoriesViewModel,
    items: List<Map<String, Any>>,
    isTV: Boolean
) {
    val selectedYear by model.selectedYear
    val selectedCountry by model.selectedCountry
    val selectedQuality by model.selectedQuality
    val selectedGenre by model.selectedGenre
    val selectedRating by model.selectedRating

    // Filter items based on ALL filters including genre
    // This way, when a genre is selected, only filters available for that genre are shown
    val filteredItemsForExtraction = model.filterItems(items)

    // Extract filter values from filtered items (will be affected by genre if selected)
    model.extractFilters(filteredItemsForExtraction)

    // Update filter options in real-time based on filtered items
    // This ensures filter options update when selectedGenre changes
    LaunchedEffect(filteredItemsForExtraction, selectedYear, selectedCountry, selectedQuality, selectedGenre, selectedRating) {
        model.updateFilterOptionsFromItems(filteredItemsForExtraction)
    }

    // Always use filtered data for display
    val yearList = model.yearList
    val countryList = model.countryList
    val qualityList = model.qualityList
    val filterRatingList = model.filterRatingList
    val showYearDropdown by model.showYearDropdown
    val showCountryDropdown by model.showCountryDropdown
    val showQualityDropdown by model.showQualityDropdown
    val showRatingDropdown by model.showRatingDropdown

    // Log filter visibility states (only when selectedGenre changes)
    LaunchedEffect(model.selectedGenre.value) {
        Log.d("FilterBar", "Filter visibility updated - Genre: ${model.selectedGenre.value}")
        Log.d("FilterBar", "  showYearDropdown: ${model.showYearDropdown.value}, yearList size: ${model.yearList.size}")
        Log.d("FilterBar", "  showCountryDropdown: ${model.showCountryDropdown.value}, countryList size: ${model.countryList.size}")
        Log.d("FilterBar", "  showQualityDropdown: ${model.showQualityDropdown.value}, qualityList size: ${model.qualityList.size}")
        Log.d("FilterBar", "  showRatingDropdown: ${model.showRatingDropdown.value}, filterRatingList size: ${model.filterRatingList.size}")
    }

    // Rating alone does not keep the bar visible. With no year, country or quality options,
    // nothing is drawn, including the clear chip.
    if (yearList.isEmpty() && countryList.isEmpty() && qualityList.isEmpty()) return

    FlowRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = if (isTV) 6.dp else 4.dp),
        mainAxisSpacing = if (isTV) 12.dp else 8.dp,
        crossAxisSpacing = if (isTV) 8.dp else 6.dp,
        mainAxisAlignment = FlowMainAxisAlignment.Start
    ) {
        // Year Dropdown
        if (showYearDropdown && yearList.isNotEmpty()) {
            val focusRequester = remember { FocusRequester() }
            Box(
                modifier = Modifier
                    .onFocusChanged { focusState ->
                        val isFocused = focusState.isFocused || focusState.hasFocus
                        model.setIsDropdownFocused(isFocused)
                        if (isFocused) {
                            model.setFocusedDropdownType("year")
                        } else {
                            // Only clear the type if it still names this dropdown, so a dropdown
                            // that has already claimed focus keeps its type.
                            if (model.focusedDropdownType == "year") {
                                model.setFocusedDropdownType("")
                            }
                        }
                        // Losing focus closes this dropdown's open menu. toggleDropdown acts as
                        // "close" here because this dropdown is the active one.
                        if (!isFocused && model.activeDropdown == "year") {
                            model.toggleDropdown("year")
                        }
                    }
                    .then(if (isTV) Modifier.focusRequester(focusRequester) else Modifier)
                    .focusable(interactionSource = remember { MutableInteractionSource() })
            ) {
                FilterDropdown(
                    label = selectedYear ?: "Year",
                    options = yearList.toList(), // Always use filtered options from filtered items
                    selected = selectedYear,
                    onSelect = { model.selectYear(it) },
                    expanded = model.activeDropdown == "year",
                    onToggle = { model.toggleDropdown("year") },
                    isTV = isTV
                )
            }
        }

        // Country Dropdown
        if (showCountryDropdown && countryList.isNotEmpty()) {
            val focusRequester = remember { FocusRequester() }
            Box(
                modifier = Modifier
                    .onFocusChanged { focusState ->
                        val isFocused = focusState.isFocused || focusState.hasFocus
                        model.setIsDropdownFocused(isFocused)
                        if (isFocused) {
                            model.setFocusedDropdownType("country")
                        } else {
                            if (model.focusedDropdownType == "country") {
                                model.setFocusedDropdownType("")
                            }
                        }
                        if (!isFocused && model.activeDropdown == "country") {
                            model.toggleDropdown("country")
                        }
                    }
                    .then(if (isTV) Modifier.focusRequester(focusRequester) else Modifier)
                    .focusable(interactionSource = remember { MutableInteractionSource() })
            ) {
                FilterDropdown(
                    label = selectedCountry ?: "Country",
                    options = countryList.toList(), // Always use filtered options from filtered items
                    selected = selectedCountry,
                    onSelect = { model.selectCountry(it) },
                    expanded = model.activeDropdown == "country",
                    onToggle = { model.toggleDropdown("country") },
                    isTV = isTV
                )
            }
        }

        // Quality Dropdown
        if (showQualityDropdown && qualityList.isNotEmpty()) {
            Log.d("FilterBar", "Rendering Quality dropdown with ${qualityList.size} options")
            val focusRequester = remember { FocusRequester() }
            Box(
                modifier = Modifier
                    .onFocusChanged { focusState ->
                        val isFocused = focusState.isFocused || focusState.hasFocus
                        model.setIsDropdownFocused(isFocused)
                        if (isFocused) {
                            model.setFocusedDropdownType("quality")
                        } else {
                            if (model.focusedDropdownType == "quality") {
                                model.setFocusedDropdownType("")
                            }
                        }
                        if (!isFocused && model.activeDropdown == "quality") {
                            model.toggleDropdown("quality")
                        }
                    }
                    .then(if (isTV) Modifier.focusRequester(focusRequester) else Modifier)
                    .focusable(interactionSource = remember { MutableInteractionSource() })
            ) {
                FilterDropdown(
                    label = selectedQuality ?: "Quality",
                    options = qualityList.toList(), // Always use filtered options from filtered items
                    selected = selectedQuality,
                    onSelect = { model.selectQuality(it) },
                    expanded = model.activeDropdown == "quality",
                    onToggle = { model.toggleDropdown("quality") },
                    isTV = isTV
                )
            }
        }

        // IMDb Rating Dropdown
        if (showRatingDropdown && filterRatingList.isNotEmpty()) {
            Log.d("FilterBar", "Rendering Rating dropdown with ${filterRatingList.size} options")
            val focusRequester = remember { FocusRequester() }
            Box(
                modifier = Modifier
                    .onFocusChanged { focusState ->
                        val isFocused = focusState.isFocused || focusState.hasFocus
                        model.setIsDropdownFocused(isFocused)
                        if (isFocused) {
                            model.setFocusedDropdownType("rating")
                        } else {
                            if (model.focusedDropdownType == "rating") {
                                model.setFocusedDropdownType("")
                            }
                        }
                        if (!isFocused && model.activeDropdown == "rating") {
                            model.toggleDropdown("rating")
                        }
                    }
                    .then(if (isTV) Modifier.focusRequester(focusRequester) else Modifier)
                    .focusable(interactionSource = remember { MutableInteractionSource() })
            ) {
                FilterDropdown(
                    label = selectedRating ?: "IMDb",
                    options = filterRatingList.toList(), // Always use filtered options from filtered items
                    selected = selectedRating,
                    onSelect = { model.selectRating(it) },
                    expanded = model.activeDropdown == "rating",
                    onToggle = { model.toggleDropdown("rating") },
                    isTV = isTV
                )
            }
        }

        // Genre has no dropdown in this bar, but a selected genre still shows the chip so it can
        // be cleared here.
        if (selectedYear != null || selectedCountry != null || selectedQuality != null || selectedGenre != null || selectedRating != null) {
            ClearFiltersChip(onClear = { model.clearFilters() }, isTV = isTV)
        }
    }
}

/**
 * A focusable text chip that runs onClear on click. Its fill fades in over 150 ms and its border
 * brightens while focused.
 */
@Composable
fun ClearFiltersChip(
    onClear: () -> Unit,
    isTV: Boolean
) {
    var isFocused by remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    val backgroundColor by animateColorAsState(
        targetValue = if (isFocused) Color(0xFF0F3B34) else Color.Transparent,
        animationSpec = tween(150),
        label = "clearFiltersBg"
    )
    
    Box(
        modifier = Modifier
            .padding(horizontal = if (isTV) 6.dp else 4.dp)
            .then(if (isTV) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged { focusState ->
                isFocused = focusState.isFocused
            }
            .focusable(interactionSource = remember { MutableInteractionSource() })
            .background(
                backgroundColor,
                RoundedCornerShape(8.dp)
            )
            .border(
                1.dp,
                if (isFocused) Color(0xFF4ECDC4) else Color.White.copy(alpha = 0.5f),
                RoundedCornerShape(8.dp)
            )
            .clickable(onClick = onClear)
            .padding(horizontal = if (isTV) 18.dp else 12.dp, vertical = if (isTV) 10.dp else 8.dp)
    ) {
        Text(
            "Clear Filters",
            color = Color.White,
            fontSize = if (isTV) 14.sp else 12.sp
        )
    }
}
