/*
 * Hosts the full-screen live TV player in Compose. The composable keeps its playback, menu and
 * overlay state in remembered MutableStates and hands those states to top-level helpers (zapping,
 * the overlay timer, engine start-up) and to key handlers, which change them directly. Playback is
 * driven by one LaunchedEffect keyed on the multi-screen flag, the stream URL and a reload
 * counter. That effect builds either a single ExoPlayer or libVLC engine, or one engine per
 * screen. Zapping changes the URL and selected index, which restarts that effect, and fetches the
 * programme guide in a coroutine. A single UIState value picks what is shown (nothing, the bottom
 * overlay, the side menu or the full guide), with a server dialog on top.
 */
package com.tv24.premium

import android.app.Activity
import android.content.Context
import android.os.PowerManager
import android.view.WindowManager
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.navigation.NavHostController
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

// The live player's states are handed to its key handler and effects as MutableStates; these read
// and write them.
fun getUiState(state: MutableState<UIState>): UIState = state.value
fun setUiState(state: MutableState<UIState>, value: UIState) { state.value = value }
fun getMultiScreenMode(state: MutableState<Boolean>): Boolean = state.value
fun setMultiScreenModeState(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun getFocusedScreenIndex(state: MutableState<Int>): Int = state.value
fun setFocusedScreenIndex(state: MutableState<Int>, value: Int) { state.value = value }
fun setActiveAudioIndex(state: MutableState<Int>, value: Int) { state.value = value }
fun getMultiScreenCount(state: MutableState<Int>): Int = state.value
fun setSideMenuVisible(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * Each of these is null in multi-screen mode and until the single-screen playback effect first
 * builds an engine.
 */
fun getExoPlayer(state: MutableState<ExoPlayer?>): ExoPlayer? = state.value
fun getMediaPlayer(state: MutableState<MediaPlayer?>): MediaPlayer? = state.value
fun getLibVLC(state: MutableState<LibVLC?>): LibVLC? = state.value
fun setIsLoading(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun setStreamInfo(state: MutableState<StreamInfo>, value: StreamInfo) { state.value = value }

/** Shows the bottom overlay (hiding it after 5 s) when nothing is shown; otherwise shows nothing. */
fun cycleUiState(uiState: MutableState<UIState>, coroutineScope: CoroutineScope, hideUiJob: MutableState<Job?>) {
    // Any other state, the side menu and full guide included, goes to NONE on the same tap; the
    // pending hide timer keeps running but only acts on BOTTOM_OVERLAY.
    if (uiState.value == UIState.NONE) {
        uiState.value = UIState.BOTTOM_OVERLAY
        restartHideUiTimer(coroutineScope, hideUiJob, uiState)
    } else {
        uiState.value = UIState.NONE
    }
}

/** Hides the bottom overlay 5 s from now, replacing an earlier timer. */
@JvmName("restartLiveHideUiTimer")
fun restartHideUiTimer(coroutineScope: CoroutineScope, hideUiJob: MutableState<Job?>, uiState: MutableState<UIState>) {
    // Cancelling first keeps one timer alive, so each zap or tap pushes the hide back to a full 5
    // s from the latest event.
    hideUiJob.value?.cancel()
    hideUiJob.value = coroutineScope.launch {
        delay(5000)
        // Rechecking after the delay stops the timer from closing a side menu or guide opened
        // during those 5 s.
        if (uiState.value == UIState.BOTTOM_OVERLAY) uiState.value = UIState.NONE
    }
}

/** Plays the channel [index] of [channels] and loads its programme guide. */
private fun playChannelAt(
    index: Int,
    channels: List<ChannelItem>,
    selectedIndex: MutableState<Int>,
    scope: CoroutineScope,
    currentChannel: MutableState<ChannelItem?>,
    videoUrl: MutableState<String?>,
    context: Context,
    epgFull: MutableState<List<EpgItem>>,
    epgShort: MutableState<List<EpgItem>>
) {
    // An index outside the list returns here with no state changed.
    val channel = channels.getOrNull(index) ?: return
    selectedIndex.value = index
    currentChannel.value = channel
    // Changing videoUrl is what restarts the playback LaunchedEffect in ComposePlayer; this
    // function touches no engine itself.
    videoUrl.value = channel.streamUrl
    scope.launch {
        val guide = fetchEpg(context, channel)
        // The guide is applied only if this channel is still current when the fetch ends, so a
        // slow response for a channel already zapped past cannot overwrite the newer channel's
        // guide.
        if (currentChannel.value == channel) {
            epgFull.value = guide
            epgShort.value = shortEpg(guide)
        }
    }
}

/** Zaps to the next channel of the list (after the last comes the first). */
fun playNextChannel(
    currentChannels: MutableState<List<ChannelItem>>, selectedIndex: MutableState<Int>, scope: CoroutineScope,
    currentChannel: MutableState<ChannelItem?>, videoUrl: MutableState<String?>, context: Context,
    epgFull: MutableState<List<EpgItem>>, epgShort: MutableState<List<EpgItem>>, hideUiJob: MutableState<Job?>,
    uiState: MutableState<UIState>
) {
    // An empty list leaves playback as it is; takeIf also keeps mod from dividing by zero.
    val size = currentChannels.value.size.takeIf { it > 0 } ?: return
    // mod, unlike %, stays non-negative; with 10 channels and index 9 this gives (9 + 1).mod(10) =
    // 0, the first channel.
    playChannelAt((selectedIndex.value + 1).mod(size), currentChannels.value, selectedIndex, scope, currentChannel, videoUrl, context, epgFull, epgShort)
    // This only restarts the timer and does not show the overlay; if the overlay is up, it stays
    // for 5 s after the zap.
    restartHideUiTimer(scope, hideUiJob, uiState)
}

/** Zaps to the previous channel of the list (before the first comes the last). */
fun playPreviousChannel(
    currentChannels: MutableState<List<ChannelItem>>, selectedIndex: MutableState<Int>, scope: CoroutineScope,
    currentChannel: MutableState<ChannelItem?>, videoUrl: MutableState<String?>, context: Context,
    epgFull: MutableState<List<EpgItem>>, epgShort: MutableState<List<EpgItem>>, hideUiJob: MutableState<Job?>,
    uiState: MutableState<UIState>
) {
    val size = currentChannels.value.size.takeIf { it > 0 } ?: return
    // From index 0 with 10 channels, (0 - 1).mod(10) = 9 wraps to the last channel, where % would
    // give -1 and playChannelAt would ignore it.
    playChannelAt((selectedIndex.value - 1).mod(size), currentChannels.value, selectedIndex, scope, currentChannel, videoUrl, context, epgFull, epgShort)
    restartHideUiTimer(scope, hideUiJob, uiState)
}

/** A category's channels: those of each category its remote_ids name, else of its own id. */
private suspend fun channelsOfCategory(context: Context, category: Map<String, Any?>, channelsIds: List<Int>): List<ChannelItem> {
    // Each remote id passes through its string form and a Double, so 12, 12.0 and "12.0" all
    // become 12 and non-numeric entries are dropped; a list whose entries are all dropped gives no
    // ids rather than falling back to id.
    val ids = (category["remote_ids"] as? List<*>)?.mapNotNull { it.toString().toDoubleOrNull()?.toInt() }
        ?: listOfNotNull((category["id"] as? Number)?.toInt())
    val api = ApiService(context)
    // One request per id, made one after another, with the results joined in id order before each
    // map becomes a ChannelItem.
    return ids.flatMap { api.getCategoryItems("channels", it, channelsIds) }.map { ChannelItem.from(it) }
}

/** An engine playing [url]: ExoPlayer (reporting loading and stream info) or libVLC. */
private fun startEngine(
    context: Context,
    playerType: PlayerType,
    url: String,
    isLoading: (Boolean) -> Unit,
    streamInfo: (StreamInfo) -> Unit
): ScreenPlayerState = when (playerType) {
    // Every playback state other than READY (idle, buffering, ended) reports loading, and stream
    // info is collected each time READY is reached.
    PlayerType.EXO_PLAYER -> {
        val exo = buildExoPlayer(context)
        exo.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                isLoading(state != Player.STATE_READY)
                if (state == Player.STATE_READY) streamInfo(collectStreamInfo(exo))
            }
        })
        exo.setMediaItem(MediaItem.fromUri(url))
        exo.prepare()
        exo.play()
        // The screen starts as loading until the listener sees READY.
        ScreenPlayerState(exoPlayer = exo, isLoading = true)
    }
    PlayerType.VLC_PLAYER -> {
        val vlc = buildLibVLC(context)
        val player = MediaPlayer(vlc)
        playVlcUrl(vlc, player, url)
        // libVLC gets no listener here, so the screen reports not loading as soon as playback is
        // requested.
        isLoading(false)
        ScreenPlayerState(vlcPlayer = player, libVLC = vlc)
    }
}

/**
 * The live player: plays the channel [item] of [items] (the list it was opened from; Home's list
 * is kept in channel_player_prefs) with the engine Settings chose for channels, keeping the screen
 * on. On TV, Up / Down zap and show the overlay; Centre toggles it; Back closes one layer at a
 * time, then leaves multi-screen, then the player. The side menu lists the category's channels
 * (Left / Right switch among [allItems]; a long press toggles a favourite), the EPG shows now,
 * next and the day, the server list switches the API server, and with multi-screen on several
 * channels play at once with the sound on the chosen screen.
 */
@Composable
fun ComposePlayer(
    item: HashMap<String, Any>?,
    category: String?,
    categoryId: Int?,
    items: ArrayList<HashMap<String, Any>>?,
    allItems: ArrayList<HashMap<String, Any>>?,
    navController: NavHostController
) {
    val context = LocalContext.current
    val isTv = remember { isTvDevice(context) }
    val scope = rememberCoroutineScope()
    val prefs = remember { context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE) }
    val playerTypeState = remember { mutableStateOf(PlayerPreferences.getPlayerTypeForChannels(context)) }
    // Only the third value of rememberCategoryIds is used: the ids passed along whenever a
    // category's channels are fetched.
    val channelsIds = rememberCategoryIds().third

    val startChannel = remember { item?.let { ChannelItem.from(it) } }
    val currentChannels = remember {
        // With no list given, the start channel alone forms the list, so zapping stays on it; with
        // neither given, the list is empty.
        mutableStateOf(items.orEmpty().map { ChannelItem.from(it) }.ifEmpty { listOfNotNull(startChannel) })
    }
    // A start channel missing from the list gives indexOfFirst -1, coerced to 0, so selectedIndex
    // points at the first entry while the start channel still plays.
    val selectedIndex = remember { mutableStateOf(currentChannels.value.indexOfFirst { it.id == startChannel?.id }.coerceAtLeast(0)) }
    val currentChannel = remember { mutableStateOf(startChannel ?: currentChannels.value.firstOrNull()) }
    val videoUrl = remember { mutableStateOf(currentChannel.value?.streamUrl) }
    val categories = remember { allItems.orEmpty() }
    // -1 when categoryId matches no entry; switchCategory still works from there, since (-1 +
    // 1).mod(n) = 0.
    val categoryIndex = remember { mutableIntStateOf(categories.indexOfFirst { (it["id"] as? Number)?.toInt() == categoryId }) }
    val categoryName = remember { mutableStateOf(category.orEmpty()) }
    val epgFull = remember { mutableStateOf<List<EpgItem>>(emptyList()) }
    val epgShort = remember { mutableStateOf<List<EpgItem>>(emptyList()) }
    // Keyed by guide row index and handed to FullEpgItemContent, which builds the rows.
    val expandedEpg = remember { mutableStateMapOf<Int, Boolean>() }

    val uiState = remember { mutableStateOf(UIState.NONE) }
    val hideUiJob = remember { mutableStateOf<Job?>(null) }
    val sideMenuVisible = remember { mutableStateOf(false) }
    val menuChannels = remember { mutableStateOf<List<ChannelItem>>(emptyList()) }
    // This timestamp, the highlighted menu row and the press start time below are all handed to
    // SideMenuKeyHandler.
    val menuOpenedAt = remember { mutableStateOf(0L) }
    val manualFocusIndex = remember { mutableStateOf(0) }
    val pressStartTime = remember { mutableStateOf(0L) }
    // Favourites are kept as string ids, hence channel.id.toString() at each membership check.
    val favList = remember { mutableStateOf(loadFavoriteIds(prefs, "channelsFavorite")) }

    val multiScreenMode = remember { mutableStateOf(MultiScreenPreferences.getMultiScreenMode(context)) }
    // Stored counts outside 2..4 are clamped; a stored 6 gives 4 screens.
    val multiScreenCount = remember { mutableStateOf(MultiScreenPreferences.getMultiScreenCount(context).coerceIn(2, 4)) }
    val focusedScreenIndex = remember { mutableStateOf(0) }
    val activeAudioIndex = remember { mutableStateOf(0) }
    // One entry per running screen, in screen order; empty in single mode, which the playback
    // effect checks to decide whether to build the screens.
    val screenPlayers = remember { mutableStateListOf<ScreenPlayerState>() }

    // Single-screen engines, reused across channel changes and set back to null when multi-screen
    // starts.
    val exoPlayerState = remember { mutableStateOf<ExoPlayer?>(null) }
    val mediaPlayerState = remember { mutableStateOf<MediaPlayer?>(null) }
    val libVLCState = remember { mutableStateOf<LibVLC?>(null) }
    val playerViewState = remember { mutableStateOf<PlayerView?>(null) }
    val vlcVideoLayoutState = remember { mutableStateOf<VLCVideoLayout?>(null) }
    // Index into the Fit / Fill list handed to applyAspectRatio on each view update.
    val aspectRatioIndex = remember { mutableStateOf(1) }
    val isLoading = remember { mutableStateOf(true) }
    val streamInfo = remember { mutableStateOf(StreamInfo()) }
    val wakeLock = remember { mutableStateOf<PowerManager.WakeLock?>(null) }
    // Bumped after a server switch so the playback effect re-runs even though the URL is
    // unchanged.
    val reloads = remember { mutableIntStateOf(0) }

    val showServers = remember { mutableStateOf(false) }
    val serverUrls = remember { mutableStateOf<List<Map<String, Any>>>(emptyList()) }
    // Filled from selected_url_id when the server dialog opens, or -1 if none is stored.
    val selectedUrlId = remember { mutableStateOf<Int?>(null) }
    val rootFocusRequester = remember { FocusRequester() }
    val menuFocusRequester = remember { FocusRequester() }
    val epgListState = rememberLazyListState()
    val menuListState = rememberLazyListState()

    DisposableEffect(Unit) {
        // The cast requires the player to be hosted directly by an Activity; any other context
        // makes it throw.
        val window = (context as Activity).window
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The result returned here is what runs when the player leaves composition.
        ComposePlayerDisposeEffect(window, context)
    }
    DisposableEffect(Unit) {
        val power = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // A partial wake lock acquired without a timeout; its release is left to the effect result
        // built below.
        wakeLock.value = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tv24:live-player").apply { acquire() }
        WakeLockReleaseEffect(wakeLock)
    }
    DisposableEffect(Unit) {
        // Both the screen list and the single-mode engine states are passed, as either set may be
        // live when the player closes.
        ReleasePlayersEffect(screenPlayers, multiScreenMode, exoPlayerState, mediaPlayerState, libVLCState)
    }

    // Reloads the guide of whichever channel is current at call time; used at start and after a
    // server switch.
    fun loadEpg() {
        val channel = currentChannel.value
        scope.launch {
            val guide = fetchEpg(context, channel)
            epgFull.value = guide
            epgShort.value = shortEpg(guide)
        }
    }
    // Fetches the start channel's guide once; later channels get theirs from playChannelAt.
    LaunchedEffect(Unit) { loadEpg() }

    // One engine in single mode; in multi-screen mode one per screen, playing the next channels,
    // with the sound on the focused screen only.
    LaunchedEffect(multiScreenMode.value, videoUrl.value, reloads.intValue) {
        // Entering multi-screen releases the single engines first, so only the per-screen engines
        // decode.
        if (multiScreenMode.value) {
            exoPlayerState.value?.release()
            mediaPlayerState.value?.release()
            libVLCState.value?.release()
            exoPlayerState.value = null
            mediaPlayerState.value = null
            libVLCState.value = null
            // Screens already built are kept, so a URL change or reload during multi-screen does
            // not rebuild them; they are rebuilt only after leaving the mode clears the list.
            if (screenPlayers.isNotEmpty()) return@LaunchedEffect
            val channels = currentChannels.value
            // Screens take the channels from the selected one on, wrapping: with 6 channels, index
            // 5 and 3 screens they play 5, 0 and 1, and with 2 channels and 4 screens channels
            // repeat; coerceAtLeast(1) avoids mod by zero, and an empty list skips every screen.
            repeat(multiScreenCount.value) { i ->
                val channel = channels.getOrNull((selectedIndex.value + i).mod(channels.size.coerceAtLeast(1))) ?: return@repeat
                // The callbacks find their screen by channel, not position, because the index only
                // exists after the add below; the .copy attaches that channel, and if two screens
                // show the same channel, updates reach the first of them.
                val screen = startEngine(context, playerTypeState.value, channel.streamUrl.orEmpty(),
                    { loading -> screenPlayers.indexOfFirst { it.channel == channel }.takeIf { it >= 0 }?.let { screenPlayers[it] = screenPlayers[it].copy(isLoading = loading) } },
                    { info -> screenPlayers.indexOfFirst { it.channel == channel }.takeIf { it >= 0 }?.let { screenPlayers[it] = screenPlayers[it].copy(streamInfo = info) } }
                ).copy(channel = channel)
                // Only the screen at activeAudioIndex is audible; the others are muted, not
                // paused.
                screen.exoPlayer?.volume = if (i == activeAudioIndex.value) 1f else 0f
                screen.vlcPlayer?.setVolume(if (i == activeAudioIndex.value) 100 else 0)
                screenPlayers.add(screen)
            }
        } else {
            // Leaving multi-screen frees every per-screen engine before the single engine is
            // reused or built.
            screenPlayers.forEach { it.exoPlayer?.release(); it.vlcPlayer?.release(); it.libVLC?.release() }
            screenPlayers.clear()
            // A channel with no stream URL leaves the loading flag as it was and starts nothing.
            val url = videoUrl.value ?: return@LaunchedEffect
            isLoading.value = true
            when (playerTypeState.value) {
                PlayerType.EXO_PLAYER -> {
                    // The listener is added only when the ExoPlayer is built, so re-runs for new
                    // URLs do not stack listeners.
                    val exo = exoPlayerState.value ?: buildExoPlayer(context).also {
                        it.addListener(ComposePlayerScreenListener(it, isLoading, streamInfo))
                        exoPlayerState.value = it
                    }
                    // setMediaItem replaces the previous item, so a zap reuses the same engine.
                    exo.setMediaItem(MediaItem.fromUri(url))
                    exo.prepare()
                    exo.play()
                }
                PlayerType.VLC_PLAYER -> {
                    val vlc = libVLCState.value ?: buildLibVLC(context).also { libVLCState.value = it }
                    // The MediaPlayer is built on the LibVLC instance above, so it can only be
                    // created after it.
                    val player = mediaPlayerState.value ?: MediaPlayer(vlc).also { mediaPlayerState.value = it }
                    playVlcUrl(vlc, player, url)
                    isLoading.value = false
                    // Views are attached only when the layout already exists and is not yet
                    // attached, so repeat runs do not attach twice.
                    vlcVideoLayoutState.value?.let { if (!player.vlcVout.areViewsAttached()) player.attachViews(it, null, false, false) }
                }
            }
        }
    }
    LaunchedEffect(uiState.value) {
        when (uiState.value) {
            // Focus moves to whichever panel takes keys; runCatching swallows the exception
            // requestFocus throws while the requester is not yet attached to a composed node.
            UIState.SIDE_MENU -> runCatching { menuFocusRequester.requestFocus() }
            UIState.NONE -> runCatching { rootFocusRequester.requestFocus() }
            else -> {}
        }
    }

    fun openSideMenu() {
        // The menu works on its own copy of the list, so browsing other categories leaves zapping
        // on the playing list until a channel is picked.
        menuChannels.value = currentChannels.value
        manualFocusIndex.value = selectedIndex.value
        menuOpenedAt.value = System.currentTimeMillis()
        sideMenuVisible.value = true
        uiState.value = UIState.SIDE_MENU
        // Scrolls to the playing channel; coerceAtLeast keeps a negative index from reaching
        // scrollToItem.
        scope.launch { menuListState.scrollToItem(selectedIndex.value.coerceAtLeast(0)) }
    }
    fun closeSideMenu() {
        sideMenuVisible.value = false
        uiState.value = UIState.NONE
    }
    fun switchCategory(step: Int) {
        if (categories.isEmpty()) return
        // With 5 categories, Right from 4 gives (4 + 1).mod(5) = 0 and Left from 0 gives 4.
        categoryIndex.intValue = (categoryIndex.intValue + step).mod(categories.size)
        val chosen = categories[categoryIndex.intValue]
        categoryName.value = chosen["name"]?.toString().orEmpty()
        manualFocusIndex.value = 0
        // The list is replaced when the fetch returns; until then the menu shows the previous
        // category's channels with the highlight already back on row 0.
        scope.launch { menuChannels.value = channelsOfCategory(context, chosen, channelsIds) }
    }
    fun selectMenuChannel(index: Int) {
        // Picking a channel commits the browsed list, so later zapping moves through this
        // category.
        currentChannels.value = menuChannels.value
        playChannelAt(index, menuChannels.value, selectedIndex, scope, currentChannel, videoUrl, context, epgFull, epgShort)
        closeSideMenu()
    }

    // A tap anywhere on the player goes through cycleUiState; keys go to KeyEventHandler, which
    // gets the states themselves so it can change them.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(rootFocusRequester)
            .focusable()
            .pointerInput(Unit) { detectTapGestures(onTap = { cycleUiState(uiState, scope, hideUiJob) }) }
            .onKeyEvent(
                KeyEventHandler(
                    isTv, screenPlayers, context, navController, uiState, scope, hideUiJob, currentChannels, selectedIndex,
                    currentChannel, videoUrl, epgFull, epgShort, multiScreenMode, focusedScreenIndex, activeAudioIndex,
                    multiScreenCount, sideMenuVisible
                )
            )
    ) {
        if (multiScreenMode.value) {
            // Tapping a screen gives it both focus and the only sound; every other screen is
            // muted.
            MultiScreenGrid(screenPlayers, focusedScreenIndex.value) { index ->
                focusedScreenIndex.value = index
                activeAudioIndex.value = index
                screenPlayers.forEachIndexed { i, screen ->
                    screen.exoPlayer?.volume = if (i == index) 1f else 0f
                    screen.vlcPlayer?.setVolume(if (i == index) 100 else 0)
                }
            }
        } else {
            // The factory runs once each time single mode is entered; update reapplies the aspect
            // ratio whenever the states it reads change.
            AndroidView(
                factory = { createPlayerLayout(playerTypeState, exoPlayerState, playerViewState, vlcVideoLayoutState, mediaPlayerState, it) },
                modifier = Modifier.fillMaxSize(),
                update = {
                    applyAspectRatio(listOf("Fit" to "fit", "Fill" to "fill"), playerTypeState, exoPlayerState, aspectRatioIndex, mediaPlayerState, context, it)
                }
            )
            // The spinner stays until ExoPlayer reports READY; for libVLC the flag is cleared as
            // soon as playback starts.
            if (isLoading.value) CircularProgressIndicator(color = AccentRed, modifier = Modifier.align(Alignment.Center))
        }

        if (uiState.value == UIState.BOTTOM_OVERLAY) {
            val channel = currentChannel.value
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(Color(0xCC000000))
                    .padding(16.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // selectedIndex is zero-based, so the first channel shows as 1.
                    Text(
                        "${selectedIndex.value + 1}. ${channel?.name.orEmpty()}",
                        color = TextWhite, fontSize = if (isTv) 24.sp else 18.sp, fontWeight = FontWeight.Bold
                    )
                    // The badge appears once stream info with a badge resource has been collected.
                    streamInfo.value.badge?.let {
                        Image(painterResource(it), contentDescription = streamInfo.value.quality, modifier = Modifier.padding(start = 12.dp).height(24.dp))
                    }
                    if (channel != null && channel.id.toString() in favList.value) Text("  ♥", color = AccentRed, fontSize = 18.sp)
                }
                // The first short-guide entry is labelled Now and every later one Next.
                epgShort.value.forEachIndexed { i, epg ->
                    Text("${if (i == 0) "Now" else "Next"}: ${epg.start} ${epg.title.orEmpty()}", color = TextGray, fontSize = 15.sp)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(onClick = { openSideMenu() }) { Text("Channels", color = TextWhite) }
                    TextButton(onClick = { uiState.value = UIState.FULL_EPG }) { Text("EPG", color = TextWhite) }
                    // The dialog opens at once and the server list fills when the request returns,
                    // so it can show empty for a moment.
                    TextButton(onClick = {
                        showServers.value = true
                        selectedUrlId.value = prefs.getInt("selected_url_id", -1)
                        scope.launch { serverUrls.value = ApiService(context).getServerUrls().urls }
                    }) { Text("Servers", color = TextWhite) }
                }
            }
        }

        if (uiState.value == UIState.SIDE_MENU) {
            // Arrow and long-press handling lives in SideMenuKeyHandler, which receives the menu
            // list as of this composition.
            Column(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .fillMaxHeight()
                    .width(if (isTv) 380.dp else 300.dp)
                    .background(Color(0xE6000000))
                    .focusRequester(menuFocusRequester)
                    .focusable()
                    .onKeyEvent(
                        SideMenuKeyHandler(
                            isTv, { switchCategory(-1) }, { switchCategory(1) }, scope, menuChannels.value, menuListState,
                            { closeSideMenu() }, { selectMenuChannel(it) }, menuOpenedAt, manualFocusIndex, pressStartTime,
                            prefs, "channelsFavorite", favList
                        )
                    )
                    .padding(12.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("‹", color = TextWhite, fontSize = 24.sp, modifier = Modifier.clickable { switchCategory(-1) }.padding(8.dp))
                    Text(categoryName.value, color = TextWhite, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    Text("›", color = TextWhite, fontSize = 24.sp, modifier = Modifier.clickable { switchCategory(1) }.padding(8.dp))
                }
                LazyColumn(state = menuListState) {
                    itemsIndexed(menuChannels.value) { index, channel ->
                        val favorite = channel.id.toString() in favList.value
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(if (index == manualFocusIndex.value) AccentRed.copy(alpha = 0.5f) else Color.Transparent, RoundedCornerShape(6.dp))
                                .clickable(onClick = SideMenuChannelSelect({ selectMenuChannel(it) }, index))
                                .padding(10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(channel.name, color = TextWhite, fontSize = 16.sp, modifier = Modifier.weight(1f))
                            // The icon's own click toggles the favourite without selecting the
                            // row.
                            Image(
                                painterResource(if (favorite) R.drawable.favorite_on else R.drawable.favorite_off),
                                contentDescription = if (favorite) "Remove ${channel.name} from favourites" else "Add ${channel.name} to favourites",
                                modifier = Modifier.size(24.dp).clickable(onClick = SideMenuFavoriteToggle(channel, prefs, "channelsFavorite", favList))
                            )
                        }
                    }
                }
            }
        }

        if (uiState.value == UIState.FULL_EPG) {
            Column(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .fillMaxHeight()
                    .width(if (isTv) 460.dp else 320.dp)
                    .background(Color(0xE6000000))
                    .onKeyEvent {
                        val native = it.nativeKeyEvent
                        // Only key-down events on TV are handled; returning false lets other keys
                        // fall through to the root handler.
                        if (!isTv || native.action != android.view.KeyEvent.ACTION_DOWN) false
                        else when (native.keyCode) {
                            // Down and Up step through the guide rows; consuming the key stops the
                            // root handler from zapping.
                            android.view.KeyEvent.KEYCODE_DPAD_DOWN -> { scope.launch { scrollToNextEpgItem(epgListState, epgFull.value) }; true }
                            android.view.KeyEvent.KEYCODE_DPAD_UP -> { scope.launch { scrollToPreviousEpgItem(epgListState) }; true }
                            else -> false
                        }
                    }
                    .padding(12.dp)
            ) {
                Text(currentChannel.value?.name.orEmpty(), color = TextWhite, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // With an empty guide the list below has no rows, so only this message shows.
                if (epgFull.value.isEmpty()) Text("No programme guide", color = TextGray)
                // FullEpgItemContent returns a row builder that the list below calls with each
                // index.
                val rows = FullEpgItemContent(epgFull.value, expandedEpg)
                LazyColumn(state = epgListState) {
                    items(epgFull.value.size) { index -> rows(this, index) }
                }
            }
            // Runs each time the guide panel opens and scrolls to the programme airing now; a
            // guide that arrives after that is not scrolled.
            LaunchedEffect(Unit) {
                epgFull.value.indexOfFirst { isCurrentProgram(it.startDate, it.endDate) }.takeIf { it >= 0 }?.let { epgListState.scrollToItem(it) }
            }
        }

        if (showServers.value) {
            Dialog(onDismissRequest = { showServers.value = false }) {
                Column(modifier = Modifier.background(Color.White, RoundedCornerShape(12.dp)).padding(16.dp)) {
                    Text("Select Server", color = Color(0xFF212121), fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    // Choosing a server reloads the guide and bumps reloads, which restarts
                    // playback on the same URL; the second lambda closes the dialog.
                    val row = PlayerUrlItemContent(
                        scope, context, { loadEpg(); reloads.intValue++ }, { showServers.value = false }, serverUrls, selectedUrlId
                    )
                    LazyColumn(modifier = Modifier.height(300.dp)) {
                        items(serverUrls.value.size) { index -> row(this, index) }
                    }
                }
            }
        }
    }
}

/** The multi-screen layout: two screens side by side, three or four in a 2 x 2 grid; a tap chooses the screen with sound. */
@Composable
private fun MultiScreenGrid(screens: SnapshotStateList<ScreenPlayerState>, focused: Int, onFocus: (Int) -> Unit) {
    // Three screens give rows [0, 1] and [2], so the third spans the bottom row; two screens share
    // a single row.
    val rows = if (screens.size > 2) screens.indices.chunked(2) else listOf(screens.indices.toList())
    Column(modifier = Modifier.fillMaxSize()) {
        rows.forEach { row ->
            Row(modifier = Modifier.weight(1f).fillMaxWidth()) {
                row.forEach { index ->
                    val screen = screens[index]
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .border(3.dp, if (index == focused) AccentRed else Color.DarkGray)
                            .clickable { onFocus(index) }
                    ) {
                        // Keyed on the engines so the AndroidView, whose factory runs once, is
                        // recreated when a slot's engines change.
                        key(screen.exoPlayer, screen.vlcPlayer) {
                            // ExoPlayer screens get a PlayerView without controls; otherwise a VLC
                            // layout is created and the screen's libVLC player is attached to it.
                            AndroidView(
                                factory = { ctx ->
                                    screen.exoPlayer?.let { exo -> PlayerView(ctx).apply { useController = false; player = exo } }
                                        ?: VLCVideoLayout(ctx).also { layout -> screen.vlcPlayer?.attachViews(layout, null, false, false) }
                                },
                                modifier = Modifier.fillMaxSize()
                            )
                        }
                        // The label holds the channel name, the quality once known, and a speaker
                        // mark on the focused screen.
                        Text(
                            (screen.channel?.name.orEmpty() + (screen.streamInfo?.quality?.let { "  $it" } ?: "")) + if (index == focused) "  🔊" else "",
                            color = TextWhite, modifier = Modifier.align(Alignment.TopStart).background(Color(0x88000000)).padding(6.dp)
                        )
                        // Each screen has its own spinner, driven by the callbacks set in
                        // startEngine.
                        if (screen.isLoading) CircularProgressIndicator(color = AccentRed, modifier = Modifier.align(Alignment.Center).size(32.dp))
                    }
                }
            }
        }
    }
}
