/*
 * Builds the settings page. Each setting is read once from its preferences into Compose state, and
 * all of them go to SettingsScreenContent, which draws the card. The card opens three dialogs by
 * setting shared flags. The server list loads once on entry. Turning on mature content through the
 * PIN dialog and choosing a server both reset the activity-scoped Home and Categories view models
 * so Home loads again; the PIN path also clears the back stack and goes to home. Closing a dialog
 * sets its flag to false, which removes it from composition and discards the inputs it remembered.
 */
package com.tv24.premium

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController

/**
 * One colour is shared by the settings card and all three dialogs.
 */
private val DialogBackground = Color(0xFF1E1E2E)

/**
 * The settings page: the top bar on "settings" and the card that SettingsScreenContent fills, with
 * the PIN, change-PIN and server dialogs it opens. Back calls [onBack].
 */
@Composable
fun SettingsScreen(navController: NavHostController, onBack: () -> Unit) {
    val context = LocalContext.current
    val isTV = remember { context.isTvDevice() }
    val prefs = remember { context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE) }
    val apiService = remember { ApiService(context) }
    val coroutineScope = rememberCoroutineScope()
    // Activity-scoped, as on Home, so that resetting them here makes Home load again.
    val homeViewModel: HomeViewModel = viewModel(viewModelStoreOwner = context as ComponentActivity)
    // The cast on the line above needs LocalContext to be the ComponentActivity itself; a wrapped
    // context would throw ClassCastException. After that cast, context counts as a
    // ComponentActivity, so it can be passed as the owner here.
    val categoriesViewModel: CategoriesViewModel =
        viewModel(viewModelStoreOwner = context, factory = CategoriesViewModelFactory(apiService, context))

    // This only wraps the value. Together with remember, each preference is read once when the
    // screen enters composition, so a change made elsewhere while the screen is shown is not
    // picked up.
    fun <T> state(initial: () -> T) = mutableStateOf(initial())
    val defaultPlayer = remember { state { PlayerPreferences.getDefaultPlayerType(context) } }
    val moviesSeriesPlayer = remember { state { PlayerPreferences.getPlayerTypeForMoviesSeries(context) } }
    val channelsPlayer = remember { state { PlayerPreferences.getPlayerTypeForChannels(context) } }
    val gridSize = remember { state { DisplayModePreferences.getGridSize(context) } }
    val multiScreenMode = remember { state { MultiScreenPreferences.getMultiScreenMode(context) } }
    val multiScreenCount = remember { state { MultiScreenPreferences.getMultiScreenCount(context) } }
    // The preference stores "hidden", not "shown", and an absent key counts as hidden. Turning
    // mature content on means writing false here.
    val hideMatureContent = remember { state { prefs.getBoolean("hide_mature_content", true) } }
    // In "set" mode the PIN dialog saves the entered PIN when it is confirmed. In any other mode
    // confirming only unhides the content.
    val pinDialogMode = remember { mutableStateOf("set") }
    val showPinDialog = remember { mutableStateOf(false) }
    val showUrlDialog = remember { mutableStateOf(false) }
    val isLoadingUrls = remember { mutableStateOf(false) }
    val serverUrls = remember { mutableStateOf<List<Map<String, Any>>>(emptyList()) }
    // Starts at 1 until the load below reports a saved id.
    val selectedUrlId = remember { mutableStateOf(1) }
    val showChangePinDialog = remember { mutableStateOf(false) }

    // The server list and the server chosen last time, ready for the server dialog.
    LaunchedEffect(Unit) {
        // A local state lets loadUrls report the saved id. It is copied into selectedUrlId only
        // when it is not null.
        val savedUrlId = mutableStateOf<Int?>(null)
        loadUrls(apiService, context, isLoadingUrls, serverUrls, savedUrlId)
        savedUrlId.value?.let { selectedUrlId.value = it }
    }

    // While the screen is shown this takes over the system back action and leaves all of it to
    // onBack.
    BackHandler(onBack = onBack)

    // SettingsScreenContent gives back a ColumnScope lambda, which is run inside the Card below.
    // It receives the state holders themselves, so the card's rows can write them.
    val content = SettingsScreenContent(
        isTV, defaultPlayer, context, moviesSeriesPlayer, channelsPlayer, gridSize, prefs, homeViewModel,
        categoriesViewModel, navController, coroutineScope, apiService, multiScreenMode, multiScreenCount,
        hideMatureContent, pinDialogMode, showPinDialog, showUrlDialog, isLoadingUrls, serverUrls, selectedUrlId,
        showChangePinDialog
    )
    Column(Modifier.fillMaxSize().background(BackgroundDark)) {
        TopNavigationBar(navController = navController, currentPage = "settings", isTV = isTV)
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(if (isTV) 24.dp else 16.dp)
        ) {
            Card(
                modifier = Modifier.widthIn(max = 900.dp).fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = DialogBackground)
            ) {
                content(this)
            }
        }
    }

    // The PIN dialog's inputs are remembered inside the dialog, so each opening starts with empty
    // fields on the first step. The existing comment below explains the confirm path. Its steps
    // run in order: preferences are written and the view models reset before navigating.
    // popUpTo(0) with inclusive empties the whole back stack, so back from Home does not return
    // here.
    if (showPinDialog.value) {
        val close = { showPinDialog.value = false }
        SettingsDialog(close) { focusRequester ->
            adaptivePinDialogContent(
                isTV = isTV,
                mode = pinDialogMode.value,
                focusRequester = focusRequester,
                isConfirmStep = remember { mutableStateOf(false) },
                pin = remember { mutableStateOf("") },
                confirmPin = remember { mutableStateOf("") },
                errorMessage = remember { mutableStateOf("") },
                onDismiss = close,
                onPinConfirmed = { pin ->
                    // As the hide path does, in reverse: saved, then Home loads again with the
                    // mature bouquets.
                    if (pinDialogMode.value == "set") prefs.edit().putString("mature_content_pin", pin).apply()
                    prefs.edit().putBoolean("hide_mature_content", false).apply()
                    hideMatureContent.value = false
                    close()
                    homeViewModel.reset(context)
                    categoriesViewModel.reset()
                    navController.navigate("home") { popUpTo(0) { inclusive = true } }
                },
                prefs = prefs
            )(this)
        }
    }

    // A successful change only closes the dialog. Checking and storing the PIN are left to
    // ChangePinDialogContent, which gets prefs and starts at step 1 each time it opens.
    if (showChangePinDialog.value) {
        val close = { showChangePinDialog.value = false }
        SettingsDialog(close) { focusRequester ->
            ChangePinDialogContent(
                isTV = isTV,
                focusRequester = focusRequester,
                stepState = remember { mutableStateOf(1) },
                oldPinState = remember { mutableStateOf("") },
                newPinState = remember { mutableStateOf("") },
                confirmNewPinState = remember { mutableStateOf("") },
                errorMessageState = remember { mutableStateOf("") },
                onDismiss = close,
                prefs = prefs,
                onPinChanged = close,
                adminKey = prefs.getString("admin_key", "") ?: ""
            )
        }
    }

    // The dialog reads the loading flag and the list as they stand at each recomposition, so it
    // updates when the load started on entry finishes.
    if (showUrlDialog.value) {
        val close = { showUrlDialog.value = false }
        SettingsDialog(close) {
            UrlSelectionColumnContent(
                isTV = isTV,
                isLoading = isLoadingUrls.value,
                urls = serverUrls.value,
                selectedUrlId = selectedUrlId.value,
                onUrlSelected = { id -> selectServer(context, id, serverUrls, selectedUrlId, homeViewModel, categoriesViewModel, close) },
                onDismiss = close
            )
        }
    }
}

/** Saves the chosen server: ApiService's next calls go to its api_url. */
private fun selectServer(
    context: Context,
    id: Int,
    serverUrls: MutableState<List<Map<String, Any>>>,
    selectedUrlId: MutableState<Int>,
    homeViewModel: HomeViewModel,
    categoriesViewModel: CategoriesViewModel,
    close: () -> Unit
) {
    // The lookup compares each map's "id" to the Int with equals, so an entry matches only when
    // its id is held as an Int. If nothing matches, or api_url is not a String, the function
    // returns before saving anything and the dialog stays open.
    val apiUrl = serverUrls.value.firstOrNull { it["id"] == id }?.get("api_url") as? String ?: return
    // The new URL is stored before the view models are reset below. The id goes into AppPrefs
    // under selected_url_id.
    StorageManager.setApiUrl(context, apiUrl)
    context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit().putInt("selected_url_id", id).apply()
    selectedUrlId.value = id
    // What Home holds came from the old server.
    homeViewModel.reset(context)
    categoriesViewModel.reset()
    // The dialog closes only after the id, the URL and the resets are done.
    close()
}

@Composable
private fun SettingsDialog(onDismiss: () -> Unit, content: @Composable ColumnScope.(FocusRequester) -> Unit) {
    // Each open dialog gets its own FocusRequester, kept while it is shown and handed to the
    // content, which decides what to attach it to.
    val focusRequester = remember { FocusRequester() }
    Dialog(onDismissRequest = onDismiss) {
        Card(
            modifier = Modifier.widthIn(max = 420.dp),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = DialogBackground)
        ) {
            // The content lambda extends ColumnScope, and calling it inside the Card places it in
            // the Card's column.
            content(focusRequester)
        }
    }
}
