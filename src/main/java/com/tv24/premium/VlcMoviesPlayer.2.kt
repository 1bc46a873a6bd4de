package com.tv24.premium

import android.content.Context
import android.net.Uri
import android.util.Log
import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.tv24.premium.ui.GestureFeedbackOverlay
import com.tv24.premium.utils.PlayerGestureDetector
import com.tv24.premium.utils.playerGestureDetector
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

@Composable
fun ComposeMoviesScreen(
    item: Map<String, Any>,
    navController: NavController,
) {
    val context = LocalContext.current

    // The preference is read once when the screen enters composition. Later changes to it are not
    // picked up unless this state is set.
    val playerTypeState = remember {
        mutableStateOf(
            PlayerPreferences.getPlayerTypeForMoviesSeries(context)
        )
    }

    val mediaPlayerState = remember { mutableStateOf<MediaPlayer?>(null) }
    val libVLCState = remember { mutableStateOf<LibVLC?>(null) }
    val vlcVideoLayoutState = remember { mutableStateOf<VLCVideoLayout?>(null) }
    val exoPlayerState = remember { mutableStateOf<ExoPlayer?>(null) }
    val playerViewState = remember { mutableStateOf<FrameLayout?>(null) }

    val aspectRatioOptions = listOf(
        "Fit" to "fit",
        "Fill" to "fill",
        "Original" to "1:1"
    )
    // Index 1 selects "Fill" as the starting aspect ratio. The index must stay within the three
    // options.
    val currentAspectRatioIndexState = remember { mutableStateOf(1) }
    val currentAspectRatio = aspectRatioOptions[currentAspectRatioIndexState.value].second

    val showMenuState = remember { mutableStateOf(false) }

    // Only a Double id is accepted. Any other type gives 0, and every such movie then shares the
    // progress key "movies_progress_0".
    val movieId = (item["id"] as? Double ?: 0.0).toInt()
    val displayName = item["displayName"] as? String ?: "Unknown Movie"
    // A missing URL becomes an empty string, which is still handed to the player.
    val videoUrl = item["sourceUrl"] as? String ?: ""

    val isPlayingState = remember { mutableStateOf(true) }
    val positionState = remember { mutableStateOf(0L) }
    val durationState = remember { mutableStateOf(0L) }

    // Not read anywhere in this screen.
    val auxFlagState = remember { mutableStateOf(false) }

    val showResumeDialogState = remember { mutableStateOf(false) }
    val savedPlaybackPositionState = remember { mutableStateOf(0) }

    val audioTracksState = remember { mutableStateOf<List<TrackInfo>>(emptyList()) }
    val subtitleTracksState = remember { mutableStateOf<List<TrackInfo>>(emptyList()) }
    val activeAudioTrackState = remember { mutableStateOf<TrackInfo?>(null) }
    val activeSubtitleTrackState = remember { mutableStateOf<TrackInfo?>(null) }

    val showTrackSelectionState = remember { mutableStateOf(false) }
    val sharedPrefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
    val progressKey = "movies_progress_$movieId"
    val trackSelector = remember { DefaultTrackSelector(context) }
    val coroutineScope = rememberCoroutineScope()

    val playbackSpeedState = remember { mutableFloatStateOf(1.0f) }
    val showPlaybackSpeedDialogState = remember { mutableStateOf(false) }

    val bottomOverlayFocusRequester = remember { FocusRequester() }
    val rootFocusRequester = remember { FocusRequester() }

    val hideUiJobState = remember { mutableStateOf<Job?>(null) }

    val isTv = isTvDevice(context)

    // Remembered without keys, so the detector is created once and never on TV. Its lambdas read
    // the player states at call time, so they follow player swaps. ExoPlayer wins when both
    // players are non-null.
    val gestureDetector = remember {
        if (!isTv) PlayerGestureDetector(
            context = context,
            onSeekTo = {
                if (exoPlayerState.value != null) {
                    exoPlayerState.value?.seekTo(it)
                } else if (mediaPlayerState.value != null) {
                    mediaPlayerState.value?.setTime(it)
                }
                positionState.value = it
            },
            getCurrentPosition = {
                if (exoPlayerState.value != null) {
                    exoPlayerState.value?.currentPosition ?: 0L
                } else if (mediaPlayerState.value != null) {
                    mediaPlayerState.value?.time ?: 0L
                } else 0L
            },
            getDuration = {
                if (exoPlayerState.value != null) {
                    exoPlayerState.value?.duration ?: 0L
                } else if (mediaPlayerState.value != null) {
                    mediaPlayerState.value?.length ?: 0L
                } else 0L
            },
            isControlsVisible = { showMenuState.value }
        ) else null
    }

    val playerType = playerTypeState.value
    // Read once per composition, not observed. It only refreshes when some state read here
    // triggers recomposition. The when is exhaustive over both player types.
    val isPlayingback = when (playerType) {
        PlayerType.EXO_PLAYER -> exoPlayerState.value?.isPlaying ?: false
        PlayerType.VLC_PLAYER -> mediaPlayerState.value?.isPlaying ?: false
    }

    val isPipModeState = remember { mutableStateOf(false) }

    LifecycleAwarePlayer(
        playerType = playerTypeState.value,
        exoPlayer = exoPlayerState.value,
        mediaPlayer = mediaPlayerState.value,
        isPlaying = isPlayingback,
        isPipMode = isPipModeState.value
    )

    // Runs again when the URL or the player type changes. Each run builds a fresh player of the
    // selected type and releases the previous instance of that same type first. Players of the
    // other type are released by the DisposableEffect keyed on the player type.
    LaunchedEffect(videoUrl, playerTypeState.value) {
        Log.d("video url", videoUrl)
        if (playerTypeState.value == PlayerType.EXO_PLAYER) {
            exoPlayerState.value?.release()
            try {
                // Buffer durations are in milliseconds. Playback waits to buffer at least 30 s and
                // at most 60 s. It starts once 2.5 s are buffered, or 5 s after a rebuffer.
                val player = ExoPlayer.Builder(context)
                    .setRenderersFactory(
                        DefaultRenderersFactory(context)
                            .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
                    )
                    .setLoadControl(
                        DefaultLoadControl.Builder()
                            .setBufferDurationsMs(30_000, 60_000, 2_500, 5_000)
                            .build()
                    )
                    .build()
                    .apply {
                        setMediaItem(MediaItem.fromUri(videoUrl))
                        prepare()
                        play()
                        // ExoPlayer delivers listener callbacks on the application looper.
                        // Registering after play() inside this main-thread block therefore still
                        // sees the first track change.
                        addListener(ExoTrackListener(audioTracksState, subtitleTracksState))
                    }
                exoPlayerState.value = player
            } catch (e: Exception) {
                Log.e("ExoPlayer", "Init error", e)
            }
        } else if (playerTypeState.value == PlayerType.VLC_PLAYER) {
            // Teardown order matters. Stop playback, detach the video views, release the player,
            // then release the LibVLC instance the player was created from.
            mediaPlayerState.value?.stop()
            mediaPlayerState.value?.detachViews()
            mediaPlayerState.value?.release()
            libVLCState.value?.release()

            try {
                val vlc = LibVLC(
                    context, arrayListOf(
                        "--network-caching=1500",
                        "--avcodec-codec=h264",
                        "--avcodec-hw=mediacodec",
                        "--no-drop-late-frames",
                        "--no-skip-frames",
                        "--android-display-chroma",
                        "--avcodec-skiploopfilter=1",
                        "--avcodec-fast",
                        "--sub-autodetect-file"
                    )
                )

                val mediaPlayer = MediaPlayer(vlc)
                mediaPlayer.setVideoTrackEnabled(true)

                val media = Media(vlc, Uri.parse(videoUrl)).apply {
                    // Per-media options apply to this Media only. The caching value repeats the
                    // instance-level 1500 ms.
                    addOption(":http-user-agent=Mozilla/5.0 (Windows NT 10.0; Win64; x64)")
                    addOption(":http-referrer=https://www.dailymotion.com/")
                    addOption(":http-reconnect")
                    addOption(":network-caching=1500")
                }

                media.parse()
                mediaPlayer.apply {

                    setMedia(media)
                    setEventListener { event ->
                        when (event.type) {
                            // Both track lists are rebuilt from scratch on every Playing event,
                            // including after a pause and resume. Each rebuild replaces what the
                            // dialog shows. groupIndex is always 0 here, and trackIndex holds
                            // VLC's own track id, not a list position.
                            MediaPlayer.Event.Playing -> {
                                val audioTracksList = ArrayList<TrackInfo>()
                                val subtitleTracksList = ArrayList<TrackInfo>()

                                audioTracks?.forEachIndexed { index, desc ->
                                    audioTracksList.add(
                                        TrackInfo(
                                            groupIndex = 0,
                                            trackIndex = desc.id,
                                            name = desc.name ?: "Audio ${index + 1}"
                                        )
                                    )
                                }

                                spuTracks?.forEachIndexed { index, desc ->
                                    subtitleTracksList.add(
                                        TrackInfo(
                                            groupIndex = 0,
                                            trackIndex = desc.id,
                                            name = desc.name ?: "Subtitle ${index + 1}"
                                        )
                                    )
                                }

                                audioTracksState.value = audioTracksList
                                subtitleTracksState.value = subtitleTracksList
                            }

                            MediaPlayer.Event.EncounteredError -> Log.e("VLC", "Playback error")
                        }
                    }
                    play()
                }
                // These states are assigned only after play() has been called without throwing. If
                // construction fails, the states keep pointing at the objects released above.
                libVLCState.value = vlc
                mediaPlayerState.value = mediaPlayer

                // Attaches only if the VLCVideoLayout already exists. On the first run the view
                // may not be created yet, and nothing is attached here.
                vlcVideoLayoutState.value?.let { layout ->
                    mediaPlayer.attachViews(layout, null, false, false)
                }
            } catch (e: Exception) {
                Log.e("VLC", "Init error", e)
            }
        }
    }
    // Keyed on the player type, so onDispose releases both engines when the user switches engines
    // and again when the screen leaves composition.
    DisposableEffect(playerTypeState.value) {
        onDispose {
            releasePlayers(exoPlayerState, mediaPlayerState, libVLCState)
        }
    }
    /**
     * Hide player controls immediately
     */
    val hideUI: () -> Unit = {
        showMenuState.value = false
    }

    // Polls every 500 ms and updates only while a player reports isPlaying. When paused, the last
    // position stays on screen. Restarts whenever either player instance is replaced.
    LaunchedEffect(exoPlayerState.value, mediaPlayerState.value) {
        while (true) {
            if (exoPlayerState.value?.isPlaying == true) {
                positionState.value = exoPlayerState.value!!.currentPosition
                durationState.value = exoPlayerState.value!!.duration
            } else if (mediaPlayerState.value?.isPlaying == true) {
                positionState.value = mediaPlayerState.value!!.time
                durationState.value = mediaPlayerState.value!!.length
            }
            delay(500)
        }
    }

    // Moves focus to the bottom controls when they appear and back to the root Box when they hide.
    // Without this, D-pad key events would stop reaching the root onKeyEvent.
    LaunchedEffect(showMenuState.value) {
        if (showMenuState.value) {
            bottomOverlayFocusRequester.requestFocus()
        } else {
            rootFocusRequester.requestFocus()
        }
    }
    LaunchedEffect(movieId) {
        Log.d("item map", item.toString())
        // The saved value is a position in milliseconds, later passed to seekTo/setTime. The
        // resume dialog appears only when it is above 1483. Smaller values start playback from the
        // beginning without asking.
        val savedPos = sharedPrefs.getInt(progressKey, 0)
        Log.d("Saved Position", savedPos.toString())
        Log.d("SAVED PROGRESS KEY", progressKey.toString())
        if (savedPos > 1483) {
            savedPlaybackPositionState.value = savedPos
            showResumeDialogState.value = true
        }
    }
    // Keyed on Unit, so progress is saved once, when the screen leaves composition, under the
    // per-movie key.
    DisposableEffect(Unit) {
        onDispose {
            saveProgressOnDispose(sharedPrefs, progressKey, exoPlayerState)
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .fillMaxWidth()
            .background(Color.Black)
            .focusRequester(rootFocusRequester)
            .focusable()
            .then(
                if (!isTv)
                    gestureDetector?.let { detector ->
                        Modifier.playerGestureDetector(
                            detector = detector,
                            isControlsVisible = !showMenuState.value
                        )
                    } ?: Modifier
                else Modifier
            )
            .pointerInput(Unit) {
                // Each tap toggles the controls and restarts the auto-hide timer. A tap that hides
                // the menu also starts the timer, which is harmless.
                detectTapGestures(onTap = {
                    showMenuState.value = !showMenuState.value
                    coroutineScope.restartHideUiTimer(hideUiJobState, showMenuState)
                })
            }.onKeyEvent {
                handleKeyEvent(
                    it,
                    isTv,
                    navController,
                    showMenuState,
                    coroutineScope,
                    hideUiJobState
                )
            }
    ) {
        // The key forces AndroidView to be recreated when the engine changes. This way the factory
        // builds the view type the new player needs instead of reusing the old one.
        key(playerTypeState.value) {
            AndroidView(
                factory = { viewContext ->
                    playerTypeState.createPlayerView(
                        exoPlayerState,
                        playerViewState,
                        vlcVideoLayoutState,
                        mediaPlayerState,
                        viewContext
                    )
                },
                modifier = Modifier.fillMaxSize(),
                update = { layout ->
                    playerTypeState.configureAspectRatio(
                        aspectRatioOptions,
                        exoPlayerState,
                        currentAspectRatioIndexState,
                        mediaPlayerState,
                        context,
                        layout
                    )
                }
            )
        }

        if (showResumeDialogState.value) {
            ResumePlaybackDialog(
                savedPosition = savedPlaybackPositionState.value,
                onResume = {
                    if (exoPlayerState.value != null) {
                        // The saved position is an Int in milliseconds, widened to Long for the
                        // seek.
                        exoPlayerState.value
                            ?.seekTo(savedPlaybackPositionState.value.toLong())
                        exoPlayerState.value?.play()
                    } else if (mediaPlayerState.value != null) {
                        mediaPlayerState.value
                            ?.setTime(savedPlaybackPositionState.value.toLong())
                        mediaPlayerState.value?.play()
                    }
                    showResumeDialogState.value = false
                },
                onRestart = {
                    if (exoPlayerState.value != null) {
                        exoPlayerState.value?.seekTo(0)
                        exoPlayerState.value?.play()
                    } else if (mediaPlayerState.value != null) {
                        mediaPlayerState.value?.setTime(0L)
                        mediaPlayerState.value?.play()
                    }
                    showResumeDialogState.value = false
                }
            )
        }

        if (showMenuState.value) {
           // Rating is parsed from its string form, so both numeric and text values work. Anything
           // non-numeric shows as 0.0.
           MovieTitle(
               displayName = displayName,
               modifier = Modifier.align(Alignment.TopStart).padding(16.dp),
               fontSize = if (isTv) 24.sp else 18.sp,
               rating = item["rating"]?.toString()?.toDoubleOrNull() ?: 0.0,
               genre = item["genre"]?.toString() ?: ""
           )
        }

        if (showMenuState.value) {
            Box(
                modifier = Modifier.align(Alignment.BottomCenter)
            ) {


                MovieBottomControls(
                    focusRequester = bottomOverlayFocusRequester,
                    isTv = isTv,
                    position = positionState.value,
                    duration = durationState.value,
                    isPlaying = isPlayingState.value,
                    onSeek = {
                        if (exoPlayerState.value != null) exoPlayerState.value
                            ?.seekTo(it)
                        else if (mediaPlayerState.value != null) mediaPlayerState.value
                                ?.setTime(it)
                        positionState.value = it
                    },
                    onRestartHideUi = {
                        coroutineScope.restartHideUiTimer(hideUiJobState, showMenuState)
                    },
                    onPlayPause = {
                        if (exoPlayerState.value != null) {
                            if (exoPlayerState.value!!.isPlaying) exoPlayerState.value
                                ?.pause()
                            else exoPlayerState.value?.play()
                        } else if (mediaPlayerState.value != null) {
                            if (mediaPlayerState.value!!.isPlaying) mediaPlayerState.value
                                ?.pause()
                            else mediaPlayerState.value?.play()
                        }
                        isPlayingState.value = !isPlayingState.value
                    },
                    onForward = {
                        if (exoPlayerState.value != null) exoPlayerState.value
                            ?.seekTo(
                                (exoPlayerState.value?.currentPosition ?: 0L) + 10_000
                            )
                        else if (mediaPlayerState.value != null) mediaPlayerState.value
                                ?.setTime((mediaPlayerState.value?.time ?: 0L) + 10_000)
                    },
                    onRewind = {
                        if (exoPlayerState.value != null) exoPlayerState.value
                            ?.seekTo(
                                (exoPlayerState.value?.currentPosition ?: 0L) - 10_000
                            )
                        else if (mediaPlayerState.value != null) mediaPlayerState.value
                                ?.setTime((mediaPlayerState.value?.time ?: 0L) - 10_000)
                    },
                    onShowTracks = { showTrackSelectionState.value = true },
                    onToggleAspect = {
                        toggleAspectRatio(
                            aspectRatioOptions, context, currentAspectRatioIndexState,
                            playerTypeState,
                            playerViewState,
                            mediaPlayerState
                        )
                    },
                    onPip = {
                        hideUI()
                        enterPiPMode(
                            context,
                            isPipModeState,
                            playerTypeState,
                            exoPlayerState,
                            mediaPlayerState
                        )
                    },
                    onShowSpeed = { showPlaybackSpeedDialogState.value = true },
                    onBack = { navController.popBackStack() },
                    onHideMenu = { showMenuState.value = false }
                )
            }
        }

        if (showPlaybackSpeedDialogState.value) {
            // The speed is applied to whichever players exist. The chosen value is kept in
            // playbackSpeedState, not reapplied when a new player is built.
            PlaybackSpeedDialog(
                currentSpeed = playbackSpeedState.floatValue,
                onSpeedChange = {
                    playbackSpeedState.floatValue = it
                    exoPlayerState.value?.setPlaybackParameters(PlaybackParameters(it))
                    mediaPlayerState.value?.rate = it
                },
                onDismiss = { showPlaybackSpeedDialogState.value = false },
                isAdult = isTv
            )
        }

        if (showTrackSelectionState.value) {
            TrackSelectionDialog(
                isAdultDevice = isTv,
                audioTracks = audioTracksState.value,
                subtitleTracks = subtitleTracksState.value,
                activeAudioTrack = activeAudioTrackState.value,
                activeSubtitleTrack = activeSubtitleTrackState.value,
                onAudioSelected = {
                    onAudioTrackSelected(
                        trackSelector,
                        activeAudioTrackState,
                        mediaPlayerState,
                        it
                    )
                },
                onSubtitleSelected = {
                    onSubtitleTrackSelected(
                        trackSelector,
                        activeSubtitleTrackState,
                        mediaPlayerState,
                        it
                    )
                },
                onDismiss = { showTrackSelectionState.value = false }
            )
        }

        // Gesture Feedback Overlay for mobile/tablet devices
        if (!isTv && gestureDetector != null) {
            GestureFeedbackOverlay(
                gestureType = gestureDetector.gestureType.value,
                gestureValue = gestureDetector.gestureValue.value,
                gestureProgress = gestureDetector.gestureProgress.value,
                showFeedback = gestureDetector.showGestureFeedback.value,
                modifier = Modifier.align(Alignment.Center)
            )
        }
    }
}
