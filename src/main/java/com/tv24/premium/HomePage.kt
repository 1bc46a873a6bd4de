/*
 * Builds the Home screen. At the top sit a drawer button and a bar of content types and special
 * services. Below them is either a loading overlay or a row of category tabs over a content area.
 * That area shows subcategory tiles, a Last Added or Last Viewed grid, or, inside a subcategory, a
 * filtered item grid. HomeScreen takes the current type, the id lists and progress from
 * HomeViewModel, and categories, selections, items and filters from CategoriesViewModel. Its
 * effects first load home data, then hand the ids to the category model, then rebuild categories
 * when the route's type or the chosen special service changes. Tab, tile and item callbacks either
 * fetch more data into CategoriesViewModel or navigate to details, player, category and provider
 * routes, and the lower helpers read and write AppPrefs for bouquet choice, saved ids and the
 * expiry text.
 */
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
import android.net.Uri
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Card
import androidx.compose.material3.Surface
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import java.net.URLEncoder
import org.json.JSONObject
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.ui.platform.LocalConfiguration
import org.json.JSONArray
import org.json.JSONException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.CardDefaults
import androidx.compose.ui.window.Dialog
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.style.TextAlign
import coil.compose.AsyncImage
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope

@Composable
fun HomeScreen(
    navController: NavController,
    initialType: String? = null
) {
    // Lives as long as this composable and goes to CustomTabRow together with tabState.
    val scope = rememberCoroutineScope()

    val context = LocalContext.current
    val activity = context as Activity

    // Both are remembered, so one ApiService and one TV check serve every recomposition. isTV then
    // picks the larger TV sizes in every composable below.
    val apiService = remember { ApiService(context) }
    val isTV = remember { isTvDevice(context) }

    // Both view models are scoped to the activity rather than to a navigation entry, so every
    // home/<type> route sees the same instances and their selections carry over unless the effects
    // below reset them. The cast throws if the context is not a ComponentActivity.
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
    val isDrawerVisibleState = categoriesViewModel.isDrawerVisible
    // Delegating to the view model's state means the key handler, handleBack, the scrim tap and
    // the drawer's onClose all write the same value.
    var isDrawerVisible by isDrawerVisibleState

    // Shows the loading indicator while switching between content types
    var isSwitchingType by remember { mutableStateOf(false) }
    // Services for the top navigation bar, filled once by the next effect; if the request throws,
    // the list stays empty and the error is only logged.
    var specialServices by remember { mutableStateOf<List<Map<String, Any>>>(emptyList()) }
    // Taken from the chosen service's "id" entry as any Number; null when no service is chosen or
    // the entry is not numeric. It is an effect key below and is compared against a tapped service
    // to detect a re-tap.
    val selectedSpecialServiceId = (categoriesViewModel.selectedSpecialService.value?.get("id") as? Number)?.toInt()

    LaunchedEffect(Unit) {
        try {
            // Unlike fetchSpecialServices further down, this call passes a single false argument,
            // and its result feeds only the top bar, not the provider cards.
            specialServices = apiService.getKidsSpecialService(false)
        } catch (e: Exception) {
            Log.e("HomeScreen", "Error fetching special services: ${e.message}")
        }
    }

    // Restarts when the route type, the home loading flag, whether any id list is filled or the
    // selected service id changes.
    LaunchedEffect(
        initialType,
        homeViewModel.isLoading,
        categoriesViewModel.getTypeToIds().values.any { it.isNotEmpty() },
        selectedSpecialServiceId
    ) {
        Log.d("HomeScreen", "LaunchedEffect(initialType) - initialType: $initialType, currentType: ${homeViewModel.currentType}, isLoading: ${homeViewModel.isLoading}, selectedSpecialServiceId: $selectedSpecialServiceId")
        // Nothing happens until home loading has ended and at least one of the category view
        // model's movie, series or channel id lists holds ids, because categories are built from
        // those lists.
        if (!homeViewModel.isLoading && (categoriesViewModel.moviesIds.value.isNotEmpty() ||
                    categoriesViewModel.seriesIds.value.isNotEmpty() ||
                    categoriesViewModel.channelsIds.value.isNotEmpty())) {
            // Moving from one special service to another keeps both types at special_service. A
            // loaded category list under that type is therefore treated as a switch too; without
            // this case the rerun caused by the new service id would end in "No action needed".
            val sameTypeWithDifferentService =
                initialType == "special_service" &&
                    homeViewModel.currentType == "special_service" &&
                    categoriesViewModel.currentCategories.value.isNotEmpty()
            // && binds tighter than ||, so a switch is either a non-null route type that differs
            // from the current one, or the special-service case above. Example: initialType
            // "series" with currentType "movies" takes this branch. A null initialType never does,
            // because the special-service case needs initialType to be special_service.
            if (initialType != null && initialType != homeViewModel.currentType || sameTypeWithDifferentService) {
                Log.d("HomeScreen", "Type change or special service switch - initialType: $initialType, currentType: ${homeViewModel.currentType}, isSpecialServiceSwitch: $sameTypeWithDifferentService")
                // Set before the reset so the screen shows the spinner instead of the old tabs;
                // the effect keyed on isSwitchingType and isLoading clears it once loading has
                // ended.
                isSwitchingType = true
                homeViewModel.setCurrentType(
                    initialType ?: homeViewModel.currentType,
                    context,
                    "LaunchedEffect(initialType)"
                )
                // Parent, subcategory and index selections and the cached items and subcategories
                // belong to the old type. Clearing them keeps old ids from indexing into the new
                // category list.
                categoriesViewModel.isSubcategoryLevel.value = false
                categoriesViewModel.setSelectedParentId(null)
                categoriesViewModel.setSelectedSubcategoryId(null)
                categoriesViewModel.setSelectedParentIndex(null)
                categoriesViewModel.itemsMap.clear()
                categoriesViewModel.subcategoriesMap.clear()
                categoriesViewModel.currentCategories.value = emptyList()
                // Kids and special_service keep the special selection. Every other type clears it
                // together with the special selected type, so effectiveType below falls back to
                // currentType.
                if (initialType != "kids" && initialType != "special_service") {
                    categoriesViewModel.resetSpecialSelectedType()
                    categoriesViewModel.selectedSpecialService.value = null
                }
                val effectiveType = initialType ?: homeViewModel.currentType
                // Only a special_service load receives the stored service map, which
                // onSpecialServiceSelected put into the view model before navigating. Every other
                // type gets null.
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
        } else if (!homeViewModel.isLoading) {
            // The account's bouquets hold nothing: no categories to wait for.
            categoriesViewModel.isLoading.value = false
        }
    }


    // One scroll state is handed both to rememberFocusHandler and to CustomTabRow, so both work on
    // the same tab row.
    val tabState = rememberScrollState()
    val focusHandler = rememberFocusHandler(tabState, categoriesViewModel)

    LaunchedEffect(Unit) {
        // Runs only when HomeViewModel holds no ids yet. The bar then advances 0.05 every 100 ms,
        // so from 0 it reaches 1 after about 20 steps, roughly two seconds, before loadData
        // starts. The clamp stops float rounding from leaving progress above 1.
        if (homeViewModel.moviesIds.isEmpty() && homeViewModel.seriesIds.isEmpty() && homeViewModel.channelsIds.isEmpty()) {
            while (homeViewModel.progress < 1f) {
                delay(100)
                homeViewModel.progress += 0.05f
                if (homeViewModel.progress > 1f) homeViewModel.progress = 1f
            }
            homeViewModel.loadData(apiService, context)
        }
    }
    // Once loading ends with any ids, they go to initFromPrefs. The type effect above waits for
    // the category view model's id lists to be non-empty before it builds categories.
    LaunchedEffect(homeViewModel.moviesIds, homeViewModel.seriesIds, homeViewModel.channelsIds, homeViewModel.isLoading) {
        if (!homeViewModel.isLoading && 
            (homeViewModel.moviesIds.isNotEmpty() || 
             homeViewModel.seriesIds.isNotEmpty() || 
             homeViewModel.channelsIds.isNotEmpty())) {
            categoriesViewModel.initFromPrefs(homeViewModel.moviesIds, homeViewModel.seriesIds, homeViewModel.channelsIds)
        }
    }

    // Each delegated read subscribes the screen to that state, so a change to categories,
    // selection, grid size or the loading set recomposes it.
    val currentCategories by categoriesViewModel.currentCategories
    val isLoading by categoriesViewModel.isLoading
    val isSubcategoryLevel by categoriesViewModel.isSubcategoryLevel
    val selectedParentId by categoriesViewModel.selectedParentId
    val selectedParentIndex by categoriesViewModel.selectedParentIndex
    val selectedSubcategoryId by categoriesViewModel.selectedSubcategoryId
    val currentGridSize by categoriesViewModel.currentGridSize
    // Plain map references read directly in the content below; itemsMap[-1] and itemsMap[-999]
    // hold the Last Added and Last Viewed lists.
    val itemsMap = categoriesViewModel.itemsMap
    val subcategoriesMap = categoriesViewModel.subcategoriesMap
    val loadingCategories by categoriesViewModel.loadingCategories
    
    // Display mode read once from preferences
    val displayGridView = remember { mutableStateOf(DisplayModePreferences.getDisplayMode(context)) }
    // Grid size is copied from preferences each time the screen enters composition. Provider
    // services are fetched only when HomeViewModel has none, so returning to Home does not fetch
    // them again.
    LaunchedEffect(Unit) {
        categoriesViewModel.setGridSize(DisplayModePreferences.getGridSize(context))
        if (homeViewModel.specialServices.isEmpty()) fetchSpecialServices(apiService) { homeViewModel.specialServices = it }
    }

    // Use specialSelectedType if available (for Special Service content), otherwise use currentType
    val effectiveType = categoriesViewModel.specialSelectedType.value ?: currentType

    // Clears the switching flag once categories have loaded
    LaunchedEffect(isSwitchingType, isLoading) {
        // The flag clears once the load has ended. A switch that ends with an empty category
        // list then shows the empty-state message.
        if (isSwitchingType && !isLoading) {
            isSwitchingType = false
        }
    }

    // Handle back press
    BackHandler {
        // Same precedence as the key handler on the Box below: close the drawer first, then leave
        // the subcategory level, then leave Home.
        handleBack(categoriesViewModel, navController, isDrawerVisibleState, categoriesViewModel.isSubcategoryLevel)
    }

    // On a KEYCODE_BACK press-down this applies the same order as handleBack and returns true so
    // the event is consumed. It returns false for every other key and for the key-up.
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
        // Drawn first, so every later child of this Box paints over it.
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
            Row(verticalAlignment = Alignment.CenterVertically) {
            // The drawer button and the top bar share one row above the content.
            DrawerIconButton(categoriesViewModel)
            TopNavigationBar(
                navController = navController,
                currentPage = homeViewModel.currentType,
                isTV = isTV,
                onTypeChanged = { newType ->
                    Log.d("HomeScreen", "TopNavigationBar onTypeChanged: $newType (current: ${homeViewModel.currentType})")
                    categoriesViewModel.selectedSpecialService.value = null
                    if (newType != homeViewModel.currentType) {
                        Log.d("HomeScreen", "Type changed manually - navigating to home/$newType")
                        // A different type navigates to home/<type> instead of changing state
                        // here, and the route's initialType then drives the type effect above. The
                        // special service was cleared just before, so the new route loads without
                        // one. popUpTo("home") inclusive with launchSingleTop keeps repeated
                        // switches from stacking Home entries.
                        navController.navigate("home/$newType") {
                            popUpTo("home") { inclusive = true }
                            launchSingleTop = true
                        }
                    } else if (isSubcategoryLevel) {
                        // Tapping the type already shown works as a way back to the parent
                        // categories when inside a subcategory. At parent level it does nothing.
                        categoriesViewModel.handleBackPress(navController)
                    }
        },
                specialServices = specialServices,
                selectedSpecialServiceId = selectedSpecialServiceId,
                onSpecialServiceSelected = { service: Map<String, Any?> ->
                    val newId = (service["id"] as? Number)?.toInt() ?: 0
                    val serviceName = service["name"] as? String ?: "Service"
                    
                    Log.d("SpecialServiceDebug", "HomePage callback: Received service '$serviceName' (id: $newId)")
                    Log.d("SpecialServiceDebug", "HomePage callback: Service keys: ${service.keys}")
                    Log.d("SpecialServiceDebug", "HomePage callback: Has Movies? ${service.containsKey("Movies")}, Has Series? ${service.containsKey("Series")}, Has Channels? ${service.containsKey("Channels")}")
                    
                    if (selectedSpecialServiceId != null && selectedSpecialServiceId == newId) {
                        // Re-tapping the selected service only backs out of a subcategory. A
                        // service without a numeric id is read as id 0 and compared as such.
                        if (isSubcategoryLevel) categoriesViewModel.handleBackPress(navController)
                    } else {
                        // Stored before navigating because the route carries no service data. The
                        // type effect reads it back from the view model when home/special_service
                        // starts.
                        categoriesViewModel.selectedSpecialService.value = service
                        Log.d("SpecialServiceDebug", "HomePage callback: Stored in ViewModel, now navigating to home/special_service")
                        navController.navigate("home/special_service") {
                            popUpTo("home") { inclusive = true }
                            launchSingleTop = true
                        }
                    }
                }
            )
            }

            // While HomeViewModel loads, the content area is replaced by a dimmed box holding the
            // progress bar. The box returns true from onPreviewKeyEvent, so key events that pass
            // through it go no further.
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
                    // The expiry text is shown only once HomeViewModel has set it.
                    if (homeViewModel.expDate.isNotEmpty()) {
                        Text(homeViewModel.expDate, color = Color.White.copy(alpha = 0.7f), fontSize = 12.sp,
                            modifier = Modifier.align(Alignment.End).padding(top = 4.dp))
                    }
                    // Provider cards appear only at parent level and for types other than channels
                    // and special_service.
                    if (!isSubcategoryLevel && currentType != "channels" && currentType != "special_service") {
                        ProviderCards(homeViewModel.specialServices, isTV, navController)
                    }
                    // Tab taps pass the view model's state holders rather than the values read
                    // above, so onParentTabSelected writes the live selection. With no selected
                    // index the first tab is highlighted.
                    CustomTabRow(
                        isTV = isTV,
                        tabs = currentCategories,
                        selectedIndex = selectedParentIndex ?: 0,
                        onTabSelected = { index: Int -> onParentTabSelected(categoriesViewModel,currentType, categoriesViewModel.isSubcategoryLevel, categoriesViewModel.currentCategories, categoriesViewModel.selectedParentId, index) },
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
                            // -1 and -999 are the fixed ids under which itemsMap holds the Last
                            // Added and Last Viewed lists. Any other parent id shows its
                            // subcategories. Both lists skip the subcategory level and always use
                            // grid view.
                            if (selectedParentId == -1) {
                                // Until this list is in itemsMap nothing is drawn here, not even a
                                // spinner.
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
                                    // Channels go to the channel player together with the whole
                                    // Last Viewed list. Other items open their details page, with
                                    // the saved season and episode added when present. Example: id
                                    // 42 of type series with lastWatchedSeason 2 and
                                    // lastWatchedEpisode 5 gives
                                    // item_details/42/series?fromTmdb=false&lastWatchedSeason=2&lastWatchedEpisode=5.
                                    ItemsGrid(
                                        items = lastViewedItems,
                                        subcategoryName = "Last Viewed",
                                        subcategoryId = -999,
                                        type = effectiveType,
                                        isTV = isTV,
                                        onItemClick = { item: Map<String, Any> ->
                                            if (effectiveType == "channels") navigateToChannelPlayerFavSearch(navController, item, "Last Viewed", lastViewedItems, -999)
                                            else navController.navigate("item_details/${item["id"]}/$effectiveType?fromTmdb=false" +
                                                (item["lastWatchedSeason"]?.let { "&lastWatchedSeason=$it&lastWatchedEpisode=${item["lastWatchedEpisode"]}" } ?: ""))
                                        },
                                        gridSize = currentGridSize,
                                        displayGridView = true // "Last Viewed" always uses grid view
                                    )
                                }
                            } else {
                                // A missing entry means this parent's subcategories have not been
                                // fetched yet and shows a spinner; an empty list means the fetch
                                // found none. A null parent id looks up -1.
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
                                    // A tile click reports the parent id and the tile's name, and
                                    // the view model call also receives the current type.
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
                            // Inside a subcategory the grid shows the itemsMap entry, while the
                            // filter bars read originalItemsMap. The spinner stays until that id
                            // has left loadingCategories and its original list exists.
                            val items = itemsMap[selectedSubcategoryId ?: -1] ?: emptyList()
                            if (loadingCategories.contains(selectedSubcategoryId) || categoriesViewModel.originalItemsMap[selectedSubcategoryId ?: -1] == null) {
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
                                        // This bar builds its own genre and year lists from the
                                        // same original items and writes its choices to the same
                                        // view model as FilterBar.
                                        GenreYearFilterBar(viewModel = categoriesViewModel, items = originalSubcategoryItems, isTV = isTV)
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
                    // A spinner while categories load or a type switch is pending. Otherwise the
                    // load has ended with no categories, and the message is shown.
                    if (isLoading || isSwitchingType) {
                        CircularProgressIndicator()
                    } else {
                        Text("No categories available", color = Color.White)
                    }
                }
            }
        }

        // zIndex 3 places the drawer above the content and above the loading box at zIndex 1. A
        // tap on the dimmed backdrop closes it, and the 80 dp panel is drawn over the backdrop's
        // left edge.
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
                    // Refresh calls forceReload and then loadData, in that order. loadData is
                    // called directly here, without the progress animation of the startup effect.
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

@Composable
fun FilterBar(
    model: CategoriesViewModel,
    items: List<Map<String, Any?>>,
    isTV: Boolean
) {
    // Each delegated read subscribes FilterBar to that selection, so changing any filter
    // recomposes it and runs filterItems and extractFilters again.
    val selectedYear by model.selectedYear
    val selectedCountry by model.selectedCountry
    val selectedQuality by model.selectedQuality
    val selectedGenre by model.selectedGenreFilter
    val selectedRating by model.selectedRating

    // Filter items based on ALL filters including genre
    // This way, when a genre is selected, only filters available for that genre are shown
    val filteredItemsForExtraction = model.filterItems(items)

    // Extract filter values from filtered items (will be affected by genre if selected)
    model.extractFilters(filteredItemsForExtraction)

    // Update filter options in real-time based on filtered items
    // This ensures filter options update when selectedGenre changes
    LaunchedEffect(filteredItemsForExtraction, selectedYear, selectedCountry, selectedQuality, selectedGenre, selectedRating) {
        // Runs after composition whenever the filtered list or a selection changes. filterItems
        // and extractFilters above run on every recomposition, whether or not these keys changed.
        model.updateFilterOptionsFromItems(filteredItemsForExtraction)
    }

    // Always use filtered data for display
    val yearList = model.yearList
    // Lists and visibility flags are read straight from the model, so they hold whatever the calls
    // above left there.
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

    // With no year, country or quality values the bar draws nothing, so the rating dropdown and
    // the clear chip are hidden as well.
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
            // The Box reacts to focus on itself or any child. Gaining focus marks "year" as the
            // focused type. Losing it clears the mark only if the mark still says "year", so a
            // neighbour that has already taken focus keeps its own mark. If focus leaves while
            // this menu is open, toggling closes it. The FocusRequester is attached only on TV.
            val focusRequester = remember { FocusRequester() }
            Box(
                modifier = Modifier
                    .onFocusChanged { focusState ->
                        val isFocused = focusState.isFocused || focusState.hasFocus
                        model.setIsDropdownFocused(isFocused)
                        if (isFocused) {
                            model.setFocusedDropdownType("year")
                        } else {
                            if (model.focusedDropdownType == "year") {
                                model.setFocusedDropdownType("")
                            }
                        }
                        if (!isFocused && model.activeDropdown == "year") {
                            model.toggleDropdown("year")
                        }
                    }
                    .then(if (isTV) Modifier.focusRequester(focusRequester) else Modifier)
                    .focusable(interactionSource = remember { MutableInteractionSource() })
            ) {
                // The chip shows the chosen year, or "Year" while none is chosen. expanded follows
                // the single activeDropdown value, so at most one menu is open.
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
            // Same focus handling as the year dropdown, under the type "country".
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
            // Logged on every recomposition while this dropdown is shown.
            Log.d("FilterBar", "Rendering Quality dropdown with ${qualityList.size} options")
            // Same focus handling as the year dropdown, under the type "quality".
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
            // Same focus handling as the year dropdown, under the type "rating".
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

        // A genre of null or "All" counts as no genre filter. Any other genre, or any year,
        // country, quality or rating choice, shows the chip.
        if (selectedYear != null || selectedCountry != null || selectedQuality != null || (selectedGenre ?: "All") != "All" || selectedRating != null) {
            ClearFiltersChip(onClear = { model.clearFilters() }, isTV = isTV)
        }
    }
}

@Composable
fun ClearFiltersChip(
    onClear: () -> Unit,
    isTV: Boolean
) {
    // Focus drives both the background, which fades over 150 ms between transparent and the dark
    // fill, and the border colour.
    var isFocused by remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    val backgroundColor by animateColorAsState(
        targetValue = if (isFocused) Color(0xFF0F3B34) else Color.Transparent,
        animationSpec = tween(150),
        label = "clearFiltersBg"
    )
    
    // The outer padding comes before the background, so it is spacing outside the chip. The inner
    // padding comes after clickable, so it enlarges the clickable area. The FocusRequester is
    // attached only on TV.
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

@Composable
fun TypeSwitchButton(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    isTV: Boolean
) {
    // onClick is wired both to the card and to the Surface's clickable below.
    AdaptiveFocusableCard(
        onClick = onClick,
        isTV = isTV
    ) {
        Surface(
            shape = RoundedCornerShape(6.dp),
            color = if (selected) Color(0xFFE53935) else Color(0xFF2A2A2A),
            modifier = Modifier.clickable { onClick() }
        ) {
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .padding(horizontal = 12.dp, vertical = 6.dp)
                    .semantics(mergeDescendants = true) {
                        contentDescription = "Switch to ${text.lowercase()}"
                        role = Role.Tab
                        this.selected = selected
                    }
            ) {
                Text(
                    text = text,
                    fontSize = if (isTV) 12.sp else 10.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    color = if (selected) Color(0xFF000000) else Color(0xFFCCCCCC),
                    softWrap = false,
                    modifier = Modifier.semantics {
                        contentDescription = text.lowercase()
                    }
                )
            }
        }
    }
}

fun onNavigateToProviderGenres(navController: NavController, provider: Map<String, Any>) {
    // The provider name is percent-encoded, so "My Provider" becomes "My%20Provider", and a
    // missing name gives an empty value. specialService is the literal text "null" in this route.
    val encodedProviderName = Uri.encode((provider["name"] as? String) ?: "")
    navController.navigate("categories_screen/provider?watchProvider=$encodedProviderName&specialService=null") {
        launchSingleTop = true
    }
}

fun onNavigateToCategories(navController: NavController, value: String, specialService: Map<String, Any>? = null) {
    // The value is lowercased, then form-encoded, so "Action Movies" becomes "action+movies". A
    // special service goes along as its JSON text, encoded the same way, in a specialService
    // query. Without one the route has no query.
    val encodedValue = URLEncoder.encode(value.lowercase(), "utf-8")
    val encodedService = specialService?.let { URLEncoder.encode(JSONObject(it).toString(), "utf-8") }
    val route = buildString {
        append("categories_screen/$encodedValue")
        encodedService?.let { append("?specialService=$it") }
    }
    navController.navigate(route) {
        launchSingleTop = true
    }
}

@Composable
fun ServiceCard(
    imagePath: Any,
    gifPath: String,
    isLoading: Boolean,
    isTV: Boolean,
    onTap: () -> Unit,
    isNetwork: Boolean
) {
    // The outer card receives the loading flag and is marked as a service card, and the inner
    // Material Card also calls onTap.
    AdaptiveFocusableCard(
        onClick = onTap,
        isLoading = isLoading,
        isServiceCard = true,
        isTV = isTV
    ) {
        val cardWidth = if (isTV) 180.dp else 120.dp
        val cardHeight = if (isTV) 70.dp else 50.dp
        Card(
            onClick = onTap,
            modifier = Modifier
                .height(cardHeight)
                .width(cardWidth),
            shape = RoundedCornerShape(8.dp)
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // Network logos are loaded from a URL, the others are bundled drawables
                if (isNetwork) {
                    // Here imagePath is turned into a string URL. The drawable branch below
                    // instead casts it to a resource Int.
                    SafeCoilImage(
                        imageUrl = imagePath.toString(),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(8.dp)),
                        contentScale = androidx.compose.ui.layout.ContentScale.Fit
                    )
                } else {
                    Image(
                        painter = painterResource(id = imagePath as Int),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(8.dp)),
                        contentScale = androidx.compose.ui.layout.ContentScale.Fit
                    )
                }
            }
        }
    }
}

@Composable
fun ProgressLoader(progress: Float) {
    val context = LocalContext.current
    // The bar is 60 percent of the screen width in dp, so a 960 dp screen gives 576 dp.
    val screenWidthDp = LocalConfiguration.current.screenWidthDp.times(0.6f)
    // Each new progress value is approached over one second at constant speed. Targets that arrive
    // sooner retarget the animation from where it stands, so the red bar trails the real value.
    val animatedProgress by animateFloatAsState(
        targetValue = progress,
        animationSpec = linearProgressAnimation()
    )


    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 32.dp), // Add padding from bottom of the screen
        contentAlignment = Alignment.BottomCenter // Align progress bar to the bottom center
    ) {
        // Background progress bar (full progress)
        LinearProgressIndicator(
            progress = { 1f }, // Full progress
            modifier = Modifier.width(screenWidthDp.dp),
            color = Color.LightGray.copy(alpha = 0.5f),
            trackColor = Color.Transparent // Transparent to keep full progress
        )

        // Foreground progress bar (animated)
        LinearProgressIndicator(
            progress = { animatedProgress }, // Animated progress
            modifier = Modifier.width(screenWidthDp.dp),
            color = Color.Red, // Color of the foreground bar
            trackColor = Color.Transparent // Transparent to keep only the animated bar visible
        )
    }

}

/**
 * One second with linear easing, used only by ProgressLoader.
 */
private fun linearProgressAnimation(): AnimationSpec<Float> {
    return tween(durationMillis = 1000, easing = LinearEasing)
}


suspend fun initializeApp(apiService: ApiService, context: Context, onComplete: (Map<String, Any>) -> Unit) {
    // The stored map pairs category ids with an on or off flag, and only ids flagged true are
    // requested. Example: {5: true, 7: false} keeps [5].
    val preferences = loadMapFromSharedPreferences(context)
    var filteredCategoryIds = preferences.filter { it.value }.keys.toList()

    val sharedPreferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
    // A missing setting counts as enabled, so the fixed ids below are removed unless the option
    // has been turned off.
    val isMatureContentEnabled = sharedPreferences.getBoolean("hide_mature_content", true)

    Log.d("mature_content_home","value :"+isMatureContentEnabled)
    if (isMatureContentEnabled) {
        val restrictedIds = listOf(269, 268,59,57,47,34,10)

        filteredCategoryIds = filteredCategoryIds.filterNot { it in restrictedIds }

    }
    Log.d("mature_content_home","enter filter")
    Log.d("mature_content_home",filteredCategoryIds.toString())

    // The three id lists are saved only when all three keys hold JSONArrays. Otherwise nothing is
    // saved and an error is logged, but onComplete still receives whatever getBouquets returned.
    val bouquetData = apiService.getBouquets(filteredCategoryIds)
    val allMoviesArray = bouquetData["all_movies_ids"]
    val allSeriesArray = bouquetData["all_series_ids"]
    val allChannelsArray = bouquetData["all_channels_ids"]

    if (allMoviesArray is JSONArray && allSeriesArray is JSONArray && allChannelsArray is JSONArray) {
        saveIdsToPrefs(
            context,
            movies = allMoviesArray.toIntList(),
            series = allSeriesArray.toIntList(),
            channels = allChannelsArray.toIntList()
        )
    } else {
        Log.e("initializeApp", "Missing or invalid data for movie/series/channel IDs")
    }

    onComplete(bouquetData)
}

suspend fun fetchExpireDate(context: Context, onResult: (String) -> Unit) {
    val sharedPreferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
    // A missing value and "N/A" in any letter case both mean no expiry.
    val expireDate = sharedPreferences.getString("exp_date", null)

    try {
        if (expireDate == null) {
            // No expiration date means lifetime access
            onResult("Lifetime Access")
        } else if (expireDate.equals("N/A", ignoreCase = true)) {
            // Expiration date is N/A, treat as lifetime access
            onResult("Lifetime Access")
        } else {
            // Strict parsing rejects values such as month 13 instead of rolling them over. Any
            // parse failure lands in the catch, which reports "Lifetime Access".
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            formatter.isLenient = false  // Enforce strict date validation

            // Parse the expiration date
            val expirationDate: Date? = formatter.parse(expireDate)
            val currentDate = Calendar.getInstance().time

            if (expirationDate != null) {
                // Milliseconds between the parsed date, at local midnight, and now, divided by
                // 86,400,000 with the remainder dropped. 3.5 days ahead gives "Expire in 3 days".
                // 20 hours ahead gives 0 and so "Expired", as does any past date.
                val difference = expirationDate.time - currentDate.time
                val daysLeft = difference / (1000 * 60 * 60 * 24)

                if (daysLeft > 0) {
                    onResult("Expire in $daysLeft days")
                } else {
                    onResult("Expired")
                }
            } else {
                // If the parsed date is null, fallback to "Lifetime Access"
                onResult("Lifetime Access")
            }
        }
    } catch (e: Exception) {
        Log.e("fetchExpireDate", "Error parsing date: ${e.message}")
        onResult("Lifetime Access") // Fallback on error
    }
}





suspend fun fetchSpecialServices(apiService: ApiService, onResult: (List<Map<String, Any>>) -> Unit) {

        try {
            // onResult runs once, with the list on success or with an empty list on any exception.
            // Unlike the call in HomeScreen, this one passes true as a second argument.
            onResult(apiService.getKidsSpecialService(false, true))
        } catch (e: Exception) {
            println("Error fetching special services: $e")
            onResult(emptyList()) // Pass an empty list in case of an error
        }
}

fun loadMapFromSharedPreferences(context: Context): Map<Int, Boolean> {
    val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
    val jsonString = sharedPreferences.getString("id_bool_map", null)

    return if (jsonString != null) {
        try {
            // Convert JSON string back to Map<Int, Boolean>
            val jsonObject = JSONObject(jsonString)
            // Keys of the stored JSON object become Ints and their values are read as booleans. A
            // missing entry or JSON that fails to parse gives an empty map, and initializeApp then
            // asks for bouquets with no category ids.
            jsonObject.keys().asSequence().associate { key -> key.toInt() to jsonObject.getBoolean(key) }
        } catch (e: JSONException) {
            println("Error parsing JSON: $e")
            emptyMap()
        }
    } else {
        // Return empty map if no data found
        emptyMap()
    }
}

fun saveIdsToPrefs(context: Context, movies: List<Int>, series: List<Int>, channels: List<Int>) {
    val sharedPreferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
    val editor = sharedPreferences.edit()

    // Save the IDs as String sets (Android SharedPreferences stores strings, so convert Ints to Strings)
    editor.putStringSet("moviesIds", movies.map { it.toString() }.toSet())
    editor.putStringSet("seriesIds", series.map { it.toString() }.toSet())
    editor.putStringSet("channelsIds", channels.map { it.toString() }.toSet())

    // apply writes to disk in the background, while later reads of AppPrefs in this process see
    // the new values at once.
    editor.apply() // Apply the changes to SharedPreferences

}

fun JSONArray.toIntList(): List<Int> {
    // Keeps the array's order. getInt also converts numeric strings, and any other element throws
    // JSONException to the caller.
    return List(length()) { getInt(it) }
}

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
    // A null genre reads as "All", which means no genre filter.
    val selectedGenre = viewModel.selectedGenreFilter.value ?: "All"
    val selectedYearRange by viewModel.selectedYearRange

    // Build genre and year lists from items
    val availableGenres = remember(items) { viewModel.buildGenreList(items) }
    val availableYears = remember(items) { viewModel.buildYearList(items) }

    // The open flags live in this composable rather than in the view model, so they reset when the
    // bar leaves the composition.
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
            // A red background marks an active genre, and the label then shows the genre's name
            // instead of "Genre".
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
                // Both ends give "min-max", only a minimum gives "min+", and only a maximum gives
                // "Up to max". A pair with both ends null shows "Year".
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
            // Reset clears only what this bar owns, the genre back to "All" and the year range.
            // FilterBar's year, country, quality and rating selections stay as they are.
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
        // Choosing a genre writes it to the view model and closes the dialog; dismissing only
        // closes it.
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
        // The dialog starts from the stored range. A chosen range goes to setYearRange and closes
        // the dialog.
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

@Composable
fun GenreDropdown(
    genres: List<String>,
    selectedGenre: String,
    onGenreSelected: (String) -> Unit,
    onDismiss: () -> Unit,
    isTV: Boolean
) {
    // The size caps keep a long genre list inside the dialog: 400 by 500 dp on TV, 300 by 400 dp
    // elsewhere. The list itself comes from UIHelpers.GenreDropdownContent.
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
    val dialogMaxWidth = if (isTV) 400.dp else 300.dp

    // Draft values are seeded from the current range when the dialog enters composition. The
    // caller removes the dialog when it closes, so each opening starts again from the stored
    // range. The drafts and picker flags go to the content as state holders, together with
    // onYearRangeSelected.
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
        // Picking a year sets the minimum draft and closes this picker. The picker is a second
        // Dialog composed next to the range dialog, and both pickers list the same years.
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
    // Capped at 350 by 450 dp on TV and 250 by 350 dp elsewhere, with the year list scrolling
    // inside.
    Dialog(onDismissRequest = onDismiss) {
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
                    items(years.size) { index ->
                        val year = years[index]
                        // Rows follow the order of years. The row equal to selectedYear is
                        // highlighted, and a null selection highlights none. A tap only reports
                        // the year; closing the dialog is up to the caller, as YearRangeDialog
                        // does.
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
                            Box(
                                modifier = Modifier.padding(horizontal = 20.dp, vertical = if (isTV) 12.dp else 10.dp),
                                contentAlignment = Alignment.Center,
                            ) {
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

/** Back on Home: close the drawer, else leave the subcategory level, else leave Home. */
fun handleBack(
    vm: CategoriesViewModel,
    navController: NavController,
    isDrawerVisible: MutableState<Boolean>,
    isSubcategoryLevel: MutableState<Boolean>
) {
    // Each press takes one step. With the drawer open inside a subcategory, the first press closes
    // the drawer and the second leaves the subcategory.
    when {
        isDrawerVisible.value -> isDrawerVisible.value = false
        isSubcategoryLevel.value -> vm.handleBackPress(navController)
        else -> navController.popBackStack()
    }
}

/**
 * A tab at the parent level opens that parent (its subcategories, or the Last Added / Last Viewed
 * grid); at the subcategory level the tabs are the subcategories and one opens its items.
 */
fun onParentTabSelected(
    vm: CategoriesViewModel,
    currentType: String,
    isSubcategoryLevel: MutableState<Boolean>,
    currentCategories: MutableState<List<Map<String, Any?>>>,
    selectedParentId: MutableState<Int?>,
    index: Int
) {
    // An index outside the list, or an id that is not an Int, ends the call with nothing changed.
    val category = currentCategories.value.getOrNull(index) ?: return
    val id = category["id"] as? Int ?: return
    // Stored in both branches, because it is the index CustomTabRow highlights and the one the
    // grids use to name the open category.
    vm.setSelectedParentIndex(index)
    if (!isSubcategoryLevel.value) {
        // The parent id is written before fetchSubcategories starts, so the screen already looks
        // up the new id in subcategoriesMap and shows the spinner until its entry exists.
        // remote_ids and items are passed on as raw map values.
        selectedParentId.value = id
        vm.fetchSubcategories(id, category["remote_ids"], category["items"], currentType)
    } else {
        // At subcategory level the tab's id becomes the selected subcategory. fetchItems gets its
        // name and the parent id still stored in selectedParentId.
        vm.setSelectedSubcategoryId(id)
        vm.fetchItems(id, category["name"] as? String ?: "", selectedParentId.value, currentType)
    }
}

/** A row of tabs scrolled by [scrollState]; onTabSelected gets the tab's index. */
@Composable
fun CustomTabRow(
    isTV: Boolean,
    tabs: List<Map<String, Any?>>,
    selectedIndex: Int,
    onTabSelected: (Int) -> Unit,
    getLabel: (Map<String, Any>) -> String,
    focusHandler: FocusHandler,
    scrollState: ScrollState,
    coroutineScope: CoroutineScope,
    isSpacetoon: Boolean = false
) {
    // The row scrolls horizontally through scrollState, so tabs beyond the screen width can still
    // be reached.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(scrollState)
            .padding(vertical = if (isTV) 8.dp else 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // TabItemContent returns a Box-scoped composable for each tab, which runs inside its own
        // Box. The label function wraps getLabel with an unchecked cast from Map<String, Any?> to
        // Map<String, Any>.
        tabs.forEachIndexed { index, tab ->
            val content = TabItemContent(
                onTabSelected, index, focusHandler, tabs, coroutineScope, scrollState, isSpacetoon,
                { @Suppress("UNCHECKED_CAST") getLabel(it as Map<String, Any>) }, tab, selectedIndex,
                Color.Black.copy(alpha = 0.6f), Offset(1f, 1f), 3f,
                Color.White.copy(alpha = 0.8f), if (isTV) 14.sp else 12.sp, FontWeight.Medium,
                FontWeight.Bold, if (isTV) 15.sp else 13.sp, Color.White
            )
            Box { content(this) }
        }
    }
}

/**
 * Larger tiles mean fewer columns: SMALL 5, MEDIUM 4, LARGE 3. The when has no else branch, so
 * every GridSize must have a count here.
 */
private fun columnsOf(gridSize: GridSize) = when (gridSize) {
    GridSize.SMALL -> 5
    GridSize.MEDIUM -> 4
    GridSize.LARGE -> 3
}

/** The items of a category as posters (channels as logos) with their names; a click opens one. */
@Composable
fun ItemsGrid(
    items: List<Map<String, Any?>>,
    subcategoryName: String,
    subcategoryId: Int,
    type: String,
    isTV: Boolean,
    onItemClick: (Map<String, Any>) -> Unit,
    gridSize: GridSize,
    displayGridView: Boolean = true
) {
    // One card layout serves both the grid and the row. The image comes from "cover", else
    // "stream_icon", and the text from "name", else "title". When both are missing the value is an
    // empty string, and SafeCoilImage shows its placeholder.
    val card: @Composable (Map<String, Any?>) -> Unit = { item ->
        @Suppress("UNCHECKED_CAST")
        AdaptiveFocusableCard(onClick = { onItemClick(item as Map<String, Any>) }, isTV = isTV) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Channels use 16:9 logos fitted whole; other types use 2:3 posters cropped to
                // fill.
                SafeCoilImage(
                    imageUrl = (item["cover"] ?: item["stream_icon"])?.toString().orEmpty(),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(if (type == "channels") 16f / 9f else 2f / 3f)
                        .clip(RoundedCornerShape(8.dp)),
                    contentScale = if (type == "channels") ContentScale.Fit else ContentScale.Crop
                )
                Text(
                    text = (item["name"] ?: item["title"])?.toString().orEmpty(),
                    color = Color.White,
                    fontSize = if (isTV) 14.sp else 12.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(4.dp)
                )
            }
        }
    }
    Column(modifier = Modifier.fillMaxSize()) {
        // An empty subcategoryName hides the header.
        if (subcategoryName.isNotEmpty()) {
            Text(subcategoryName, color = Color.White, fontSize = if (isTV) 18.sp else 15.sp,
                fontWeight = FontWeight.Bold, modifier = Modifier.padding(vertical = 6.dp))
        }
        if (displayGridView) {
            LazyVerticalGrid(
                columns = GridCells.Fixed(columnsOf(gridSize)),
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Each key joins the subcategory id and the position, for example "-1/0" for the
                // first Last Added item. Keys stay unique within one grid and change when another
                // subcategory is shown.
                items(items.size, key = { "$subcategoryId/$it" }) { card(items[it]) }
            }
        } else {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Row cards get a fixed width, 160 dp on TV and 120 dp elsewhere, because a
                // LazyRow gives its items no width.
                items(items.size) { Box(Modifier.width(if (isTV) 160.dp else 120.dp)) { card(items[it]) } }
            }
        }
    }
}

/** A parent's subcategories as tiles, in a grid or a carousel; a click reports (parent, name). */
@Composable
fun SubcategoriesView(
    subcategories: List<Map<String, Any?>>,
    isTV: Boolean,
    selectedParentId: Int,
    gridSize: GridSize,
    displayGridView: DisplayMode,
    onSubcategorySelected: (Int, String) -> Unit
) {
    // Every tile reports the same parent id together with its own name. The subcategory's own id
    // is not passed.
    val tile: @Composable (Map<String, Any?>) -> Unit = { subcategory ->
        val name = subcategory["name"]?.toString().orEmpty()
        AdaptiveFocusableCard(onClick = { onSubcategorySelected(selectedParentId, name) }, isTV = isTV) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(if (isTV) 90.dp else 70.dp)
                    .background(Brush.linearGradient(listOf(Color(0xFF1F3A60), Color(0xFF0B1A2E)))),
                contentAlignment = Alignment.Center
            ) {
                Text(name, color = Color.White, fontSize = if (isTV) 16.sp else 14.sp, fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center, maxLines = 2, modifier = Modifier.padding(6.dp))
            }
        }
    }
    // Only CAROUSEL gives a row. Any other DisplayMode uses the grid, with the column count from
    // columnsOf.
    if (displayGridView == DisplayMode.CAROUSEL) {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.padding(top = 8.dp)) {
            items(subcategories.size) { Box(Modifier.width(if (isTV) 220.dp else 160.dp)) { tile(subcategories[it]) } }
        }
    } else {
        LazyVerticalGrid(
            columns = GridCells.Fixed(columnsOf(gridSize)),
            modifier = Modifier.fillMaxSize().padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            items(subcategories.size) { tile(subcategories[it]) }
        }
    }
}

/** An item of a Home grid opened: a channel in the live player, anything else on its details page. */
fun onGridItemClicked(
    type: String,
    navController: NavController,
    items: List<Map<String, Any?>>,
    context: Context,
    currentCategories: MutableState<List<Map<String, Any?>>>,
    selectedParentIndex: MutableState<Int?>,
    item: Map<String, Any>
) {
    // The category comes from the selected parent index, or the first one when none is set. Its
    // name and Int id label the channel route, with -1 when the id is missing or not an Int.
    val category = currentCategories.value.getOrNull(selectedParentIndex.value ?: 0)
    openGridItem(type, navController, items, context, currentCategories.value,
        category?.get("name")?.toString().orEmpty(), category?.get("id") as? Int ?: -1, item)
}

fun onSubcategoryGridItemClicked(
    type: String,
    navController: NavController,
    items: List<Map<String, Any?>>,
    context: Context,
    currentCategories: MutableState<List<Map<String, Any?>>>,
    selectedParentIndex: MutableState<Int?>,
    selectedSubcategoryId: MutableState<Int?>,
    item: Map<String, Any>
) {
    // At subcategory level currentCategories lists subcategories, so the index names the open one.
    // The id comes from selectedSubcategoryId, or -1 when none is set.
    val subcategory = currentCategories.value.getOrNull(selectedParentIndex.value ?: 0)
    openGridItem(type, navController, items, context, currentCategories.value,
        subcategory?.get("name")?.toString().orEmpty(), selectedSubcategoryId.value ?: -1, item)
}

/**
 * Channels open in the live player; their list and the categories also go to
 * channel_player_prefs, where the player looks for them when the route carries none.
 */
fun openGridItem(
    type: String,
    navController: NavController,
    items: List<Map<String, Any?>>,
    context: Context,
    categories: List<Map<String, Any?>>,
    categoryName: String,
    categoryId: Int,
    item: Map<String, Any?>
) {
    if (type == "channels") {
        val gson = Gson()
        context.getSharedPreferences("channel_player_prefs", Context.MODE_PRIVATE).edit()
            .putString("channel_items", gson.toJson(items))
            .putString("channel_all_categories", gson.toJson(categories))
            .apply()
        // The item travels in the route as Gson JSON, percent-encoded like the category name.
        // "News & Sport" becomes "News%20%26%20Sport", so its & cannot split the query.
        navController.navigate(
            "playChannel?item=${Uri.encode(gson.toJson(item))}&category=${Uri.encode(categoryName)}&categoryId=$categoryId"
        )
    } else {
        // Other types use only the id, printed as it is. Unlike the Last Viewed grid, no
        // last-watched season or episode is added here.
        navController.navigate("item_details/${item["id"]}/$type")
    }
}

/** A filter chip with its menu of options, open while [expanded]. */
@Composable
fun FilterDropdown(
    label: String,
    options: List<String>,
    selected: String?,
    onSelect: (String) -> Unit,
    expanded: Boolean,
    onToggle: () -> Unit,
    isTV: Boolean
) {
    // The outer Box anchors the DropdownMenu to the chip.
    Box {
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .background(if (selected != null) Color(0xFFE53935) else Color(0xFF2A2A2A))
                .clickable(onClick = onToggle)
                .padding(horizontal = if (isTV) 16.dp else 12.dp, vertical = if (isTV) 10.dp else 8.dp)
        ) {
            Text(label, color = Color.White, fontSize = if (isTV) 14.sp else 12.sp)
        }
        // Dismissing the menu calls onToggle, the same as tapping the chip. Choosing an option
        // only calls onSelect, so whether the menu closes then depends on the caller.
        DropdownMenu(expanded = expanded, onDismissRequest = onToggle) {
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option, fontWeight = if (option == selected) FontWeight.Bold else FontWeight.Normal) },
                    onClick = { onSelect(option) }
                )
            }
        }
    }
}

/** An image from a URL; a blank or failing URL shows the empty placeholder instead. */
@Composable
fun SafeCoilImage(
    imageUrl: String,
    contentDescription: String?,
    modifier: Modifier,
    contentScale: ContentScale
) {
    // One drawable serves three roles: placeholder while loading, error image when the request
    // fails, and fallback when the model is null. A blank URL is turned into that null.
    val placeholder = painterResource(R.drawable.empty_category)
    AsyncImage(
        model = imageUrl.ifBlank { null },
        contentDescription = contentDescription,
        modifier = modifier,
        contentScale = contentScale,
        placeholder = placeholder,
        error = placeholder,
        fallback = placeholder
    )
}

/** The watch providers' cards; one opens the provider's short video, or its genres when it has none. */
@Composable
fun ProviderCards(providers: List<Map<String, Any>>, isTV: Boolean, navController: NavController) {
    // Each provider's "image" string is loaded as a network logo. Its name appears under the card
    // and also becomes the column's content description.
    LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.padding(vertical = 6.dp)) {
        items(providers.size) { index ->
            val provider = providers[index]
            val name = provider["name"]?.toString().orEmpty()
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier.semantics { contentDescription = name }
            ) {
                ServiceCard(
                    imagePath = provider["image"]?.toString().orEmpty(),
                    gifPath = provider["gif"]?.toString().orEmpty(),
                    isLoading = false,
                    isTV = isTV,
                    onTap = { onProviderSelected(navController, provider) },
                    isNetwork = true
                )
                Text(name, color = Color.White, fontSize = if (isTV) 13.sp else 11.sp)
            }
        }
    }
}

fun onProviderSelected(navController: NavController, provider: Map<String, Any>) {
    val gif = provider["gif"]?.toString().orEmpty()
    if (gif.isBlank()) return onNavigateToProviderGenres(navController, provider)
    // ShortVideoScreenRoute URL-decodes its arguments once more after Navigation has, so they go
    // out encoded twice.
    fun encode(value: String) = Uri.encode(URLEncoder.encode(value, "utf-8"))
    // Example: a name "a b" becomes "a+b" after URLEncoder and "a%2Bb" after Uri.encode.
    // Navigation decodes it back to "a+b", and the screen then decodes it to "a b".
    navController.navigate("fullscreen_gif/${encode(gif)}/${encode(provider["name"]?.toString().orEmpty())}")
}
