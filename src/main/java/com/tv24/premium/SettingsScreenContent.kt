/*
 * Renders the inner content of the settings card: a centred icon, title and subtitle, then two
 * equal-width columns, one with player choices and one with display and account options. The class
 * keeps no state of its own; every value it shows comes from a MutableState passed in by the
 * caller. Each control reads that state to draw itself. On change, its callback writes the new
 * value back into the state and saves it through a preferences helper or SharedPreferences, so the
 * screen and the stored settings stay in step. Two controls do more than save a value: the
 * mature-content toggle drives a PIN dialog or resets the app to home, and the server URL button
 * loads a list in a coroutine on the given scope.
 */
package com.tv24.premium

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every constructor argument is supplied by the caller, and the MutableState fields are shared
 * with it. Dialogs such as the PIN, URL and change-PIN dialogs are controlled only through the
 * show flags this class sets to true. The caller must keep these state objects alive across
 * recompositions for the selections to persist on screen.
 */
internal class SettingsScreenContent(
        private val isTV: Boolean,
        private val defaultPlayerState: MutableState<PlayerType>,
        private val context: Context,
        private val moviesSeriesPlayerState: MutableState<PlayerType>,
        private val channelsPlayerState: MutableState<PlayerType>,
        private val gridSizeState: MutableState<GridSize>,
        private val prefs: SharedPreferences,
        private val homeViewModel: HomeViewModel,
        private val categoriesViewModel: CategoriesViewModel,
        private val navController: NavController,
        private val coroutineScope: CoroutineScope,
        private val apiService: ApiService,
        private val multiScreenModeState: MutableState<Boolean>,
        private val multiScreenCountState: MutableState<Int>,
        private val hideMatureContentState: MutableState<Boolean>,
        private val pinDialogModeState: MutableState<String>,
        private val showPinDialogState: MutableState<Boolean>,
        private val showUrlDialogState: MutableState<Boolean>,
        private val isLoadingUrlsState: MutableState<Boolean>,
        private val serverUrlsState: MutableState<List<Map<String, Any>>>,
        private val selectedUrlIdState: MutableState<Int>,
        private val showChangePinDialogState: MutableState<Boolean>
) {
    // Content of the settings card; called with the card's ColumnScope.
    @Composable
    operator fun invoke(
            cardScope: ColumnScope
    ) {
        // Outer column that stacks the header above the two option columns; the padding is 20dp on
        // TV and 16dp elsewhere, matching the TV/non-TV sizing used throughout.
        androidx.compose.foundation.layout.Column(
                modifier =
                        androidx.compose.ui.Modifier.padding(
                                if (isTV) 20.dp else 16.dp
                        ),
                verticalArrangement =
                        androidx.compose.foundation.layout.Arrangement.Top,
                horizontalAlignment =
                        androidx.compose.ui.Alignment.CenterHorizontally
        ) {
            // Rounded badge behind the settings icon: 50dp on TV and 45dp otherwise, clipped to
            // 10dp corners before the background is drawn, so the translucent accent fill (20%
            // alpha) follows the rounded shape.
            androidx.compose.foundation.layout.Box(
                    modifier =
                            androidx.compose.ui.Modifier.size(
                                            if (isTV)
                                                    50.dp
                                            else
                                                    45.dp
                                    )
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(
                                            AccentRed.copy(alpha = 0.2f)
                                    ),
                    contentAlignment =
                            androidx.compose.ui.Alignment.Center
            ) {
                // The icon is drawn at 26dp or 24dp, inside a 50dp or 45dp box, and centred by the
                // box's contentAlignment, so a margin of about 12dp or 10.5dp is left on each
                // side.
                androidx.compose.material3.Icon(
                        imageVector =
                                androidx.compose.material.icons
                                        .Icons
                                        .Default
                                        .Settings,
                        contentDescription =
                                "Settings",
                        modifier =
                                androidx.compose.ui.Modifier.size(
                                        if (isTV) 26.dp else 24.dp
                                ),
                        tint =
                                AccentRed
                )
            }

            // Gap between the icon badge and the title; 12dp on TV, 10dp otherwise.
            androidx.compose.foundation.layout.Spacer(
                    modifier =
                            androidx.compose.ui.Modifier.height(
                                    if (isTV)
                                            12.dp
                                    else
                                            10.dp
                            )
            )

            // Card title, bold and slightly larger on TV (20sp versus 18sp).
            androidx.compose.material3.Text(
                    text = "Settings",
                    color = TextWhite,
                    fontSize =
                            if (isTV)
                                    20.sp
                            else
                                    18.sp,
                    fontWeight =
                            androidx.compose.ui.text.font
                                    .FontWeight
                                    .Bold
            )

            // Fixed 4dp gap between the title and subtitle, the same on every device.
            androidx.compose.foundation.layout.Spacer(
                    modifier =
                            androidx.compose.ui.Modifier.height(
                                    4.dp
                            )
            )

            // Subtitle is centred so it lines up under the centred title and icon when it wraps
            // onto more than one line.
            androidx.compose.material3.Text(
                    text =
                            "Configure your player preferences and display settings",
                    color =
                            TextGray,
                    fontSize =
                            if (isTV)
                                    11.sp
                            else
                                    10.sp,
                    textAlign =
                            androidx.compose.ui.text.style.TextAlign
                                    .Center
            )

            // Larger gap before the two option columns so the header block stands apart from them.
            androidx.compose.foundation.layout.Spacer(
                    modifier =
                            androidx.compose.ui.Modifier.height(
                                    if (isTV)
                                            20.dp
                                    else
                                            16.dp
                            )
            )

            // Two-column layout; both children take weight 1f, so each gets half of the width left
            // after the 20dp or 16dp gap between them.
            androidx.compose.foundation.layout.Row(
                    modifier =
                            androidx.compose.ui.Modifier.fillMaxWidth(),
                    horizontalArrangement =
                            androidx.compose.foundation.layout.Arrangement
                                    .spacedBy(
                                            if (isTV)
                                                    20.dp
                                            else 16.dp
                                    ),
                    verticalAlignment =
                            androidx.compose.ui.Alignment.Top
            ) {

                // Left column: the three player pickers. Each one maps between a PlayerType state
                // and the strings "VLC" and "ExoPlayer".
                androidx.compose.foundation.layout.Column(
                        modifier =
                                androidx.compose.ui.Modifier.weight(
                                        1f
                                ),
                        verticalArrangement =
                                androidx.compose.foundation.layout.Arrangement.Top,
                        horizontalAlignment =
                                androidx.compose.ui.Alignment.Start
                ) {

                    // Section heading for the player pickers, drawn from the ic_play drawable.
                    com.tv24.premium.SectionHeader(
                            iconResId =
                                    R.drawable
                                            .ic_play,
                            title =
                                    "Player Preferences",
                            isTV =
                                    isTV
                    )

                    // Gap between the section heading and the first picker.
                    androidx.compose.foundation.layout.Spacer(
                            modifier =
                                    androidx.compose.ui.Modifier.height(
                                            if (isTV)
                                                    12.dp
                                            else
                                                    10.dp
                                    )
                    )

                    // Option labels shown by the picker; the strings must match exactly the ones
                    // tested in defaultPlayerSelected and in the callback below, or no option will
                    // appear selected.
                    val defaultPlayerOptions =
                            listOf(
                                    "VLC",
                                    "ExoPlayer"
                            )
                    // Turns the stored PlayerType into the label to highlight. Only VLC_PLAYER
                    // maps to "VLC"; every other PlayerType value, including any added later,
                    // shows as "ExoPlayer".
                    val defaultPlayerSelected =
                            when (defaultPlayerState.value) {
                                // VLC_PLAYER is the only case tested by name; all other values
                                // fall through to the else branch.
                                com.tv24.premium.PlayerType
                                        .VLC_PLAYER -> "VLC"
                                else -> "ExoPlayer"
                            }

                    // On selection, "VLC" becomes VLC_PLAYER and any other label becomes
                    // EXO_PLAYER. The choice is saved with setDefaultPlayerType first, and the
                    // state is updated second, which recomposes this picker with the new
                    // highlight. For example, picking "ExoPlayer" saves EXO_PLAYER and
                    // defaultPlayerSelected then evaluates to "ExoPlayer".
                    com.tv24.premium.SettingItem(
                            title =
                                    "Default Player",
                            options =
                                    defaultPlayerOptions,
                            selected =
                                    defaultPlayerSelected,
                            onSelectedChange = {
                                    option
                                    ->
                                val playerType =
                                        when (
                                                option
                                        ) {
                                            "VLC" ->
                                                    com.tv24.premium.PlayerType
                                                            .VLC_PLAYER
                                            else ->
                                                    com.tv24.premium.PlayerType
                                                            .EXO_PLAYER
                                        }
                                com.tv24.premium
                                        .PlayerPreferences
                                        .setDefaultPlayerType(
                                                context,
                                                playerType
                                        )
                                defaultPlayerState
                                        .value =
                                        playerType
                            },
                            isTV =
                                    isTV
                    )

                    // Smaller 10dp or 8dp gap between pickers within the same section.
                    androidx.compose.foundation.layout.Spacer(
                            modifier =
                                    androidx.compose.ui.Modifier.height(
                                            if (isTV)
                                                    10.dp
                                            else
                                                    8.dp
                                    )
                    )

                    // Same two labels as the default picker; they must stay in step with the
                    // strings matched in moviesSeriesSelected and the callback.
                    val moviesSeriesOptions =
                            listOf("VLC", "ExoPlayer")
                    // Only VLC_PLAYER shows as "VLC"; every other stored value shows as
                    // "ExoPlayer".
                    val moviesSeriesSelected =
                            when (moviesSeriesPlayerState.value) {
                                // VLC_PLAYER is the only case named; all other values go to else.
                                com.tv24.premium.PlayerType
                                        .VLC_PLAYER -> "VLC"
                                else -> "ExoPlayer"
                            }

                    // Same mapping as the default picker, but it saves through
                    // setPlayerTypeForMoviesSeries and updates only moviesSeriesPlayerState, so
                    // this choice is kept apart from the default and the live-channel settings.
                    com.tv24.premium.SettingItem(
                            title =
                                    "Movies & Series Player",
                            options =
                                    moviesSeriesOptions,
                            selected =
                                    moviesSeriesSelected,
                            onSelectedChange = {
                                    option
                                    ->
                                val playerType =
                                        when (
                                                option
                                        ) {
                                            "VLC" ->
                                                    com.tv24.premium.PlayerType
                                                            .VLC_PLAYER
                                            else ->
                                                    com.tv24.premium.PlayerType
                                                            .EXO_PLAYER
                                        }
                                com.tv24.premium
                                        .PlayerPreferences
                                        .setPlayerTypeForMoviesSeries(
                                                context,
                                                playerType
                                        )
                                moviesSeriesPlayerState
                                        .value =
                                        playerType
                            },
                            isTV =
                                    isTV
                    )

                    // Gap before the live-channels picker.
                    androidx.compose.foundation.layout.Spacer(
                            modifier =
                                    androidx.compose.ui.Modifier.height(
                                            if (isTV)
                                                    10.dp
                                            else
                                                    8.dp
                                    )
                    )

                    // Labels for the live-channels picker; they must match the strings used in
                    // channelsSelected and the callback.
                    val channelsOptions =
                            listOf("VLC", "ExoPlayer")
                    // Any stored value other than VLC_PLAYER is displayed as "ExoPlayer".
                    val channelsSelected =
                            when (channelsPlayerState.value) {
                                // VLC_PLAYER is the only case named here.
                                com.tv24.premium.PlayerType
                                        .VLC_PLAYER -> "VLC"
                                else -> "ExoPlayer"
                            }

                    // Saves the chosen player through setPlayerTypeForChannels, then updates
                    // channelsPlayerState. Any label other than "VLC" is stored as EXO_PLAYER.
                    com.tv24.premium.SettingItem(
                            title =
                                    "Live Channels Player",
                            options =
                                    channelsOptions,
                            selected =
                                    channelsSelected,
                            onSelectedChange = {
                                    option
                                    ->
                                val playerType =
                                        when (
                                                option
                                        ) {
                                            "VLC" ->
                                                    com.tv24.premium.PlayerType
                                                            .VLC_PLAYER
                                            else ->
                                                    com.tv24.premium.PlayerType
                                                            .EXO_PLAYER
                                        }
                                com.tv24.premium
                                        .PlayerPreferences
                                        .setPlayerTypeForChannels(
                                                context,
                                                playerType
                                        )
                                channelsPlayerState
                                        .value =
                                        playerType
                            },
                            isTV =
                                    isTV
                    )
                }

                // Right column: grid size, multi-screen, the mature-content toggle, the server URL
                // picker and the change-PIN button, in that order from top to bottom.
                androidx.compose.foundation.layout.Column(
                        modifier =
                                androidx.compose.ui.Modifier.weight(
                                        1f
                                ),
                        verticalArrangement =
                                androidx.compose.foundation.layout.Arrangement.Top,
                        horizontalAlignment =
                                androidx.compose.ui.Alignment.Start
                ) {

                    // Section heading for display options, using the ic_aspect drawable.
                    com.tv24.premium.SectionHeader(
                            iconResId =
                                    R.drawable
                                            .ic_aspect,
                            title =
                                    "Display Preferences",
                            isTV =
                                    isTV
                    )

                    // Gap between the display heading and the grid-size picker.
                    androidx.compose.foundation.layout.Spacer(
                            modifier =
                                    androidx.compose.ui.Modifier.height(
                                            if (isTV)
                                                    12.dp
                                            else
                                                    10.dp
                                    )
                    )

                    // Three labels that must match the strings in gridSizeSelected and in the
                    // callback's when branches.
                    val gridSizeOptions =
                            listOf(
                                    "Small",
                                    "Medium",
                                    "Large"
                            )
                    // This when is used as a value and has no else branch, so it must name every
                    // GridSize value. A new GridSize value would need its own branch here for the
                    // code to compile.
                    val gridSizeSelected =
                            when (gridSizeState.value) {
                                // SMALL is shown as "Small".
                                com.tv24.premium.GridSize
                                        .SMALL ->
                                        "Small"
                                // MEDIUM is shown as "Medium".
                                com.tv24.premium.GridSize
                                        .MEDIUM ->
                                        "Medium"
                                // LARGE is shown as "Large".
                                com.tv24.premium.GridSize
                                        .LARGE -> "Large"
                            }

                    // "Small" maps to SMALL and "Medium" to MEDIUM; any other string, not just
                    // "Large", maps to LARGE. The size is saved with
                    // DisplayModePreferences.setGridSize before the state changes. For example,
                    // choosing "Medium" saves MEDIUM and the picker then highlights "Medium".
                    com.tv24.premium.SettingItem(
                            title =
                                    "Grid Size",
                            options =
                                    gridSizeOptions,
                            selected =
                                    gridSizeSelected,
                            onSelectedChange = {
                                    option
                                    ->
                                val size =
                                        when (
                                                option
                                        ) {
                                            "Small" ->
                                                    com.tv24.premium.GridSize
                                                            .SMALL
                                            "Medium" ->
                                                    com.tv24.premium.GridSize
                                                            .MEDIUM
                                            else ->
                                                    com.tv24.premium.GridSize
                                                            .LARGE
                                        }
                                com.tv24.premium.DisplayModePreferences
                                        .setGridSize(
                                                context,
                                                size
                                        )
                                gridSizeState
                                        .value =
                                        size
                            },
                            isTV =
                                    isTV
                    )

                    // Gap before the multi-screen settings.
                    androidx.compose.foundation.layout.Spacer(
                            modifier =
                                    androidx.compose.ui.Modifier.height(
                                            if (isTV)
                                                    10.dp
                                            else
                                                    8.dp
                                    )
                    )

                    // Two separate callbacks handle the on/off switch and the screen count. Each
                    // sets its state first and then saves it through MultiScreenPreferences, so
                    // the control redraws from the state even before the saved value is read back
                    // anywhere. Neither callback checks or clamps the count it receives.
                    com.tv24.premium.MultiScreenSettingsItem(
                            enabled =
                                    multiScreenModeState.value,
                            count =
                                    multiScreenCountState.value,
                            onEnabledChange = {
                                    enabled
                                    ->
                                multiScreenModeState.value =
                                        enabled
                                com.tv24.premium.MultiScreenPreferences
                                        .setMultiScreenMode(
                                                context,
                                                enabled
                                        )
                            },
                            onCountChange = {
                                    count
                                    ->
                                multiScreenCountState.value =
                                        count
                                com.tv24.premium.MultiScreenPreferences
                                        .setMultiScreenCount(
                                                context,
                                                count
                                        )
                            },
                            isTV =
                                    isTV
                    )

                    // Gap before the mature-content toggle.
                    androidx.compose.foundation.layout.Spacer(
                            modifier =
                                    androidx.compose.ui.Modifier.height(
                                            if (isTV)
                                                    10.dp
                                            else
                                                    8.dp
                                    )
                    )

                    // The toggle shows "enabled" as the inverse of hideMatureContentState, so hide
                    // = true draws as off. The callback reads the saved PIN under
                    // "mature_content_pin" each time it is called, rather than caching it, so a
                    // PIN set or cleared elsewhere is picked up on the next toggle.
                    com.tv24.premium.MatureContentToggleItem(
                            enabled =
                                    !hideMatureContentState.value,
                            onEnabledChange = {
                                    enableMature
                                    ->
                                val existingPin =
                                        prefs.getString(
                                                "mature_content_pin",
                                                null
                                        )
                                if (enableMature
                                ) {
                                    // When no PIN has been saved yet, the user must first create
                                    // one. Otherwise they must enter the existing one. In both
                                    // cases hideMatureContentState is left unchanged here, so
                                    // turning mature content on only opens a dialog.
                                    if (existingPin ==
                                                    null
                                    ) {
                                        // The dialog mode is passed as a plain string; "set" means
                                        // create a new PIN.
                                        pinDialogModeState.value =
                                                "set"
                                        // Shows the PIN dialog; it is set after the mode so that
                                        // both values are in place when the dialog is composed.
                                        showPinDialogState.value =
                                                true
                                    } else {
                                        // "verify" means check the entered PIN against the saved
                                        // one.
                                        pinDialogModeState.value =
                                                "verify"
                                        // Shows the dialog in verify mode.
                                        showPinDialogState.value =
                                                true
                                    }
                                } else {
                                    // Turning mature content off needs no PIN: the state is
                                    // flipped at once, and the toggle redraws as off.
                                    hideMatureContentState.value =
                                            true
                                    // Saves the hide flag with apply(), which writes to disk in
                                    // the background and returns immediately; the in-memory
                                    // SharedPreferences reflects the change right away.
                                    prefs.edit()
                                            .putBoolean(
                                                    "hide_mature_content",
                                                    true
                                            )
                                            .apply()
                                    // Both view models are reset after the flag is saved, so
                                    // content loaded while mature items were visible is thrown
                                    // away and reloaded under the new setting.
                                    homeViewModel
                                            .reset(
                                                    context
                                            )
                                    // Resets the categories view model as well; it takes no
                                    // context argument, unlike the home reset.
                                    categoriesViewModel
                                            .reset()
                                    // Goes to the "home" route after the resets, so the home
                                    // screen is built from the cleared view models.
                                    navController
                                            .navigate(
                                                    "home"
                                            ) {
                                                // popUpTo(0) with inclusive = true removes every
                                                // entry on the back stack before "home" is pushed,
                                                // so Back cannot return to screens loaded before the
                                                // reset.
                                                popUpTo(
                                                    0
                                                ) {
                                                    // Inclusive also pops the destination matched by
                                                    // popUpTo instead of keeping it.
                                                    inclusive =
                                                            true
                                                }
                                            }
                                }
                            },
                            isTV =
                                    isTV
                    )

                    // Gap before the server URL button.
                    androidx.compose.foundation.layout.Spacer(
                            modifier =
                                    androidx.compose.ui.Modifier.height(
                                            if (isTV)
                                                    10.dp
                                            else
                                                    8.dp
                                    )
                    )

                    // The dialog flag is set before the coroutine starts, so the dialog opens at
                    // once and can show the loading state while the list is being fetched.
                    com.tv24.premium.ServerUrlButton(
                            onClick = {
                                showUrlDialogState.value =
                                        true
                                coroutineScope
                                        .launch {
                                            // Marks loading as started inside the coroutine,
                                            // before the network call suspends.
                                            isLoadingUrlsState.value =
                                                    true
                                            // The try/finally makes sure loading is always
                                            // cleared, whether the request succeeds, returns
                                            // success = false, or throws.
                                            try {
                                                // getServerUrls is a suspending call made on
                                                // coroutineScope; each tap starts a new request.
                                                val response =
                                                        apiService
                                                                .getServerUrls()
                                                // When success is false, nothing is updated: the URL
                                                // list and the selected id keep their old values,
                                                // and only the loading flag is cleared.
                                                if (response
                                                                .success
                                                ) {
                                                    // Each entry is a map; the code below reads its
                                                    // "api_url" and "id" keys.
                                                    serverUrlsState.value =
                                                            response
                                                                    .urls
                                                    // The currently saved API URL, used to find which
                                                    // server in the list is active.
                                                    val apiUrl =
                                                            StorageManager
                                                                    .getApiUrl(
                                                                            context
                                                                    )
                                                    // Looks for the first entry whose "api_url" equals
                                                    // the saved URL; it is null when none match,
                                                    // including when the list is empty.
                                                    val matchingUrl =
                                                            serverUrlsState.value
                                                                    .find {
                                                                        // The map value is of type Any, so this comparison
                                                                        // uses equals; only an entry holding an equal String
                                                                        // will match.
                                                                        it["api_url"] ==
                                                                                apiUrl
                                                                    }
                                                    // Picks the id in order: the matching entry's id,
                                                    // else the first entry's id, else 1. Ids are read as
                                                    // Number and truncated with toInt, so 5.0 becomes 5;
                                                    // a non-numeric id is skipped. Example: for urls
                                                    // [{id 3, api_url "a"}, {id 5, api_url "b"}], a
                                                    // saved "b" gives 5, a saved "c" gives 3, and an
                                                    // empty list gives 1.
                                                    selectedUrlIdState.value =
                                                            (matchingUrl?.get("id") as? Number)?.toInt()
                                                                    ?: (serverUrlsState.value
                                                                            .firstOrNull()
                                                                            ?.get("id") as? Number)?.toInt()
                                                                    ?: 1
                                                }
                                            } catch (
                                                    e:
                                                            Exception
                                            ) {
                                                // Failures are logged under the "Settings" tag and
                                                // otherwise ignored; the dialog stays open with
                                                // whatever list it had before.
                                                android.util.Log.e(
                                                        "Settings",
                                                        "Error fetching server URLs",
                                                        e
                                                )
                                            } finally {
                                                // Clears the loading flag on every path out of the
                                                // try block.
                                                isLoadingUrlsState.value =
                                                        false
                                            }
                                        }
                            },
                            isTV =
                                    isTV
                    )

                    // Gap before the change-PIN button.
                    androidx.compose.foundation.layout.Spacer(
                            modifier =
                                    androidx.compose.ui.Modifier.height(
                                            if (isTV)
                                                    10.dp
                                            else
                                                    8.dp
                                    )
                    )

                    // Only sets the flag that shows the change-PIN dialog; it does not read or
                    // check the saved PIN here.
                    com.tv24.premium.ChangePinButton(
                            onClick = {
                                showChangePinDialogState.value =
                                        true
                            },
                            isTV =
                                    isTV
                    )
                }
            }
        }
    }
}
