package com.tv24.premium

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * apiService is internal so the top-level helpers fetchSubcategoriesData and fetchItemsData can
 * call it through vm; context is used for the "AppPrefs" SharedPreferences reads. The state fields
 * below are Compose state, so UI reading .value recomposes when a new value is assigned.
 */
class CategoriesViewModel(
    internal val apiService: ApiService,
    internal val context: Context
) : ViewModel() {

    // Bouquet IDs grouped by content type, provided through initFromPrefs().
    val moviesIds = mutableStateOf<List<Int>>(emptyList())
    val seriesIds = mutableStateOf<List<Int>>(emptyList())
    /**
     * Cleared by reset(); initFromPrefs fills all three lists only while all are empty.
     * getTypeToIds keys them by "movies", "series" and "channels", so any other type string yields
     * null there and callers fall back to an empty list.
     */
    val channelsIds = mutableStateOf<List<Int>>(emptyList())

    // Returns a mapping from content type to the corresponding bouquet IDs.
    fun getTypeToIds(): Map<String, List<Int>> = mapOf(
        "movies" to moviesIds.value,
        "series" to seriesIds.value,
        "channels" to channelsIds.value
    )

    // UI state
    val isLoading = mutableStateOf(true)
    val progress = mutableFloatStateOf(0f)
    val isFetchingItems = mutableStateOf(false)
    /**
     * Ids of categories with an item fetch in flight; fetchItems adds one and fetchItemsData
     * removes it in a finally block. The set is replaced rather than mutated because
     * mutableStateOf only notices a newly assigned value.
     */
    val loadingCategories = mutableStateOf<Set<Int>>(emptySet())
    val errorMessage = mutableStateOf<String?>(null)
    /**
     * True after onSubcategorySelected swaps currentCategories to a parent's children;
     * handleBackPress uses it to restore the parent list, and fetchParentCategories skips loading
     * the first parent's subcategories while it is set.
     */
    val isSubcategoryLevel = mutableStateOf(false)

    // Navigation state
    val selectedParentId = mutableStateOf<Int?>(null)
    val selectedSubcategoryId = mutableStateOf<Int?>(null)
    val selectedParentIndex = mutableStateOf<Int?>(null)
    /**
     * The content type chosen in provider mode; onGenreSelected uses it to pick movieGenres or
     * seriesGenres for the genre carousel.
     */
    val selectedContentType = mutableStateOf("movies")

    // Grid view state
    val currentGridSize = mutableStateOf(GridSize.SMALL)
    val isDrawerVisible = mutableStateOf(false)

    // Layout state
    val useCarouselLayout = mutableStateOf(false)
    /**
     * Starts at 1; decrementCarouselStep keeps it at 1 or more, and handleBackPress leaves the
     * screen instead of going below 1.
     */
    val carouselStep = mutableStateOf(1)
    val selectedParentCategoryForCarousel = mutableStateOf<Map<String, Any?>?>(null)

    /**
     * Set by onSubcategorySelected to the concrete type ("movies", "series", "channels") of a kids
     * or special-service parent, and to null for any other type.
     */
    val specialSelectedType = mutableStateOf<String?>(null)

    // Data storage
    val currentCategories = mutableStateOf<List<Map<String, Any?>>>(emptyList())
    private var _parentCategoriesBackup: List<Map<String, Any?>> = emptyList()
    /**
     * Snapshot of the parent list and its selected index, taken in onSubcategorySelected just
     * before currentCategories is replaced; handleBackPress puts them back, and an empty backup
     * leaves currentCategories unchanged on back.
     */
    private var _parentSelectedIndexBackup: Int = 0
    /**
     * Parent id to its child categories. Any entry, even an empty list, makes fetchSubcategories
     * return early for that parent; the no-bouquet path stores an empty list for this reason.
     */
    val subcategoriesMap = mutableStateMapOf<Int, List<Map<String, Any?>>>()
    /**
     * Category id to the items the grid shows after filters and sorting; originalItemsMap keeps
     * the unfiltered list each filter pass starts from. Only the -1 and -999 entries survive the
     * cleanup in handleBackPress.
     */
    val itemsMap = mutableStateMapOf<Int, List<Map<String, Any?>>>()
    val originalItemsMap = mutableStateMapOf<Int, List<Map<String, Any?>>>()

    // Filter state
    val isFilterDropdownVisible = mutableStateOf(false)
    /**
     * "All" means no genre filter and "None" means the default name sort; clearFilters and reset
     * restore these two values.
     */
    val selectedGenreFilter = mutableStateOf<String?>("All")
    val selectedRatingFilter = mutableStateOf<String?>("None")
    /**
     * Null means no year range; a pair with one null end leaves that side open.
     */
    val selectedYearRange = mutableStateOf<Pair<Int?, Int?>?>(null)
    val availableYears = mutableStateOf<List<Int>>(emptyList())

    // Grouped-by-genre data
    val selectedGenre = mutableStateOf<String>("All")
    val currentGenres = mutableStateOf<List<String>>(emptyList())
    /**
     * Replaced with a new map on each update so Compose sees the change; originalItemsByGenre
     * keeps a copy per genre.
     */
    val itemsByGenre = mutableStateOf<Map<String, List<Map<String, Any?>>>>(emptyMap())
    val originalItemsByGenre = mutableStateMapOf<String, List<Map<String, Any?>>>()

    val providerName = mutableStateOf("")
    /**
     * Set by initialize from whether a watch provider was given; fetchParentCategories reads it to
     * choose the provider branch, so it must be set before that fetch starts.
     */
    val isProviderMode = mutableStateOf(false)
    val movieGenres = mutableStateOf<List<String>>(emptyList())
    val seriesGenres = mutableStateOf<List<String>>(emptyList())
    val specialServices = mutableStateOf<List<Map<String, Any?>>>(emptyList())
    // this holds a special service map if selected
    val selectedSpecialService = mutableStateOf<Map<String, Any?>?>(null)

    var featuredSpacetoon = mutableStateOf<List<Map<String, Any?>>>(emptyList())
    val isFetchingSpacetoon = mutableStateOf(false)

    val isGenreLevel = mutableStateOf(false)

    private val _focusAction = mutableStateOf<FocusAction?>(null)
    /**
     * Read-only view of the pending focus request; triggerFocusAction replaces it and
     * clearFocusAction sets it back to null.
     */
    val focusAction: State<FocusAction?> = _focusAction

    fun setProviderMode(mode: Boolean) {
        isProviderMode.value = mode
    }

    fun setProviderName(name: String) {
        providerName.value = name
    }

    fun triggerFocusAction(action: FocusAction) {
        _focusAction.value = action
    }

    fun clearFocusAction() {
        _focusAction.value = null
    }

    fun setSelectedParentIndex(index: Int?) {
        selectedParentIndex.value = index
    }

    fun setSelectedGenre(genre: String) {
        selectedGenre.value = genre
    }

    fun setSelectedContentType(type: String) {
        selectedContentType.value = type
    }

    fun setIsGenreLevel(genreLevel: Boolean) {
        isGenreLevel.value = genreLevel
    }

    fun setCurrentGenres(genres: List<String>) {
        currentGenres.value = genres
    }

    fun setItemsByGenre(items: Map<String, List<Map<String, Any?>>>) {
        itemsByGenre.value = items
    }

    fun setSelectedParentId(id: Int?) {
        selectedParentId.value = id
    }

    fun setCarouselStep(step: Int) {
        carouselStep.value = step
    }

    fun setSelectedSubcategoryId(id: Int?) {
        selectedSubcategoryId.value = id
    }

    fun setSelectedParentCategoryForCarousel(items: Map<String, Any?>?) {
        selectedParentCategoryForCarousel.value = items
    }

    fun resetGenreSelection() {
        selectedGenre.value = "All"
        isGenreLevel.value = false
    }

    fun incrementCarouselStep() {
        // No upper bound is applied here; only the decrement side is clamped.
        carouselStep.value = carouselStep.value + 1
    }

    fun decrementCarouselStep() {
        // maxOf keeps the step at 1 or more, e.g. 1 stays 1 and 3 becomes 2.
        carouselStep.value = maxOf(1, carouselStep.value - 1)
    }

    fun setDrawerVisibility(visible: Boolean) {
        isDrawerVisible.value = visible
    }

    fun setGridSize(size: GridSize) {
        currentGridSize.value = size
    }

    fun setGenreFilter(genre: String) {
        // The state is set first and the value is also passed on, so filterItems applies it for
        // this call as an override of the stored choice.
        selectedGenreFilter.value = genre
        filterItems(genreFilter = genre)
    }

    fun setRatingFilter(rating: String) {
        selectedRatingFilter.value = rating
        filterItems(ratingFilter = rating)
    }

    fun setYearRange(minYear: Int?, maxYear: Int?) {
        // The pair is stored even when both ends are null, and any stored pair drops items without
        // a numeric String releaseYear.
        selectedYearRange.value = Pair(minYear, maxYear)
        filterItems()
    }

    fun resetYearFilter() {
        selectedYearRange.value = null
        filterItems()
    }

    fun setFilterVisibility(visible: Boolean) {
        isFilterDropdownVisible.value = visible
    }

    fun resetSpecialSelectedType() {
        specialSelectedType.value = null
    }

    fun initialize(
        type: String,
        specialService: Map<String, Any?>?,
        watchProvider: String?,
        forceReload: Boolean = false
    ) {
        Log.d("SpecialServiceDebug", "ViewModel.initialize() called with type=$type, specialService=${specialService != null}, forceReload=$forceReload")

        // An explicit map wins; for "special_service" without one, the map kept in
        // selectedSpecialService is used, so the categories can be rebuilt from state.
        var effectiveSpecialService = specialService

        if (type == "special_service" && specialService == null) {
            Log.d("SpecialServiceDebug", "ViewModel.initialize(): specialService param is null, checking ViewModel state")
            effectiveSpecialService = this.selectedSpecialService.value
            Log.d("SpecialServiceDebug", "ViewModel.initialize(): selectedSpecialService.value is ${if (effectiveSpecialService != null) "not null, keys=${effectiveSpecialService?.keys}" else "null"}")
        }

        if (effectiveSpecialService != null) {
            Log.d("SpecialServiceDebug", "ViewModel.initialize(): effectiveSpecialService keys=${effectiveSpecialService.keys}")
        }

        // Provider mode and name are set before the fetch launch below, because
        // fetchParentCategories chooses its branch from isProviderMode.
        setProviderMode(watchProvider != null)
        if (watchProvider != null) {
            setProviderName(watchProvider)
            // Only this one provider name gets the extra featured row loaded.
            if (watchProvider == "Spacetoon") {
                viewModelScope.launch { fetchSpacetoonFeatured() }
            }
        }
        Log.d("viewmodel parent", "called init")

        // A filled category list is kept across calls unless forceReload is true, so coming back
        // to the screen does not refetch; isLoading goes true before the coroutine starts so the
        // first frame already shows loading.
        if (currentCategories.value.isEmpty() || forceReload) {
            Log.d("SpecialServiceDebug", "ViewModel.initialize(): Proceeding to fetch (categories empty=${currentCategories.value.isEmpty()}, forceReload=$forceReload)")
            isLoading.value = true
            viewModelScope.launch { fetchParentCategories(type, specialService = effectiveSpecialService, watchProvider = watchProvider) }
        } else {
            Log.d("SpecialServiceDebug", "ViewModel.initialize(): Skipping fetch - categories not empty and forceReload=false")
        }
    }

    fun fetchSpacetoonFeatured() {
        // The flag is raised before the launch and lowered in finally, so it drops on success and
        // on failure; a failure only sets errorMessage and leaves the previous list.
        isFetchingSpacetoon.value = true
        viewModelScope.launch {
            try {
                val items = apiService.getSpacetoonFeatured()
                featuredSpacetoon.value = items.toList()
            } catch (e: Exception) {
                errorMessage.value = "Error fetching items: $e"
            } finally {
                isFetchingSpacetoon.value = false
            }
        }
    }

    /**
     * Stores the given bouquet IDs.
     * Only initializes if the current lists are empty to avoid overwriting.
     */
    fun initFromPrefs(movies: List<Int>, series: List<Int>, channels: List<Int>) {
        // Example: after reset all three lists are empty and the next call stores its lists; a
        // later call then changes nothing, even with different ids.
        if (moviesIds.value.isEmpty() && seriesIds.value.isEmpty() && channelsIds.value.isEmpty()) {
            moviesIds.value = movies
            seriesIds.value = series
            channelsIds.value = channels
        }
    }

    /**
     * Fetch parent categories and set up the first category.
     */
    suspend fun fetchParentCategories(
        type: String,
        specialService: Map<String, Any?>? = null,
        watchProvider: String? = null
    ) {
        // One try covers every branch. Any exception, such as a null watchProvider in provider
        // mode or an empty kids list, ends in the catch below, which clears isLoading and stores
        // the message.
        try {
            var filteredCategories = mutableListOf<Map<String, Any?>>()
            val apiService = ApiService(context)
            // Provider mode shows two fixed parents, -100 and -101, and loads no subcategories;
            // their genres come from the response, and a response without success true leaves the
            // previous categories in place.
            if (isProviderMode.value) {
                val data = apiService.getGenresByProvider(watchProvider!!)
                val success = data["success"] as? Boolean ?: false
                if (success) {
                    val genresData = data["genres"] as Map<*, *>
                    // Type-safe extraction: cast to List<*> then filter to String elements
                    movieGenres.value = (genresData["movies"] as? List<*>)?.filterIsInstance<String>() ?: emptyList()
                    seriesGenres.value = (genresData["series"] as? List<*>)?.filterIsInstance<String>() ?: emptyList()

                    // Create parent Movie/Series categories
                    currentCategories.value = listOf(
                        mapOf("id" to -100, "name" to "Movies", "type" to "movies"),
                        mapOf("id" to -101, "name" to "Series", "type" to "series")
                    )
                    selectedParentIndex.value = 0
                    selectedContentType.value = "movies"
                    // Focus nodes are reset to the new list size (2) so the UI rebuilds focus for
                    // the replaced list.
                    triggerFocusAction(FocusAction.ResetFocusNodes(currentCategories.value.size))
                }
            } else {
                // Special-service parents are built from the service map alone, with no API call.
                // Each of the three kinds is added only if its parsed id list is non-empty, in the
                // order Movies, Series, Channels. The ids are kept under remote_ids for
                // fetchSubcategories.
                if (type == "special_service" && specialService != null) {
                    Log.d("SpecialServiceDebug", "fetchParentCategories: entered special_service branch")
                    Log.d("SpecialServiceDebug", "fetchParentCategories: Keys: ${specialService.keys}")

                    // Check movies_categories
                    val moviesRaw = specialService["movies_categories"]
                    Log.d("SpecialServiceDebug", "movies_categories raw type: ${moviesRaw?.javaClass?.simpleName}, value: $moviesRaw")
                    val movieIds = parseSpecialServiceCategories(moviesRaw)
                    if (movieIds != null && movieIds.isNotEmpty()) {
                        Log.d("SpecialServiceDebug", "Adding Movies category with ids: $movieIds")
                        filteredCategories.add(mapOf("id" to -100, "name" to "Movies", "remote_ids" to movieIds))
                    }

                    // Check series_categories
                    val seriesRaw = specialService["series_categories"]
                    Log.d("SpecialServiceDebug", "series_categories raw type: ${seriesRaw?.javaClass?.simpleName}, value: $seriesRaw")
                    val seriesIds = parseSpecialServiceCategories(seriesRaw)
                    if (seriesIds != null && seriesIds.isNotEmpty()) {
                        Log.d("SpecialServiceDebug", "Adding Series category with ids: $seriesIds")
                        filteredCategories.add(mapOf("id" to -101, "name" to "Series", "remote_ids" to seriesIds))
                    }

                    // Check channels_categories
                    val channelsRaw = specialService["channels_categories"]
                    Log.d("SpecialServiceDebug", "channels_categories raw type: ${channelsRaw?.javaClass?.simpleName}, value: $channelsRaw")
                    val channelIds = parseSpecialServiceCategories(channelsRaw)
                    if (channelIds != null && channelIds.isNotEmpty()) {
                        Log.d("SpecialServiceDebug", "Adding Channels category with ids: $channelIds")
                        filteredCategories.add(mapOf("id" to -102, "name" to "Channels", "remote_ids" to channelIds))
                    }

                    Log.d("SpecialServiceDebug", "fetchParentCategories: filteredCategories=$filteredCategories")
                } else if (type == "kids") {
                    // Only the first service object is read, and each *_categories value must be a
                    // JSONArray; any other type counts as absent. Parents are added in the order
                    // LIVE (-102), Series (-101), Movies (-100), with ids ordered by
                    // extractIdsInOrder.
                    val dataList = apiService.getKidsSpecialService(true)
                    val kidsServiceObj = dataList[0]

                    println(kidsServiceObj)
                    println(kidsServiceObj["channels_categories"])

                    val channelsJson = kidsServiceObj["channels_categories"] as? JSONArray
                    if (channelsJson != null) {
                        Log.d("kids categ", "found channels JSON")
                        val mapList = toMapList(channelsJson)
                        if (mapList.isNotEmpty()) {
                            val ids = extractIdsInOrder(mapList)
                            filteredCategories.add(
                                mapOf("id" to -102, "name" to "LIVE", "remote_ids" to ids)
                            )
                        }
                    } else {
                        Log.d("kids categ", "no channels categories found")
                    }

                    val seriesJson = kidsServiceObj["series_categories"] as? JSONArray
                    if (seriesJson != null) {
                        Log.d("kids categ", "found series JSON")
                        val mapList = toMapList(seriesJson)
                        if (mapList.isNotEmpty()) {
                            val ids = extractIdsInOrder(mapList)
                            filteredCategories.add(
                                mapOf("id" to -101, "name" to "Series", "remote_ids" to ids)
                            )
                        }
                    } else {
                        Log.d("kids categ", "no series categories found")
                    }

                    val moviesJson = kidsServiceObj["movies_categories"] as? JSONArray
                    if (moviesJson != null) {
                        Log.d("kids categ", "found movies JSON")
                        val mapList = toMapList(moviesJson)
                        if (mapList.isNotEmpty()) {
                            val ids = extractIdsInOrder(mapList)
                            filteredCategories.add(
                                mapOf("id" to -100, "name" to "Movies", "remote_ids" to ids)
                            )
                        }
                    } else {
                        Log.d("kids categ", "no movies categories found")
                    }

                } else {
                    // Other types fetch their parents from the API with the bouquet ids for that
                    // type; a type with no entry in getTypeToIds sends an empty list.
                    filteredCategories = apiService.getParentCategories(type, bouquetIds = getTypeToIds()[type] ?: emptyList()).toMutableList()
                    println("initial map: $filteredCategories")

                    // Sort categories based on saved order
                    val prefs: SharedPreferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                    // custom_category_order is a JSON object keyed by type; each value maps a
                    // category id, written as a string, to its position.
                    val customOrderJson = prefs.getString("custom_category_order", null)
                    println("custom order json: $customOrderJson")
                    if (customOrderJson != null) {
                        try {
                            val jsonObject = JSONObject(customOrderJson)
                            if (jsonObject.has(type)) {
                                val typeOrderJson = jsonObject.getJSONObject(type)
                                // Example: an order of {"12":0,"7":1} with categories 7, 12 and 30
                                // gives 12, 7, 30, because 30 gets 9999. sortBy is stable, so
                                // several unknown ids keep their API order at the end, and a parse
                                // error leaves the API order untouched.
                                filteredCategories.sortBy { category ->
                                    // Order is keyed by the category id as a string; unknown ids go last
                                    typeOrderJson.optInt("" + category["id"], 9999)
                                }
                            }
                        } catch (e: Exception) {
                            println("Error parsing custom order: $e")
                        }
                    }

                    // filter categories based on the 'hide mature content' preference
                    val hideMatureContent = prefs.getBoolean("hide_mature_content", true)
                    // hide_mature_content defaults to true when unset, and only the channels list
                    // is filtered, by removing the category whose id equals 134.
                    Log.d("mature_content","value :" + hideMatureContent)
                    if (hideMatureContent && type == "channels") {
                        Log.d("mature_content","enter filter")
                        Log.d("mature_content",filteredCategories.toString())
                        // remove the category with id 134
                        filteredCategories.removeAll { it["id"] == 134 }
                    }

                    // add special 'last viewed' category if applicable
                    if (type != "channels") { // don't add for channels
                        // Last Viewed (-999) is inserted at index 0 after sorting and filtering,
                        // so it heads the list for every type except channels. Its empty
                        // remote_ids is not read, since fetchSubcategories turns -999 into
                        // fetchLastViewedItems.
                        filteredCategories.add(0, mapOf(
                            "id" to -999,
                            "name" to "Last Viewed",
                            "remote_ids" to ""
                        ))
                    }
                }

                Log.d("Debug last added", "filteredCategories BEFORE: $filteredCategories")

                // Runs for the special-service and kids lists too. A category with id -1 carries
                // its own items as a list, a JSONArray or a JSON string, and they are stored as
                // both its subcategories and its items, so no fetch is needed. An unparsable
                // string gives an empty list, and then nothing is stored.
                for (cat in filteredCategories) {
                    if (cat["id"] == -1) {
                        val rawItems = cat["items"]

                        val items: List<Map<String, Any?>> = when (rawItems) {
                            is List<*> -> {
                                // Already a List → filter and cast
                                rawItems.filterIsInstance<Map<String, Any?>>()
                            }
                            is org.json.JSONArray -> {
                                // It's a JSONArray → toMapList already returns List<Map<String, Any?>>
                                toMapList(rawItems)
                            }
                            is String -> {
                                // Might be a JSON string → parse
                                try {
                                    val jsonArray = org.json.JSONArray(rawItems)
                                    toMapList(jsonArray)
                                } catch (e: Exception) {
                                    Log.e("Debug", "JSON parse error", e)
                                    emptyList()
                                }
                            }
                            else -> emptyList()
                        }

                        if (items.isNotEmpty()) {
                            subcategoriesMap[-1] = items
                            itemsMap[-1] = items
                        }
                    }
                }


                currentCategories.value = filteredCategories

                // Only after fetching and putting items in subcategories, set parent and fetch subcategories
                if (currentCategories.value.isNotEmpty()) {
                    // The first parent is selected and its subcategories are loaded right away,
                    // unless the view is already at the subcategory level; for -999 this loads the
                    // Last Viewed items instead.
                    selectedParentIndex.value = 0
                    selectedParentId.value = currentCategories.value.firstOrNull()?.get("id") as? Int
                    triggerFocusAction(FocusAction.ResetFocusNodes(currentCategories.value.size))
                    if (!isSubcategoryLevel.value && currentCategories.value.isNotEmpty()) {
                        val cat = currentCategories.value[0]
                        fetchSubcategories(
                            cat["id"] as Int,
                            cat["remote_ids"],
                            cat["items"] as? List<*>,
                            type = type
                        )
                    }
                }
            }

            // Cleared here while the subcategory and item loads started above may still be
            // running.
            isLoading.value = false

        } catch (e: Exception) {
            println("Error fetching parent categories: $e")
            isLoading.value = false
            errorMessage.value = e.message
        }
    }

    fun onSubcategorySelected(parentId: Int, subcategoryName: String, type: String) {
        Log.d("Debug special type", "parentId: $parentId")
        // Backups are taken before anything else, so back returns to the list and index shown when
        // this call began.
        _parentCategoriesBackup = currentCategories.value
        _parentSelectedIndexBackup = selectedParentIndex.value ?: 0
        // For kids and special services the parent's synthetic id gives the concrete type, e.g.
        // -101 gives "series"; any other parent keeps the given type.
        val new_type = if (type == "special_service" || type == "kids") {
            when (parentId) {
                -100 -> "movies"
                -101 -> "series"
                -102 -> "channels"
                else -> type
            }
        } else type

        Log.d("Debug special type", "type: $type")

        specialSelectedType.value = if (type == "special_service" || type == "kids") new_type else null
        Log.d("Debug special type", "specialSelectedType: $specialSelectedType")

        // Acts only once fetchSubcategories has stored this parent's list; otherwise nothing
        // changes beyond the backups and specialSelectedType. An empty stored list also returns
        // here.
        if (subcategoriesMap.containsKey(parentId)) {
            val newCategories = subcategoriesMap[parentId]?: emptyList()
            if (newCategories.isEmpty()) return

            // A name that matches no child falls back to the first child. The index is then looked
            // up by id, and coerceAtLeast keeps it at 0 if no id matches.
            val selectedCategory = newCategories.find { it["name"] == subcategoryName } ?: newCategories[0]

            val selectedIndex = newCategories.indexOfFirst { it["id"] == selectedCategory["id"] }.coerceAtLeast(0)
            triggerFocusAction(FocusAction.ResetFocusNodes(newCategories.size))
            // The level switch runs inside one coroutine so the state changes land together. The
            // focus request passes the index and index * 120, e.g. 3 and 360. fetchItems receives
            // the original type, which fetchItemsData maps again through parentId.
            viewModelScope.launch {
                isSubcategoryLevel.value = true
                selectedParentId.value = parentId
                currentCategories.value = newCategories
                selectedSubcategoryId.value = selectedCategory["id"] as Int
                selectedParentIndex.value = selectedIndex
                triggerFocusAction(FocusAction.RequestFocusWithScroll(selectedIndex, selectedIndex * 120, false))
                fetchItems(
                    categoryId = (selectedCategory["id"] as Int),
                    categoryName = (selectedCategory["name"] as String),
                    type = type,
                    parentId = parentId
                )
            }
        } else {
            println("Subcategories for $parentId not found in subcategoriesMap.")
        }
    }

    /**
     * Fetch subcategories for a given parent category.
     */
    fun fetchSubcategories(parentId: Int, remoteIdsRaw: Any?, items: Any? = null, type: String) {
        // An existing entry, even an empty one, stops a second load for the same parent. The -999
        // check comes after this, but -999 never gets an entry, so Last Viewed reloads on each
        // call.
        if (subcategoriesMap.containsKey(parentId)) {
            println("Subcategories already fetched for parentId $parentId.")
            return
        }

        val remoteIdsList = flattenRemoteIds(remoteIdsRaw)

        // Kids and special services take their bouquet ids by parent id; a parent other than -100,
        // -101 or -102 gets null and so ends in the no-bouquet branch below.
        val bouquetIds = if (type == "special_service" || type == "kids"){
            when (parentId) {
                -100 -> moviesIds.value
                -101 -> seriesIds.value
                -102 -> channelsIds.value
                else -> null
            }
        }
        else getTypeToIds()[type]

        // The -1 category stores the items it carries as its children and returns before the
        // bouquet check, so it needs no ids.
        if (parentId == -1) {
            val itemsList = if (items is List<*>) items.filterIsInstance<Map<String, Any?>>() else emptyList()
            subcategoriesMap[parentId] = itemsList
            return
        }

        // If it's the 'Last Viewed' category, fetch items now and return
        if (parentId == -999) {
            // Last Viewed items go to itemsMap[-999] through fetchLastViewedItems, not to
            // subcategoriesMap.
            if (type != "channels") {
                fetchLastViewedItems(type)
            }
            return
        }

        // The stored empty list marks the parent as loaded, so later calls return early until
        // reset clears the map.
        if (bouquetIds.isNullOrEmpty()) {
            println("No bouquet IDs provided for type: $type")
            subcategoriesMap[parentId] = emptyList()
            errorMessage.value = "No bouquet IDs provided."
            return
        }

        val itemType = if (type == "special_service" || type == "kids") {
            when (parentId) {
                -100 -> "movies"
                -101 -> "series"
                -102 -> "channels"
                else -> type
            }
        } else type

        val isSpecialService = type == "special_service" || type == "kids"

        viewModelScope.launch {
            fetchSubcategoriesData(isSpecialService, this@CategoriesViewModel, bouquetIds, itemType, remoteIdsList, parentId)
        }
    }

    /**
     * Helper function to flatten remote IDs (string or list) into a string list.
     */
    fun flattenRemoteIds(remoteIdsRaw: Any?): List<String> {
        // Example: listOf("1", " [2, 3] ", 4, null, "1") gives ["1", "2", "3", "4"]. The string
        // that looks like a JSON array is parsed and walked, numbers become text, null is skipped,
        // and distinct drops the repeated "1" while keeping first-seen order.
        val flattened = mutableListOf<String>()
        fun recursiveFlatten(el: Any?) {
            when (el) {
                null -> return
                is List<*> -> el.forEach { recursiveFlatten(it) }
                is String -> {
                    try {
                        val trimmed = el.trim()
                        // A bracketed string that fails to parse is kept whole, trimmed, by the
                        // catch below.
                        if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
                            val jsonArray = JSONArray(el)
                            recursiveFlatten(jsonArray)
                        } else {
                            flattened.add(trimmed)
                        }
                    } catch (_: JSONException) {
                        flattened.add(el.trim())
                    }
                }
                is JSONArray -> {
                    for (j in 0 until el.length()) {
                        recursiveFlatten(el.get(j))
                    }
                }
                is Number -> flattened.add(el.toString())
                else -> flattened.add(el.toString().trim())
            }
        }

        recursiveFlatten(remoteIdsRaw)
        return flattened.distinct()
    }

    /**
     * Fetch items for a given subcategory.
     * Ensures only one fetch per category at a time.
     */
    fun fetchItems(categoryId: Int, categoryName: String, parentId: Int?, type: String) {
        // A category already loading is ignored, so repeated selection does not start parallel
        // fetches; fetchItemsData clears the id when its load ends, whether it succeeded or not.
        if (loadingCategories.value.contains(categoryId)) return

        loadingCategories.value = loadingCategories.value.toMutableSet().apply { add(categoryId) }

        viewModelScope.launch {
            fetchItemsData(categoryId, this@CategoriesViewModel, type, parentId)
        }
    }

    /**
     * Handle genre selection
     */
    fun onGenreSelected(genre: String, contentType: String, watchProvider : String?) {
        // Moves provider mode to the genre level; handleBackPress undoes this.
        isGenreLevel.value = true

        selectedContentType.value = contentType
        // Example: movie genres [A, B, C] with B chosen give a carousel of [B, A, C]. Focus nodes
        // are then reset to that size and the selection moves to index 0.
        selectedGenre.value = genre

        // Update the horizontal genre carousel
        // Put the selected genre at the top
        currentGenres.value = listOf(genre) + (if (contentType == "movies") movieGenres.value else seriesGenres.value)
            .filter { it != genre }

        triggerFocusAction(FocusAction.ResetFocusNodes(currentGenres.value.size))
        selectedParentIndex.value = 0

        // Fetch items for this genre
        fetchItemsByGenre(genre, contentType, watchProvider)
    }


    /**
     * Fetch items by genre from API
     */
    fun fetchItemsByGenre(genre: String, contentType: String, watchProvider: String?) {
        // Without a provider nothing is loaded and isFetchingItems stays unchanged.
        if (watchProvider == null) return
        isFetchingItems.value = true
        viewModelScope.launch {
            try {
                val items = apiService.getItemsByGenreAndProvider(watchProvider, genre, contentType,
                    getTypeToIds()[contentType] ?: emptyList()
                )

                // Update the map of genre -> items
                val currentMap = itemsByGenre.value.toMutableMap()
                // A copy of the map is changed and assigned back, since mutableStateOf notices
                // only new assignments; a repeat fetch of the same genre replaces its entry.
                currentMap[genre] = items
                itemsByGenre.value = currentMap
                originalItemsByGenre[genre] = items.toList()
            } catch (e: Exception) {
                errorMessage.value = "Error fetching items: $e"
            } finally {
                isFetchingItems.value = false
            }
        }
    }


    /**
     * Handle back press:
     * - closes the drawer if it is open
     * - leaves the genre level in provider mode
     * - returns from the subcategory level to the parent categories
     * - carousel step > 1: go back one step
     * - otherwise pops the navigation back stack
     */
    fun handleBackPress(
        navController: NavController,
    ) {
        // Branches are tried in order and only the first match acts, so an open drawer is closed
        // before any level change.
        when {
            isDrawerVisible.value -> {
                isDrawerVisible.value = false
            }
            // If we are in provider mode and at the genre level, and not Spacetoon, go back to parent categories
            isProviderMode.value && isGenreLevel.value && providerName.value != "Spacetoon" -> {
                // Genre level in provider mode goes back to the two parents; when providerName
                // equals the name excluded in the condition, back falls through to the later
                // branches instead.
                isGenreLevel.value = false
                currentGenres.value = emptyList()
                itemsByGenre.value = emptyMap()
                originalItemsByGenre.clear()
                selectedParentIndex.value = 0
            }
            isSubcategoryLevel.value -> {
                // Return to previous (parent) level
                viewModelScope.launch {
                    // Restores the list saved by onSubcategorySelected, then drops every itemsMap
                    // entry except -1 and -999. The saved index is then kept within the restored
                    // list before focus is requested.
                    if (_parentCategoriesBackup.isNotEmpty()) {
                        currentCategories.value = _parentCategoriesBackup
                    }
                    isSubcategoryLevel.value = false
                    itemsMap.keys.retainAll(listOf(-1, -999))

                    selectedParentIndex.value = _parentSelectedIndexBackup
                    triggerFocusAction(FocusAction.ResetFocusNodes(currentCategories.value.size))
                    val clampedIndex = selectedParentIndex.value?.coerceIn(0, currentCategories.value.size - 1)
                    triggerFocusAction(FocusAction.RequestFocusWithScroll(clampedIndex ?: 0, clampedIndex ?: 0, false))
                    isLoading.value = false
                    errorMessage.value = null
                }
            }
            useCarouselLayout.value -> {
                // Carousel steps go back one at a time; at step 1, back leaves the screen.
                if (carouselStep.value > 1) {
                    // go back one carousel step
                    carouselStep.value = carouselStep.value - 1
                } else {
                    navController.popBackStack()

                }
            }
            else -> {
                // default: pop nav
                navController.popBackStack()
            }
        }
    }

    /**
     * Extract IDs from local category JSON items, ordered by "order" field if available.
     */
    fun extractIdsInOrder(items: List<Map<String, Any?>>): List<Int> {
        // Log input items
        Log.d("ExtractIds", "Input items: ${items.map { 
            mapOf("id" to it["id"], "order" to it["order"]) 
        }}")
        
        // Sort items by their order field in ascending order
        val sortedItems = items.sortedBy { item ->
            when (val order = item["order"]) {
                is Int -> order
                is Number -> order.toInt()
                is String -> order.toIntOrNull() ?: 0
                else -> 0  // Default to 0 if order is missing or invalid
            }
        }

        // Log sorted items
        Log.d("ExtractIds", "Sorted items: ${sortedItems.map { 
            mapOf("id" to it["id"], "order" to it["order"]) 
        }}")

        // Example: items {id=5, order="2"}, {id=3, order=1} and {id="9"} get orders 2, 1 and 0,
        // sort to "9", 3, 5, and yield [3, 5], because only Int ids are kept. sortedBy is stable,
        // so equal orders keep input order.
        val ids = mutableListOf<Int>()
        for (item in sortedItems) {
            when (val id = item["id"]) {
                is Int -> {
                    Log.v("ExtractIds", "Processing item with id: $id")
                    ids.add(id)
                }
            }
        }
        Log.d("ExtractIds", "Output IDs: $ids")
        return ids
    }

    /**
     * Helper to parse special service category data that can be:
     * - A List of Maps (already parsed): [{id=X, name=Y, order=Z, default_order=W}, ...]
     * - A JSONArray: [{"id": X, "name": Y, "order": Z, "default_order": W}, ...]
     * - A JSON String: "[{\"id\": X, \"name\": Y, \"order\": Z, \"default_order\": W}, ...]"
     * Returns a sorted list of category IDs, or null if parsing fails.
     */
    private fun parseSpecialServiceCategories(raw: Any?): List<Int>? {
        // Unlike extractIdsInOrder, any Number order or id is accepted here, while a String order
        // counts as 0 and a String id is dropped. Null input, an unknown type, an empty list or a
        // parse error give null. A list whose entries have no numeric id gives an empty list,
        // which callers also skip.
        if (raw == null) return null
        return try {
            val itemList: List<Map<String, Any?>> = when (raw) {
                is String -> toMapList(JSONArray(raw))
                is JSONArray -> toMapList(raw)
                is List<*> -> {
                    @Suppress("UNCHECKED_CAST")
                    raw.filterIsInstance<Map<String, Any?>>()
                }
                else -> {
                    Log.w("SpecialServiceDebug", "Unknown type for categories: ${raw.javaClass.simpleName}")
                    return null
                }
            }
            if (itemList.isEmpty()) return null
            // Sort by order ascending
            val sorted = itemList.sortedBy { (it["order"] as? Number)?.toInt() ?: 0 }
            val result = sorted.mapNotNull { (it["id"] as? Number)?.toInt() }
            Log.d("SpecialServiceDebug", "parseSpecialServiceCategories: parsed ${result.size} category IDs: $result")
            result
        } catch (e: Exception) {
            Log.e("SpecialServiceDebug", "Error parsing special service categories: ${e.message}")
            null
        }
    }

    fun fetchLastViewedItems(type: String) {
        viewModelScope.launch {
            try {
                // Reads progress keys from the same AppPrefs file; any exception, such as a key
                // suffix that is not a number, ends in the catch and leaves itemsMap unchanged.
                val prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)

                if (type == "movies") {
                    val allPrefs = prefs.all
                    // Example: "movies_progress_42" gives 42. The ids keep the key-set order of
                    // prefs.all, and no sort by viewing time is applied.
                    val watchedMovieIds = allPrefs.keys
                        .filter { it.startsWith("movies_progress_") }
                        .map { it.removePrefix("movies_progress_").toInt() }

                    // With no progress keys, no call is made and itemsMap[-999] keeps whatever it
                    // held.
                    if (watchedMovieIds.isNotEmpty()) {
                        val lastViewedMovies = apiService.getMoviesByIds(watchedMovieIds)
                        withContext(Dispatchers.Main) {
                            showLastViewedMovies(this@CategoriesViewModel,lastViewedMovies)
                        }
                        Log.d("Debug movie progress", "Last viewed movies: $lastViewedMovies")
                    }
                } else if (type == "series") {
                    val allPrefs = prefs.all
                    val watchedSeriesMap = mutableMapOf<Int, Map<String, Any>>()
                    // Compile regex once outside the loop
                    val progressRegex = Regex("progress_(\\d+)_s(\\d+)_e(\\d+)")

                    // Keys such as "movies_progress_42" start with "movies_", so this filter
                    // leaves them out. Example: progress_7_s1_e3 with timestamp 100 and
                    // progress_7_s2_e1 with timestamp 250 keep season 2, episode 1 for series 7. A
                    // missing timestamp counts as 0.
                    for (key in allPrefs.keys.filter { it.startsWith("progress_") }) {
                        val match = progressRegex.find(key)
                        if (match != null) {
                            val (seriesIdStr, seasonStr, episodeStr) = match.destructured
                            val sId = seriesIdStr.toInt()
                            val season = seasonStr.toInt()
                            val episodeIndex = episodeStr.toInt()
                            val progress = prefs.getInt(key, 0)
                            val timestamp = prefs.getLong("timestamp_${sId}_s${season}_e${episodeIndex}", 0L)

                            // Only keep the most recently watched episode per series
                            val existing = watchedSeriesMap[sId]
                            // Strictly greater, so on equal timestamps the first key met is kept.
                            if (existing == null || timestamp > (existing["timestamp"] as Long)) {
                                watchedSeriesMap[sId] = mapOf(
                                    "seriesId" to sId,
                                    "season" to season,
                                    "episodeIndex" to episodeIndex,
                                    "progress" to progress,
                                    "timestamp" to timestamp
                                )
                            }
                        }
                    }

                    val lastViewedSeries = apiService.getSeriesByIds(watchedSeriesMap.keys.toList())
                    
                    // Sort by the actual recency of user activity in this category
                    val sortedSeries = lastViewedSeries.sortedByDescending { 
                        // Series are ordered newest first by the kept timestamp; an id that is not
                        // an Int, or was not watched, sorts as 0, last.
                        val sId = it["id"] as? Int
                        watchedSeriesMap[sId]?.get("timestamp") as? Long ?: 0L
                    }

                    val enrichedSeries = sortedSeries.map { series ->
                        val sId = series["id"] as? Int
                        val lastData = watchedSeriesMap[sId]
                        // A copy of each series gains lastWatchedSeason and lastWatchedEpisode;
                        // without watch data these fall back to "" and 0.
                        series.toMutableMap().apply {
                            // Show season and episode number
                            put("lastWatchedSeason", lastData?.get("season") ?: "")
                            put("lastWatchedEpisode", lastData?.get("episodeIndex") ?: 0)
                        }
                    }

                    // Results are written to the state on the main dispatcher.
                    withContext(Dispatchers.Main) {
                        showLastViewedSeries(this@CategoriesViewModel, enrichedSeries)
                    }
                }
            } catch (e: Exception) {
                println("Error fetching last viewed items: $e")
            }
        }
    }

    /**
     * Apply genre, year and rating filters to the items of the selected subcategory.
     */
    fun filterItems(
        genreFilter: String? = null,
        ratingFilter: String? = null
    ) {
        // The selected subcategory's unfiltered list is the source. With no selection -1 is used,
        // and with no stored list nothing changes. Explicit arguments override the stored genre
        // and rating choices for this call only.
        val selectedCatId = selectedSubcategoryId.value ?: -1
        val sourceItems = originalItemsMap[selectedCatId] ?: return

        Log.d("FILTER_DEBUG", "Filtering items for category: $selectedCatId")
        Log.d("FILTER_DEBUG", "Current genre filter: ${genreFilter ?: selectedGenreFilter.value}")
        Log.d("FILTER_DEBUG", "Current rating filter: ${ratingFilter ?: selectedRatingFilter.value}")
        Log.d("FILTER_DEBUG", "Current year range: ${selectedYearRange.value}")

        // Each pass starts from the full list, so relaxing a filter brings items back.
        val filtered = sourceItems.filter { item -> passesFilters(item, genreFilter) }

        val finalSorted = sortItems(filtered, ratingFilter)

        Log.d("FILTER_DEBUG", "Filtered items count: ${finalSorted.size}")
        // Only the selected subcategory's entry is replaced.
        itemsMap[selectedCatId] = finalSorted
    }

    /** Whether an item passes the genre, year-range and dropdown filters. */
    private fun passesFilters(item: Map<String, Any?>, genreFilter: String? = null): Boolean {
            // Example: genre "Action, Drama" matches a filter of "drama" after splitting and
            // trimming, since case is ignored. A null filter or "All" lets every item pass, and an
            // item with no genre fails any other filter.
            val matchesGenre = (genreFilter ?: selectedGenreFilter.value)?.let {
                if (it == "All") true else {
                    when (val genre = item["genre"]) {
                        is String -> genre.split(",").map { it.trim() }.any { g ->
                            g.equals(it, ignoreCase = true)
                        }
                        is List<*> -> genre.filterIsInstance<String>().any { g ->
                            g.equals(it, ignoreCase = true)
                        }
                        else -> false
                    }
                }
            } ?: true

            // With a range set, the year must come from a String releaseYear; e.g. range (2000,
            // null) drops "1999", keeps "2005" and drops items with no year.
            val matchesYear = selectedYearRange.value?.let { (minYear, maxYear) ->
                val yearStr = item["releaseYear"] as? String
                val year = yearStr?.toIntOrNull()
                year != null &&
                        (minYear == null || year >= minYear) &&
                        (maxYear == null || year <= maxYear)
            } ?: true

            return matchesGenre && matchesYear && matchesDropdownFilters(item)
    }

    private fun sortItems(filtered: List<Map<String, Any?>>, ratingFilter: String? = null): List<Map<String, Any?>> {
        // "Ascending" and "Descending" sort by the rating string read as a number, and missing or
        // unparsable ratings count as 0.0. Any other value, "None" included, sorts by name, with
        // nameless items first.
        return filtered.sortedWith(
            when (ratingFilter ?: selectedRatingFilter.value) {
                "Ascending" -> compareBy<Map<String, Any?>> {
                    (it["imdbRating"] as? String)?.toDoubleOrNull() ?: 0.0
                }
                "Descending" -> compareByDescending<Map<String, Any?>> {
                    (it["imdbRating"] as? String)?.toDoubleOrNull() ?: 0.0
                }
                else -> compareBy<Map<String, Any?>> { it["name"] as? String } // Default fallback
            }
        )
    }

    // ---- Dropdown filters of a subcategory's items (year, country, quality, IMDb rating) ----
    // A null value lets every item through. The option lists come from the items that the
    // current filters leave (extractFilters), so only values present in them are offered.
    val selectedYear = mutableStateOf<String?>(null)
    val selectedCountry = mutableStateOf<String?>(null)
    val selectedQuality = mutableStateOf<String?>(null)
    /** A minimum IMDb rating such as "7+"; choosing one sorts the items by rating. */
    val selectedRating = mutableStateOf<String?>(null)
    /**
     * Each show flag is set by updateFilterOptionsFromItems to whether its option list is
     * non-empty.
     */
    val showYearDropdown = mutableStateOf(false)
    val showCountryDropdown = mutableStateOf(false)
    val showQualityDropdown = mutableStateOf(false)
    val showRatingDropdown = mutableStateOf(false)
    /**
     * Option lists are replaced by extractFilters and are plain fields, so changing them alone
     * triggers no recomposition.
     */
    var yearList: List<String> = emptyList()
        private set
    var countryList: List<String> = emptyList()
        private set
    var qualityList: List<String> = emptyList()
        private set
    var filterRatingList: List<String> = emptyList()
        private set
    /** The dropdown whose menu is open, "" for none. */
    var activeDropdown by mutableStateOf("")
        private set
    private val focusedDropdown = mutableStateOf("")
    /**
     * Tracks which dropdown holds focus, separate from activeDropdown, which tracks the open menu.
     */
    val focusedDropdownType: String get() = focusedDropdown.value
    val isDropdownFocused = mutableStateOf(false)

    private fun matchesDropdownFilters(item: Map<String, Any?>): Boolean {
        // Example: "7+" gives 7.0, so a rating of "6.9" fails and "7.0" passes, while items
        // without a rating count as 0.0 and fail. Year, country and quality compare the item's
        // value as text, so a numeric year 2020 matches "2020".
        val minRating = selectedRating.value?.removeSuffix("+")?.toDoubleOrNull()
        return (selectedYear.value == null || item["releaseYear"]?.toString() == selectedYear.value) &&
            (selectedCountry.value == null || item["country"]?.toString() == selectedCountry.value) &&
            (selectedQuality.value == null || item["quality"]?.toString() == selectedQuality.value) &&
            (minRating == null || ((item["imdbRating"] as? String)?.toDoubleOrNull() ?: 0.0) >= minRating)
    }

    /** The items that pass every filter, sorted as the grid shows them. */
    fun filterItems(items: List<Map<String, Any?>>): List<Map<String, Any?>> =
        sortItems(items.filter { passesFilters(it) })

    /**
     * Only String values that are non-empty after trimming are collected, with duplicates dropped.
     * Years are listed in descending text order, and countries and qualities alphabetically.
     * Ratings become whole-number thresholds, e.g. "7.8" and "7.1" both give "7+", listed highest
     * first.
     */
    fun extractFilters(items: List<Map<String, Any?>>) {
        fun values(key: String) = items.mapNotNull { (it[key] as? String)?.trim()?.takeIf(String::isNotEmpty) }.distinct()
        yearList = values("releaseYear").sortedDescending()
        countryList = values("country").sorted()
        qualityList = values("quality").sorted()
        filterRatingList = values("imdbRating").mapNotNull { it.toDoubleOrNull()?.toInt() }.distinct().sortedDescending().map { "$it+" }
    }

    fun updateFilterOptionsFromItems(items: List<Map<String, Any?>>) {
        extractFilters(items)
        showYearDropdown.value = yearList.isNotEmpty()
        showCountryDropdown.value = countryList.isNotEmpty()
        showQualityDropdown.value = qualityList.isNotEmpty()
        showRatingDropdown.value = filterRatingList.isNotEmpty()
    }

    fun setIsDropdownFocused(focused: Boolean) {
        isDropdownFocused.value = focused
    }

    fun setFocusedDropdownType(type: String) {
        focusedDropdown.value = type
    }

    /** Opens the named dropdown's menu, or closes it when it is the open one. */
    fun toggleDropdown(type: String) {
        // Example: with "year" open, toggling "year" closes it and toggling "country" switches to
        // country.
        activeDropdown = if (activeDropdown == type) "" else type
    }

    /**
     * Setting a value closes whichever menu is open and refilters at once.
     */
    private fun selectFilter(state: androidx.compose.runtime.MutableState<String?>, value: String) {
        state.value = value
        activeDropdown = ""
        filterItems()
    }

    fun selectYear(year: String) = selectFilter(selectedYear, year)
    fun selectCountry(country: String) = selectFilter(selectedCountry, country)
    fun selectQuality(quality: String) = selectFilter(selectedQuality, quality)
    fun selectRating(rating: String) {
        // Choosing a rating threshold also switches the sort to rating, highest first, before
        // filtering.
        selectedRatingFilter.value = "Descending"
        selectFilter(selectedRating, rating)
    }

    /** Drops every filter of both filter bars and the rating sort. */
    fun clearFilters() {
        // With every filter cleared, filterItems restores the full list, sorted by name since the
        // rating sort is back to "None".
        selectedYear.value = null
        selectedCountry.value = null
        selectedQuality.value = null
        selectedRating.value = null
        selectedGenreFilter.value = "All"
        selectedYearRange.value = null
        selectedRatingFilter.value = "None"
        activeDropdown = ""
        filterItems()
    }

    fun buildGenreList(items: List<Map<String, Any?>>): List<String> {
        Log.d("filter genres", "items: $items")

        // Example: "Action, Comedy" and ["Drama", "action"] give All, Action, Comedy, Drama,
        // action, because the set keeps case while filtering ignores it. Items with no genre add
        // nothing.
        val allGenres = mutableSetOf<String>()

        for (item in items) {
            val genreValue = item["genre"]

            val genreList: List<String>? = when (genreValue) {
                is String -> {
                    // Comma-separated values are split below
                    listOf(genreValue)
                }
                is List<*> -> {
                    // Safe cast: filter elements that are Strings
                    genreValue.filterIsInstance<String>()
                }
                else -> null
            }

            genreList?.forEach { genre ->
                // If the string contains commas, split and add separately
                genre.split(",")
                    .map { it.trim() } // remove spaces
                    .filter { it.isNotEmpty() }
                    .forEach { allGenres.add(it) }
            }
        }

        Log.d("filter genres", "allGenres: $allGenres")
        return listOf("All") + allGenres.sorted()
    }


    /**
     * Years outside 1901 to 2100, or not parsable from a String releaseYear, are ignored; the
     * result is unique and newest first.
     */
    fun buildYearList(items: List<Map<String, Any?>>): List<Int> {
        val allYears = mutableSetOf<Int>()
        for (item in items) {
            val yearStr = item["releaseYear"] as? String
            val year = yearStr?.toIntOrNull()
            if (year != null && year > 1900 && year <= 2100) {
                allYears.add(year)
            }
        }
        return allYears.sorted().reversed()
    }


    /**
     * Get grid cross axis count based on size
     */
    fun getCrossAxisCount(): Int {
        // Columns per row: 5 for SMALL, 4 for MEDIUM, 3 for LARGE.
        return when (currentGridSize.value) {
            GridSize.SMALL -> 5
            GridSize.MEDIUM -> 4
            GridSize.LARGE -> 3
        }
    }

    /**
     * A fixed list, not built from any items, with "All" first.
     */
    fun buildGenreDropdownItems(): List<String> {
        val baseGenres = listOf("Action", "Comedy", "Drama")
        return listOf("All") + baseGenres
    }

    fun filterByGenre() {

    }

    fun sortItemsByRating() {

    }

    /**
     * Reset all ViewModel state to initial values.
     */
    fun reset() {
        
        // Clears state for a fresh initialize. With currentCategories empty the next call fetches,
        // and with the id lists empty initFromPrefs stores new ids. selectedSpecialService,
        // progress and the dropdown filter fields are not set here.
        Log.d("CategoriesViewModel", "Resetting CategoriesViewModel to initial state")

        // Reset content IDs
        moviesIds.value = emptyList()
        seriesIds.value = emptyList()
        channelsIds.value = emptyList()

        // Reset UI state
        isLoading.value = true
        isFetchingItems.value = false
        loadingCategories.value = emptySet()
        errorMessage.value = null
        isSubcategoryLevel.value = false

        // Reset navigation state
        selectedParentId.value = null
        selectedSubcategoryId.value = null
        selectedParentIndex.value = null
        selectedContentType.value = "movies"

        // Reset grid view state
        currentGridSize.value = GridSize.SMALL
        isDrawerVisible.value = false

        // Reset layout state
        useCarouselLayout.value = false
        carouselStep.value = 1
        selectedParentCategoryForCarousel.value = null
        specialSelectedType.value = null

        // Reset data storage
        currentCategories.value = emptyList()
        _parentCategoriesBackup = emptyList()
        _parentSelectedIndexBackup = 0
        subcategoriesMap.clear()
        itemsMap.clear()
        originalItemsMap.clear()

        // Reset filter state
        isFilterDropdownVisible.value = false
        selectedGenreFilter.value = "All"
        selectedRatingFilter.value = "None"
        selectedYearRange.value = null
        availableYears.value = emptyList()

        // Reset genre-related state
        selectedGenre.value = "All"
        currentGenres.value = emptyList()
        itemsByGenre.value = emptyMap()
        originalItemsByGenre.clear()

        // Reset provider state
        providerName.value = ""
        isProviderMode.value = false
        movieGenres.value = emptyList()
        seriesGenres.value = emptyList()

        // Reset special services
        specialServices.value = emptyList()

        // Reset Spacetoon
        featuredSpacetoon.value = emptyList()
        isFetchingSpacetoon.value = false

        // Reset genre level
        isGenreLevel.value = false

        // Reset focus action
        _focusAction.value = null

        Log.d("CategoriesViewModel", "CategoriesViewModel reset complete")
    }
}

/** Each JSONObject of [array] as a map (nested objects and arrays become maps and lists). */
fun toMapList(array: JSONArray): List<Map<String, Any?>> =
    (0 until array.length()).mapNotNull { i -> array.optJSONObject(i)?.toKotlin() as? Map<String, Any?> }

/**
 * Loads a parent's subcategories (the categories among [remoteIds] holding items the account may
 * see) into vm.subcategoriesMap; none, or a failed call, stores an empty list. Special services
 * and Kids name their categories directly, so both kinds go the same way.
 */
suspend fun fetchSubcategoriesData(
    isSpecialService: Boolean,
    vm: CategoriesViewModel,
    bouquetIds: List<Int>,
    type: String,
    remoteIds: List<String>,
    parentId: Int
) {
    // The returned list is stored as it is, so an empty result also makes fetchSubcategories
    // return early for this parent later.
    val subcategories = vm.apiService.getSubcategories(type, remoteIds, bouquetIds)
    vm.subcategoriesMap[parentId] = subcategories
    if (subcategories.isEmpty()) vm.errorMessage.value = "No subcategories found."
}

/** Loads a subcategory's items into originalItemsMap and, filtered, itemsMap. */
suspend fun fetchItemsData(categoryId: Int, vm: CategoriesViewModel, type: String, parentId: Int?) {
    // Kids and special services name the content type by their parent's id.
    val itemType = if (type == "special_service" || type == "kids") {
        when (parentId) {
            -100 -> "movies"
            -101 -> "series"
            -102 -> "channels"
            else -> type
        }
    } else type
    try {
        // The bouquet ids follow the mapped type, so kids and special-service items use the
        // movies, series or channels ids. Both maps get the raw list first, and filterItems then
        // replaces itemsMap only when this category is the selected subcategory, or -1 with none
        // selected.
        val items = vm.apiService.getCategoryItems(itemType, categoryId, vm.getTypeToIds()[itemType] ?: emptyList())
        vm.originalItemsMap[categoryId] = items
        vm.itemsMap[categoryId] = items
        vm.filterItems()
    } finally {
        // Runs on success and failure, so the category can be fetched again; subtracting returns a
        // new set, which Compose notices.
        vm.loadingCategories.value = vm.loadingCategories.value - categoryId
    }
}

/** The "Last Viewed" (-999) grid's items. */
fun showLastViewedMovies(vm: CategoriesViewModel, movies: List<Map<String, Any?>>) {
    // Movies and series share the -999 entry, so the latest load replaces the other.
    vm.itemsMap[-999] = movies
}

fun showLastViewedSeries(vm: CategoriesViewModel, series: List<Map<String, Any?>>) {
    vm.itemsMap[-999] = series
}
