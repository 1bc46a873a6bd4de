/*
 * Plays a series episode by episode. seasonItemsOf turns the details map into seasons sorted by
 * numeric key, with non-numeric names last. ComposeEpisodes loads them once per serieId and
 * selects the starting episode. Each change of selectedEpisode then feeds that episode's URL to
 * the one engine, ExoPlayer or libVLC, that is built on first use and kept. Next and previous
 * positions are derived on every recomposition from the indices of the selected season and
 * episode, skipping empty seasons. uiState switches between no overlay, the bottom controls and
 * the side menu, and focus follows it. The disposable effects keep the screen on and hand the
 * final episode state to SaveProgressOnDispose.
 */
package com.tv24.premium

import android.app.Activity
import android.content.Context
import android.view.WindowManager
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavHostController
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

/** A series' seasons from its details: season name -> episode maps, ordered by season number. */
fun seasonItemsOf(details: Map<String, Any?>?): List<SeasonItem> =
    (details?.get("seasons") as? Map<*, *>).orEmpty().entries
        .sortedWith(compareBy({ it.key.toString().toIntOrNull() ?: Int.MAX_VALUE }, { it.key.toString() }))
        .map { (name, episodes) ->
            SeasonItem(name.toString(), (episodes as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().map { ep ->
                EpisodeItem(
                    title = ep["title"]?.toString().orEmpty(),
                    sourceUrl = ep["sourceUrl"]?.toString().orEmpty(),
                    episodeImage = ep["episodeImage"]?.toString(),
                    episodeRuntime = ep["episodeRuntime"]?.toString(),
                    plot = ep["plot"]?.toString()
                )
            })
        }

/**
 * The series player: loads the series, plays the episode at the 0-based [season] and
 * [episodeIndex] with the engine Settings chose for movies and series, offers the movie player's
 * controls plus previous / next episode (crossing seasons) and, on TV, a side menu of seasons and
 * episodes. Leaving saves the episode's position for Last Viewed and CONTINUE; an episode with a
 * saved position offers to resume there.
 */
@Composable
fun ComposeEpisodes(
    serieId: Int,
    serieName: String,
    season: Int,
    episodeIndex: Int,
    navController: NavHostController,
    spacetoon: Boolean = false
) {
    val context = LocalContext.current
    val isTv = remember { isTvDevice(context) }
    // Kept for the life of this composition; only the one details fetch below uses it.
    val apiService = remember { ApiService(context) }
    // Only the second component is used, as the id set handed to getSeriesDetails.
    val (_, seriesIds, _) = rememberCategoryIds()
    val coroutineScope = rememberCoroutineScope()

    val seasons = remember { mutableStateOf<List<SeasonItem>>(emptyList()) }
    val selectedSeason = remember { mutableStateOf<SeasonItem?>(null) }
    val selectedEpisode = remember { mutableStateOf<EpisodeItem?>(null) }
    // Stays false until the fetch returns, and the spinner shows until then.
    var loaded by remember { mutableStateOf(false) }

    // The engine choice is read from preferences once, on entry; this composable never changes it,
    // so every episode uses the same engine.
    val playerTypeState = remember { mutableStateOf(PlayerPreferences.getPlayerTypeForMoviesSeries(context)) }
    // The engine holders start null and are filled on the first episode, then reused for the next
    // ones.
    val exoPlayerState = remember { mutableStateOf<ExoPlayer?>(null) }
    val mediaPlayerState = remember { mutableStateOf<MediaPlayer?>(null) }
    val libVLCState = remember { mutableStateOf<LibVLC?>(null) }
    val vlcVideoLayoutState = remember { mutableStateOf<VLCVideoLayout?>(null) }
    val playerViewState = remember { mutableStateOf<PlayerView?>(null) }
    // One track selector serves both the ExoPlayer build and the audio and subtitle choices, so
    // selections act on the running player.
    val trackSelector = remember { DefaultTrackSelector(context) }

    val uiState = remember { mutableStateOf(SerieUIState.NONE) }
    val hideUiJob = remember { mutableStateOf<Job?>(null) }
    val positionState = remember { mutableStateOf(0L) }
    val durationState = remember { mutableStateOf(0L) }
    val isPlayingState = remember { mutableStateOf(true) }
    val isPipModeState = remember { mutableStateOf(false) }
    // Pairs of label and mode; the default index 1 picks "Fill".
    val aspectRatioOptions = listOf("Fit" to "fit", "Fill" to "fill", "Original" to "1:1")
    val aspectRatioIndexState = remember { mutableStateOf(1) }
    val audioTracksState = remember { mutableStateOf<List<TrackInfo>>(emptyList()) }
    val subtitleTracksState = remember { mutableStateOf<List<TrackInfo>>(emptyList()) }
    val activeAudioTrackState = remember { mutableStateOf<TrackInfo?>(null) }
    val activeSubtitleTrackState = remember { mutableStateOf<TrackInfo?>(null) }
    val showTracks = remember { mutableStateOf(false) }
    val showSpeed = remember { mutableStateOf(false) }
    val speedState = remember { mutableFloatStateOf(1f) }
    // Any value above 0 shows the resume dialog; both of its buttons set it back to 0.
    val resumePosition = remember { mutableStateOf(0) }
    // Key handling moves between these two: the root takes focus when no overlay shows, the
    // controls column when the bottom overlay opens.
    val rootFocusRequester = remember { FocusRequester() }
    val controlsFocusRequester = remember { FocusRequester() }

    // 0-based season and episode indices of the playing episode.
    val seasonIdx = seasons.value.indexOf(selectedSeason.value)
    // Both indices come from indexOf lookups and are -1 while nothing is selected; next and
    // previous are null in that case.
    val episodeIdx = selectedSeason.value?.episodes?.indexOf(selectedEpisode.value) ?: -1
    // An out-of-range season changes nothing. A valid season with an out-of-range episode returns
    // before the episode is assigned, but after the season has already been switched.
    fun play(si: Int, ei: Int) {
        val s = seasons.value.getOrNull(si) ?: return
        selectedSeason.value = s
        selectedEpisode.value = s.episodes.getOrNull(ei) ?: return
    }
    // With seasons of 10, 0 and 8 episodes, playing (0, 9) gives (2, 0) because the empty season
    // is skipped. The last episode of the last season gives null, which disables Next.
    val next: Pair<Int, Int>? = when {
        seasonIdx < 0 -> null
        episodeIdx + 1 < (selectedSeason.value?.episodes?.size ?: 0) -> seasonIdx to episodeIdx + 1
        else -> (seasonIdx + 1 until seasons.value.size).firstOrNull { seasons.value[it].episodes.isNotEmpty() }?.let { it to 0 }
    }
    // Mirrors next: from (2, 0) with the same seasons it goes back to (0, 9), the last episode of
    // the nearest earlier non-empty season, and from (0, 0) it is null.
    val previous: Pair<Int, Int>? = when {
        seasonIdx < 0 -> null
        episodeIdx > 0 -> seasonIdx to episodeIdx - 1
        else -> (seasonIdx - 1 downTo 0).firstOrNull { seasons.value[it].episodes.isNotEmpty() }
            ?.let { it to seasons.value[it].episodes.size - 1 }
    }

    // Runs again only if serieId changes. loaded is set even when nothing came back, which turns
    // the spinner into "Episode not available".
    LaunchedEffect(serieId) {
        seasons.value = seasonItemsOf(apiService.getSeriesDetails(serieId, seriesIds))
        play(season, episodeIndex)
        loaded = true
    }

    DisposableEffect(Unit) {
        // The cast requires the composition's context to be the Activity. The flag is added here,
        // and KeepScreenOnEffect's result is what runs when the screen leaves.
        val window = (context as Activity).window
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        KeepScreenOnEffect(window)
    }
    // Saves the playing episode's position and releases the engines when the player is left.
    DisposableEffect(Unit) {
        // The MutableState holders themselves are passed, not their values, so saving on dispose
        // sees the episode and engines current at that moment.
        SaveProgressOnDispose(
            this, selectedEpisode, selectedSeason, serieId, context, seasons,
            exoPlayerState, hideUiJob, mediaPlayerState, libVLCState
        )
    }
    // Called with the current values on every recomposition, so it sees the engine once it is
    // built and every change to playing or PiP state.
    LifecycleAwarePlayer(
        playerTypeState.value, exoPlayerState.value, mediaPlayerState.value,
        isPlayingState.value, isPipModeState.value
    )

    // Each episode plays on the same engine; one with a saved position offers to resume.
    LaunchedEffect(selectedEpisode.value) {
        val episode = selectedEpisode.value ?: return@LaunchedEffect
        // These resets keep the previous episode's time and track choice from showing while the
        // new one loads.
        positionState.value = 0
        durationState.value = 0
        activeAudioTrackState.value = null
        activeSubtitleTrackState.value = null
        when (playerTypeState.value) {
            PlayerType.EXO_PLAYER -> {
                // On the first episode the player is built and its track listener added. Storing
                // it in state also restarts the polling effect below; later episodes just swap the
                // media item.
                val player = exoPlayerState.value ?: buildExoPlayer(context, trackSelector).also {
                    it.addListener(PlayerTracksListener(audioTracksState, subtitleTracksState))
                    exoPlayerState.value = it
                }
                player.setMediaItem(MediaItem.fromUri(episode.sourceUrl))
                player.prepare()
                player.play()
            }
            PlayerType.VLC_PLAYER -> {
                // LibVLC and its MediaPlayer are likewise built once. Views are attached here only
                // when the layout already exists and is not yet attached.
                val vlc = libVLCState.value ?: buildLibVLC(context).also { libVLCState.value = it }
                val player = mediaPlayerState.value ?: MediaPlayer(vlc).also { mediaPlayerState.value = it }
                playVlcUrl(vlc, player, episode.sourceUrl, audioTracksState, subtitleTracksState)
                vlcVideoLayoutState.value?.let { if (!player.vlcVout.areViewsAttached()) player.attachViews(it, null, false, false) }
            }
        }
        isPlayingState.value = true
        // seasonIdx and episodeIdx come from the recomposition that launched this effect, after
        // play() updated both selections. A saved value of 1483 or less gives 0, so no dialog;
        // 1484 would offer to resume at 1484.
        resumePosition.value = savedProgressByIndices(context, serieId, seasonIdx, episodeIdx).takeIf { it > 1483 } ?: 0
    }

    // Samples every 500 ms while an engine is playing; paused values stay frozen. It restarts
    // whenever either engine is first created.
    LaunchedEffect(exoPlayerState.value, mediaPlayerState.value) {
        while (true) {
            exoPlayerState.value?.let { if (it.isPlaying) { positionState.value = it.currentPosition; durationState.value = it.duration } }
            mediaPlayerState.value?.let { if (it.isPlaying) { positionState.value = it.time; durationState.value = it.length } }
            delay(500)
        }
    }
    LaunchedEffect(uiState.value) {
        // requestFocus fails when the requester is not yet attached to a composed node, hence
        // runCatching.
        if (uiState.value == SerieUIState.BOTTOM_OVERLAY) runCatching { controlsFocusRequester.requestFocus() }
        else if (uiState.value == SerieUIState.NONE) runCatching { rootFocusRequester.requestFocus() }
    }

    fun seekTo(ms: Long) {
        // ExoPlayer's seekTo returns Unit, so VLC's setTime runs only when there is no ExoPlayer.
        // The position is set at once because the poll does not refresh it while paused.
        exoPlayerState.value?.seekTo(ms) ?: mediaPlayerState.value?.setTime(ms)
        positionState.value = ms
    }
    fun currentPosition() = exoPlayerState.value?.currentPosition ?: mediaPlayerState.value?.time ?: 0L

    // The root takes taps, which cycle the overlay, and key events; it must hold focus for
    // EpisodeKeyHandler to see keys.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(rootFocusRequester)
            .focusable()
            .pointerInput(Unit) { detectTapGestures(onTap = { cycleUiState(uiState, coroutineScope, hideUiJob) }) }
            .onKeyEvent(EpisodeKeyHandler(isTv, navController, uiState, coroutineScope, hideUiJob))
    ) {
        // Keyed on the engine type, so a different type would rebuild the view from scratch;
        // update reapplies the aspect ratio on each recomposition.
        key(playerTypeState.value) {
            AndroidView(
                factory = { createPlayerLayout(playerTypeState, exoPlayerState, playerViewState, vlcVideoLayoutState, mediaPlayerState, it) },
                modifier = Modifier.fillMaxSize(),
                update = {
                    applyAspectRatio(aspectRatioOptions, playerTypeState, exoPlayerState, aspectRatioIndexState, mediaPlayerState, context, it)
                }
            )
        }
        // The spinner shows over the video surface until loading finishes; after that, the message
        // replaces it when no episode could be selected.
        if (!loaded) CircularProgressIndicator(color = AccentRed, modifier = Modifier.align(Alignment.Center))
        else if (selectedEpisode.value == null) Text("Episode not available", color = TextGray, modifier = Modifier.align(Alignment.Center))

        if (uiState.value == SerieUIState.BOTTOM_OVERLAY) {
            Text(
                "$serieName · S${seasonIdx + 1} E${episodeIdx + 1} · ${selectedEpisode.value?.title.orEmpty()}",
                color = Color.White, fontSize = if (isTv) 24.sp else 18.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.align(Alignment.TopStart).padding(16.dp)
            )
            EpisodeBottomControls(
                modifier = Modifier.align(Alignment.BottomCenter),
                focusRequester = controlsFocusRequester,
                isTvDevice = isTv,
                position = positionState.value,
                duration = durationState.value,
                isPlaying = isPlayingState.value,
                spacetoon = spacetoon,
                onSeek = ::seekTo,
                restartUITimer = { restartHideUiTimer(coroutineScope, hideUiJob, uiState) },
                hasPreviousEpisode = previous != null,
                onPreviousEpisode = { previous?.let { play(it.first, it.second) } },
                hasNextEpisode = next != null,
                onNextEpisode = { next?.let { play(it.first, it.second) } },
                onBackward10s = { seekTo((currentPosition() - 10_000).coerceAtLeast(0)) },
                onPlayPause = {
                    val playing = exoPlayerState.value?.isPlaying ?: mediaPlayerState.value?.isPlaying ?: false
                    if (playing) { exoPlayerState.value?.pause(); mediaPlayerState.value?.pause() }
                    else { exoPlayerState.value?.play(); mediaPlayerState.value?.play() }
                    isPlayingState.value = !playing
                },
                onForward10s = { seekTo(currentPosition() + 10_000) },
                onTrackSelection = { showTracks.value = true },
                onAspectRatioChange = {
                    toggleAspectRatio(aspectRatioOptions, context, aspectRatioIndexState, playerTypeState, playerViewState, mediaPlayerState)
                },
                onPipClick = {
                    uiState.value = SerieUIState.NONE
                    enterPiPMode(context, isPipModeState, playerTypeState, exoPlayerState, mediaPlayerState)
                },
                onPlaybackSpeedClick = { showSpeed.value = true },
                onEpisodeMenuClick = { uiState.value = SerieUIState.SIDE_MENU },
                onBackPressed = { uiState.value = SerieUIState.NONE }
            )
        }

        if (uiState.value == SerieUIState.SIDE_MENU) {
            // Picking an episode plays it and closes the menu; play() ignores indices it cannot
            // resolve.
            EpisodesSideMenu(seasons.value, seasonIdx, episodeIdx, isTv, Modifier.align(Alignment.CenterStart)) { si, ei ->
                play(si, ei)
                uiState.value = SerieUIState.NONE
            }
        }

        if (resumePosition.value > 0) {
            ResumePlaybackDialog(
                savedPosition = resumePosition.value,
                onResume = { seekTo(resumePosition.value.toLong()); resumePosition.value = 0 },
                onRestart = { seekTo(0); resumePosition.value = 0 }
            )
        }
        if (showSpeed.value) {
            PlaybackSpeedDialog(
                currentSpeed = speedState.floatValue,
                onSpeedChange = {
                    speedState.floatValue = it
                    exoPlayerState.value?.playbackParameters = PlaybackParameters(it)
                    mediaPlayerState.value?.rate = it
                },
                onDismiss = { showSpeed.value = false },
                isTvDevice = isTv
            )
        }
        if (showTracks.value) {
            TrackSelectionDialog(
                isTvDevice = isTv,
                audioTracks = audioTracksState.value,
                subtitleTracks = subtitleTracksState.value,
                activeAudioTrack = activeAudioTrackState.value,
                activeSubtitleTrack = activeSubtitleTrackState.value,
                onAudioSelected = { onAudioTrackSelected(trackSelector, activeAudioTrackState, mediaPlayerState, it) },
                onSubtitleSelected = { onSubtitleTrackSelected(trackSelector, activeSubtitleTrackState, mediaPlayerState, it) },
                onDismiss = { showTracks.value = false }
            )
        }
    }
}

/** The series player's controls: times and seek bar, then Prev, Next, -10 s, Play, +10 s, Tracks, Aspect, PiP, Speed and (TV) Menu. */
@Composable
private fun EpisodeBottomControls(
    modifier: Modifier,
    focusRequester: FocusRequester,
    isTvDevice: Boolean,
    position: Long,
    duration: Long,
    isPlaying: Boolean,
    spacetoon: Boolean,
    onSeek: (Long) -> Unit,
    restartUITimer: () -> Unit,
    hasPreviousEpisode: Boolean,
    onPreviousEpisode: () -> Unit,
    hasNextEpisode: Boolean,
    onNextEpisode: () -> Unit,
    onBackward10s: () -> Unit,
    onPlayPause: () -> Unit,
    onForward10s: () -> Unit,
    onTrackSelection: () -> Unit,
    onAspectRatioChange: () -> Unit,
    onPipClick: () -> Unit,
    onPlaybackSpeedClick: () -> Unit,
    onEpisodeMenuClick: () -> Unit,
    onBackPressed: () -> Unit
) {
    val isSliderFocused = remember { mutableStateOf(false) }
    // Index 3 is Play/Pause in the button list below, so TV focus starts there.
    val focusedIndex = remember { mutableIntStateOf(3) }
    val sliderFocusRequester = remember { FocusRequester() }
    // One requester for each of the ten possible buttons; phones use only the first nine.
    val buttonFocusRequesters = remember { List(10) { FocusRequester() } }
    // When the key handler marks the slider as focused, real focus is moved onto it.
    LaunchedEffect(isSliderFocused.value) { if (isSliderFocused.value) runCatching { sliderFocusRequester.requestFocus() } }
    val sliderKeys: (KeyEvent) -> Boolean = { event ->
        val native = event.nativeKeyEvent
        if (native.action != android.view.KeyEvent.ACTION_DOWN) false
        else when (native.keyCode) {
            // Only key-down events act: left and right jump 60 s within 0..duration. At 30 000 ms,
            // left gives 0; at 590 000 of 600 000, right gives 600 000.
            android.view.KeyEvent.KEYCODE_DPAD_LEFT -> { restartUITimer(); onSeek((position - 60_000).coerceAtLeast(0)); true }
            android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> { restartUITimer(); onSeek((position + 60_000).coerceAtMost(duration)); true }
            else -> false
        }
    }
    val buttons = listOf(
        Triple(R.drawable.ic_prev_episode, "Previous episode", onPreviousEpisode),
        Triple(R.drawable.ic_next_episode, "Next episode", onNextEpisode),
        Triple(R.drawable.ic_backward, "Rewind 10s", onBackward10s),
        Triple(if (isPlaying) R.drawable.ic_pause else R.drawable.ic_play, "Play/Pause", onPlayPause),
        Triple(R.drawable.ic_forward, "Forward 10s", onForward10s),
        Triple(R.drawable.ic_subtitles, "Subtitles", onTrackSelection),
        Triple(R.drawable.ic_aspect, "Aspect Ratio", onAspectRatioChange),
        Triple(R.drawable.picture_in_picture, "PiP Mode", onPipClick),
        Triple(R.drawable.ic_vitesse, "Speed playback", onPlaybackSpeedClick),
        Triple(R.drawable.menu, "Episodes", onEpisodeMenuClick)
    ).take(if (isTvDevice) 10 else 9)
    // EpisodesControlsKeyHandler shares focusedIndex and isSliderFocused with this column, so its
    // key moves decide which button or the slider shows focus.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color(0x99000000))
            .padding(16.dp)
            .focusRequester(focusRequester)
            .focusable()
            .onKeyEvent(
                EpisodesControlsKeyHandler(
                    restartUITimer, buttonFocusRequesters[0], isTvDevice, hasPreviousEpisode, onPreviousEpisode,
                    hasNextEpisode, onNextEpisode, onBackward10s, onPlayPause, onForward10s, spacetoon, false, {},
                    onTrackSelection, onAspectRatioChange, onPipClick, onPlaybackSpeedClick, onEpisodeMenuClick,
                    onBackPressed, isSliderFocused, focusedIndex
                )
            )
    ) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(formatTime(position), color = Color.White, fontSize = if (isTvDevice) 18.sp else 14.sp)
            Text(formatTime(duration), color = Color.White, fontSize = if (isTvDevice) 18.sp else 14.sp)
        }
        // A negative duration is coerced to 0, so the slider's range never runs backwards.
        CustomSlider(
            position.toFloat(), { onSeek(it.toLong()) }, 0f..duration.coerceAtLeast(0).toFloat(), Modifier,
            false, isSliderFocused.value, sliderFocusRequester, sliderKeys
        )
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            buttons.forEachIndexed { index, (icon, label, action) ->
                val enabled = (index != 0 || hasPreviousEpisode) && (index != 1 || hasNextEpisode)
                // The focus highlight shows only on TV, on the button at focusedIndex, and not
                // while the slider holds focus.
                FocusableIconButton(
                    isTvDevice && focusedIndex.intValue == index && !isSliderFocused.value, icon, label,
                    { if (enabled) { restartUITimer(); action() } }, buttonFocusRequesters[index], if (isTvDevice) 40.dp else 32.dp
                )
            }
        }
    }
}

/** The TV side menu: the seasons, and the episodes of the chosen season; picking one plays it. */
@Composable
private fun EpisodesSideMenu(
    seasons: List<SeasonItem>,
    seasonIdx: Int,
    episodeIdx: Int,
    isTv: Boolean,
    modifier: Modifier,
    onEpisodeSelected: (Int, Int) -> Unit
) {
    // Starts on the playing season, or 0 when none is set, and is reset whenever the playing
    // season changes.
    var shownSeason by remember(seasonIdx) { mutableIntStateOf(seasonIdx.coerceAtLeast(0)) }
    Column(
        modifier = modifier
            .fillMaxHeight()
            .width(if (isTv) 360.dp else 280.dp)
            .background(Color(0xE6000000))
            .padding(12.dp)
    ) {
        // Tapping a season tab only changes which episode list shows; nothing plays until an
        // episode is picked.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            itemsIndexed(seasons) { index, season ->
                Text(
                    "Season ${season.seasonName}",
                    color = if (index == shownSeason) AccentRed else TextWhite,
                    modifier = Modifier.clickable { shownSeason = index }.padding(8.dp)
                )
            }
        }
        LazyColumn {
            itemsIndexed(seasons.getOrNull(shownSeason)?.episodes.orEmpty()) { index, episode ->
                val playing = shownSeason == seasonIdx && index == episodeIdx
                Text(
                    "${index + 1}. ${episode.title}",
                    color = if (playing) AccentRed else TextWhite,
                    fontSize = if (isTv) 18.sp else 15.sp,
                    modifier = Modifier.fillMaxWidth().clickable { onEpisodeSelected(shownSeason, index) }.padding(10.dp)
                )
            }
        }
    }
}
