/*
 * Plays a movie item on Android through either ExoPlayer or libVLC inside a Compose screen, with a
 * tap- or D-pad-driven overlay of controls on top of the video. ComposeMovies keeps the screen
 * awake and hands off to ComposeMoviesScreen. That screen keeps both engines, their views, the
 * playback position, the track lists and the dialog flags in remembered state. Its effects build
 * the chosen engine when the URL or player type changes, poll the position every 500 ms, and
 * release the engines and save progress when the screen leaves. The top-level helpers build the
 * Android view for the active engine, map the aspect choice onto it and pass track choices to both
 * engines. ComposeMoviesFromLink decodes a JSON link and drives a libVLC player with its own hide
 * countdown, lifecycle handling, sleep timer and PiP button, reusing MovieBottomControls, whose TV
 * key handling walks an index from 0 to 7 across its buttons.
 */
package com.tv24.premium

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.util.Rational
import android.view.KeyEvent as NativeKeyEvent
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.util.UnstableApi
import androidx.navigation.NavController
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.tv24.premium.ui.GestureFeedbackOverlay
import com.tv24.premium.utils.PlayerGestureDetector
import com.tv24.premium.utils.playerGestureDetector
import java.net.URLDecoder
import java.util.concurrent.Executors
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.interfaces.IMedia
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

// Entry point of the movies player: resolves the host window, keeps the screen on while the
// player is shown, and hands off to the screen composable.
@Composable
fun ComposeMovies(
    item: Map<String, Any>,
    context: Context = LocalContext.current,
    navController: NavController
) {
    // The window is looked up once per composition lifetime; the cast requires the passed context
    // to be an Activity and throws ClassCastException on first composition otherwise.
    val window = remember {
        (context as Activity).window
    }

    // Keyed on Unit, so the keep-screen-on flag is added once when the player appears and cleared
    // only when it leaves; without the onDispose branch the window would stay awake on the screens
    // that follow.
    DisposableEffect(Unit) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        onDispose {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    ComposeMoviesScreen(item, navController)

}

/**
 * Owns all state for the two-engine player: remembered holders for each engine and its view,
 * polled position and duration, resume, track and speed dialog flags, and a focus pair that moves
 * D-pad focus between the root box and the controls. Every control callback looks up the engine
 * through its state holder at call time and tries ExoPlayer first, so callbacks keep working after
 * the creation effect swaps the instance.
 */
@Composable
fun ComposeMoviesScreen(
    item: Map<String, Any>,
    navController: NavController,
) {
    val context = LocalContext.current

    // The player type is read from preferences only once; changing this state re-runs the creation
    // effect, replaces the AndroidView through key() and triggers the release effect keyed on it.
    val playerTypeState = remember {
        mutableStateOf(
            PlayerPreferences.getPlayerTypeForMoviesSeries(context)
        )
    }

    // These holders start null and are filled by the creation effect (engines) and by
    // createPlayerLayout (views); the callbacks below decide which engine to drive by checking
    // which holder is non-null.
    val mediaPlayerState = remember { mutableStateOf<MediaPlayer?>(null) }
    val libVLCState = remember { mutableStateOf<LibVLC?>(null) }
    val vlcVideoLayoutState = remember { mutableStateOf<VLCVideoLayout?>(null) }
    val exoPlayerState = remember { mutableStateOf<ExoPlayer?>(null) }
    val playerViewState = remember { mutableStateOf<PlayerView?>(null) }

    // Only the second element of each pair matters to applyAspectRatio: "fill" and "1:1" are
    // matched by name and anything else falls through to fit.
    val aspectRatioOptions = listOf(
        "Fit" to "fit",
        "Fill" to "fill",
        "Original" to "1:1"
    )
    // Starts at index 1, so the first frame uses "Fill" (RESIZE_MODE_FILL on ExoPlayer, the screen
    // pixel ratio on libVLC) rather than "Fit".
    val currentAspectRatioIndexState = remember { mutableStateOf(1) }
    val currentAspectRatio = aspectRatioOptions[currentAspectRatioIndexState.value].second

    val showMenuState = remember { mutableStateOf(false) }

    // Only a Double id is accepted; a missing id or one of any other type becomes 0, and every
    // such item then shares the progress key movies_progress_0.
    val movieId = (item["id"] as? Double ?: 0.0).toInt()
    val displayName = item["displayName"] as? String ?: "Unknown Movie"
    // A missing sourceUrl becomes an empty string, which is still handed to the engine as the
    // media URI.
    val videoUrl = item["sourceUrl"] as? String ?: ""

    // Starts true and is flipped by every play/pause press; it drives the play/pause icon and is
    // not read back from the engine.
    val isPlayingState = remember { mutableStateOf(true) }
    // Position and duration are in milliseconds, written by the 500 ms poll and by the seek
    // callbacks.
    val positionState = remember { mutableStateOf(0L) }
    val durationState = remember { mutableStateOf(0L) }

    // Not read anywhere in this screen.
    val auxFlagState = remember { mutableStateOf(false) }

    // The resume flag and the saved position are set together by the saved-progress effect and
    // read by ResumePlaybackDialog's callbacks.
    val showResumeDialogState = remember { mutableStateOf(false) }
    val savedPlaybackPositionState = remember { mutableStateOf(0) }

    // Filled by the ExoPlayer tracks listener or by the libVLC Playing event; the active entries
    // change only through the two track selection helpers.
    val audioTracksState = remember { mutableStateOf<List<TrackInfo>>(emptyList()) }
    val subtitleTracksState = remember { mutableStateOf<List<TrackInfo>>(emptyList()) }
    val activeAudioTrackState = remember { mutableStateOf<TrackInfo?>(null) }
    val activeSubtitleTrackState = remember { mutableStateOf<TrackInfo?>(null) }

    val showTrackSelectionState = remember { mutableStateOf(false) }
    // Progress for each movie lives in the "AppPrefs" file under progressKey; the resume check
    // reads it here and saveProgressOnDispose receives the same file and key.
    val sharedPrefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
    val progressKey = "movies_progress_$movieId"
    // Remembered so that the ExoPlayer and the track selection helpers share one selector
    // instance; overrides only reach the player through the selector it was built with.
    val trackSelector = remember { DefaultTrackSelector(context) }
    // The scope behind the auto-hide jobs; its coroutines are cancelled when this screen leaves
    // composition.
    val coroutineScope = rememberCoroutineScope()

    // Applied to whichever engine exists when the speed dialog reports a change; 1.0 is normal
    // speed.
    val playbackSpeedState = remember { mutableFloatStateOf(1.0f) }
    val showPlaybackSpeedDialogState = remember { mutableStateOf(false) }

    // One requester for the controls overlay and one for the root box; the showMenu effect moves
    // focus between them so D-pad keys reach the right handler.
    val bottomOverlayFocusRequester = remember { FocusRequester() }
    val rootFocusRequester = remember { FocusRequester() }

    // Holds the current auto-hide job so restartHideUiTimer can cancel it before starting a fresh
    // one.
    val hideUiJobState = remember { mutableStateOf<Job?>(null) }

    val isTv = isTvDevice(context)

    // Built once and null on TV devices. Its seek, position and duration lambdas read the engine
    // holders at call time, so they follow the player after a type or URL change.
    val gestureDetector = remember {
        if (!isTv) PlayerGestureDetector(
            context = context,
            onSeekTo = {
                if (exoPlayerState.value != null) {
                    // ExoPlayer takes priority when both holders are set; positionState is written
                    // straight away so the UI does not wait for the next 500 ms poll.
                    exoPlayerState.value?.seekTo(it)
                } else if (mediaPlayerState.value != null) {
                    mediaPlayerState.value?.setTime(it)
                }
                positionState.value = it
            },
            getCurrentPosition = {
                if (exoPlayerState.value != null) {
                    // With no engine yet, the detector sees position 0.
                    exoPlayerState.value?.currentPosition ?: 0L
                } else if (mediaPlayerState.value != null) {
                    mediaPlayerState.value?.time ?: 0L
                } else 0L
            },
            getDuration = {
                if (exoPlayerState.value != null) {
                    // ExoPlayer's duration is passed through unchanged, so before the length is
                    // known the detector receives C.TIME_UNSET.
                    exoPlayerState.value?.duration ?: 0L
                } else if (mediaPlayerState.value != null) {
                    mediaPlayerState.value?.length ?: 0L
                } else 0L
            },
            isControlsVisible = { showMenuState.value }
        ) else null
    }

    // Read at composition time from the engine itself; neither ExoPlayer.isPlaying nor
    // MediaPlayer.isPlaying is Compose state, so this value changes only when something else
    // recomposes the screen.
    val playerType = playerTypeState.value
    val isPlayingback = when (playerType) {
        PlayerType.EXO_PLAYER -> exoPlayerState.value?.isPlaying ?: false
        PlayerType.VLC_PLAYER -> mediaPlayerState.value?.isPlaying ?: false
    }

    // Set to true by enterPiPMode and passed to LifecycleAwarePlayer together with the current
    // engine.
    val isPipModeState = remember { mutableStateOf(false) }

    LifecycleAwarePlayer(
        playerType = playerTypeState.value,
        exoPlayer = exoPlayerState.value,
        mediaPlayer = mediaPlayerState.value,
        isPlaying = isPlayingback,
        isPipMode = isPipModeState.value
    )

    // Re-runs whenever the URL or the player type changes. Each branch first tears down the
    // previous engine of its own kind, then builds a new one and publishes it through its state
    // holder, which restarts the position poll and lets the AndroidView update attach it.
    LaunchedEffect(videoUrl, playerTypeState.value) {
        Log.d("video url", videoUrl)
        if (playerTypeState.value == PlayerType.EXO_PLAYER) {
            // The previous ExoPlayer is released before a new one is built, so two decoders never
            // play the same stream at once.
            exoPlayerState.value?.release()
            try {
                // Extension decoders are preferred over platform ones when present; the load
                // control buffers at least 30 s and at most 60 s, starts playback after 2.5 s and
                // resumes after a rebuffer once 5 s are buffered.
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
                    .setTrackSelector(trackSelector)
                    .build()
                    .apply {
                        // prepare and play are called before the instance reaches state, so
                        // playback starts even before a PlayerView is attached;
                        // PlayerTracksListener writes the audio and subtitle lists into their
                        // state holders.
                        setMediaItem(MediaItem.fromUri(videoUrl))
                        prepare()
                        play()
                        addListener(PlayerTracksListener(audioTracksState, subtitleTracksState))
                    }
                // Publishing the player restarts the poll effect keyed on it and gives the
                // AndroidView update a player to set on its PlayerView.
                exoPlayerState.value = player
            } catch (e: Exception) {
                Log.e("ExoPlayer", "Init error", e)
            }
        } else if (playerTypeState.value == PlayerType.VLC_PLAYER) {
            // Teardown order: stop, detach from the video layout, release the player, then release
            // the LibVLC instance that created it, since the player depends on that instance.
            mediaPlayerState.value?.stop()
            mediaPlayerState.value?.detachViews()
            mediaPlayerState.value?.release()
            libVLCState.value?.release()

            try {
                // Engine-wide options: 1500 ms network caching, H.264 through the avcodec module
                // with mediacodec hardware decoding, no dropping or skipping of late frames, fast
                // decoding, and automatic pickup of subtitle files.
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

                // The player is bound to the LibVLC instance above, and video output is enabled
                // before any media is set.
                val mediaPlayer = MediaPlayer(vlc)
                mediaPlayer.setVideoTrackEnabled(true)

                // Per-media options add HTTP headers, reconnection on dropped HTTP streams and the
                // same 1500 ms caching for this media.
                val media = Media(vlc, Uri.parse(videoUrl)).apply {
                    addOption(":http-user-agent=Mozilla/5.0 (Windows NT 10.0; Win64; x64)")
                    addOption(":http-referrer=https://www.dailymotion.com/")
                    addOption(":http-reconnect")
                    addOption(":network-caching=1500")
                }

                // The media is parsed before it is handed to the player.
                media.parse()
                mediaPlayer.apply {

                    setMedia(media)
                    // On every Playing event both track lists are rebuilt from scratch, so they
                    // mirror libVLC's current tracks. groupIndex is always 0 and trackIndex holds
                    // libVLC's own track id, which setAudioTrack and setSpuTrack take later.
                    setEventListener { event ->
                        when (event.type) {
                            MediaPlayer.Event.Playing -> {
                                val audioTracksList = ArrayList<TrackInfo>()
                                val subtitleTracksList = ArrayList<TrackInfo>()

                                // A track without a name is labelled from its list position, so an
                                // unnamed third audio track reads "Audio 3".
                                audioTracks?.forEachIndexed { index, desc ->
                                    audioTracksList.add(
                                        TrackInfo(
                                            groupIndex = 0,
                                            trackIndex = desc.id,
                                            label = desc.name ?: "Audio ${index + 1}"
                                        )
                                    )
                                }

                                spuTracks?.forEachIndexed { index, desc ->
                                    subtitleTracksList.add(
                                        TrackInfo(
                                            groupIndex = 0,
                                            trackIndex = desc.id,
                                            label = desc.name ?: "Subtitle ${index + 1}"
                                        )
                                    )
                                }

                                audioTracksState.value = audioTracksList
                                subtitleTracksState.value = subtitleTracksList
                            }

                            // Playback errors are only logged; no state changes and nothing is
                            // shown to the user.
                            MediaPlayer.Event.EncounteredError -> Log.e("VLC", "Playback error")
                        }
                    }
                    // play() runs before the views are attached; video appears once either the
                    // block below or createPlayerLayout attaches the VLCVideoLayout.
                    play()
                }
                // Both holders are published only after play(), and only on success; an exception
                // leaves them as the previous release left them.
                libVLCState.value = vlc
                mediaPlayerState.value = mediaPlayer

                // When the layout already exists (same type, new URL) the new player is attached
                // here; on a fresh layout the factory or update does the attaching instead.
                vlcVideoLayoutState.value?.let { layout ->
                    mediaPlayer.attachViews(layout, null, false, false)
                }
            } catch (e: Exception) {
                Log.e("VLC", "Init error", e)
            }
        }
    }
    // Keyed on the player type, so releasePlayers runs both when the screen leaves and when the
    // type switches, and it gets all three holders so it can reach either engine.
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

    // Restarts whenever either engine instance changes and is cancelled with the screen. Values
    // are copied only while an engine reports playing, so a paused player keeps its last position
    // and duration on screen.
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

    // When the menu opens, focus moves to the controls so their D-pad handler sees keys; when it
    // closes, focus returns to the root box whose key handler reopens it.
    LaunchedEffect(showMenuState.value) {
        if (showMenuState.value) {
            bottomOverlayFocusRequester.requestFocus()
        } else {
            rootFocusRequester.requestFocus()
        }
    }
    // Runs once per movie id. A missing key reads as 0, and only a saved position above 1483 shows
    // the resume dialog; that value is later passed to seekTo and setTime as milliseconds.
    LaunchedEffect(movieId) {
        Log.d("item map", item.toString())
        val savedPos = sharedPrefs.getInt(progressKey, 0)
        Log.d("Saved Position", savedPos.toString())
        Log.d("SAVED PROGRESS KEY", progressKey)
        if (savedPos > 1483) {
            savedPlaybackPositionState.value = savedPos
            showResumeDialogState.value = true
        }
    }
    // Keyed on Unit, so progress is saved once, when the screen leaves, from whichever engine
    // holder is still set.
    DisposableEffect(Unit) {
        onDispose {
            saveProgressOnDispose(sharedPrefs, progressKey, exoPlayerState, mediaPlayerState)
        }
    }

    // The root box takes focus for key events; on non-TV devices the gesture modifier is added,
    // told that controls are hidden so it knows when to act. Taps toggle the menu and key events
    // go to handleKeyEvent.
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
                // Every tap flips the menu and restarts the 5 s timer; a tap that hides the menu
                // also starts one, which then finds the menu already hidden and does nothing.
                detectTapGestures(onTap = {
                    showMenuState.value = !showMenuState.value
                    restartHideUiTimer(coroutineScope, hideUiJobState, showMenuState)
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
        // key() discards the AndroidView when the type changes so the factory runs again and
        // builds the other kind of view; otherwise update would keep getting the old view and
        // applyAspectRatio's casts would return early.
        key(playerTypeState.value) {
            // The factory runs once per key and creates the view; update runs on the first layout
            // and on each recomposition that reads changed state, re-setting the player and
            // re-applying the aspect ratio.
            AndroidView(
                factory = { viewContext ->
                    createPlayerLayout(
                        playerTypeState,
                        exoPlayerState,
                        playerViewState,
                        vlcVideoLayoutState,
                        mediaPlayerState,
                        viewContext
                    )
                },
                modifier = Modifier.fillMaxSize(),
                update = { layout ->
                    applyAspectRatio(
                        aspectRatioOptions,
                        playerTypeState,
                        exoPlayerState,
                        currentAspectRatioIndexState,
                        mediaPlayerState,
                        context,
                        layout
                    )
                }
            )
        }

        // Both buttons close the dialog; Resume seeks to the saved millisecond position, Restart
        // seeks to 0, and each then calls play on whichever engine exists.
        if (showResumeDialogState.value) {
            ResumePlaybackDialog(
                savedPosition = savedPlaybackPositionState.value,
                onResume = {
                    if (exoPlayerState.value != null) {
                        // The saved position is stored as an Int and widened to Long for the seek.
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

        // The title and the bottom controls render only while the menu is visible; hiding it
        // removes them from composition.
        if (showMenuState.value) {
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


                // Wires the shared overlay to this screen's engines; each callback checks
                // ExoPlayer first, and the seek callback writes positionState at once as the
                // gesture detector does.
                MovieBottomControls(
                    focusRequester = bottomOverlayFocusRequester,
                    isTvDevice = isTv,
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
                    restartUITimer = {
                        restartHideUiTimer(coroutineScope, hideUiJobState, showMenuState)
                    },
                    onPlayPause = {
                        if (exoPlayerState.value != null) {
                            // Play/pause follows the engine's own isPlaying, while isPlayingState
                            // is flipped on its own, so the icon tracks presses rather than the
                            // engine's reported state.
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
                    onForward10s = {
                        if (exoPlayerState.value != null) exoPlayerState.value
                            ?.seekTo(
                                (exoPlayerState.value?.currentPosition ?: 0L) + 10_000
                            )
                        else if (mediaPlayerState.value != null) mediaPlayerState.value
                                ?.setTime((mediaPlayerState.value?.time ?: 0L) + 10_000)
                    },
                    onBackward10s = {
                        if (exoPlayerState.value != null) exoPlayerState.value
                            ?.seekTo(
                                (exoPlayerState.value?.currentPosition ?: 0L) - 10_000
                            )
                        else if (mediaPlayerState.value != null) mediaPlayerState.value
                                ?.setTime((mediaPlayerState.value?.time ?: 0L) - 10_000)
                    },
                    onTrackSelection = { showTrackSelectionState.value = true },
                    onAspectRatioChange = {
                        toggleAspectRatio(
                            aspectRatioOptions, context, currentAspectRatioIndexState,
                            playerTypeState,
                            playerViewState,
                            mediaPlayerState
                        )
                    },
                    onPipClick = {
                        hideUI()
                        enterPiPMode(
                            context,
                            isPipModeState,
                            playerTypeState,
                            exoPlayerState,
                            mediaPlayerState
                        )
                    },
                    onPlaybackSpeedClick = { showPlaybackSpeedDialogState.value = true },
                    onExitClick = { navController.popBackStack() },
                    onBackPressed = { showMenuState.value = false }
                )
            }
        }

        // The chosen speed is sent to both holders; the null-safe calls leave out whichever engine
        // is absent.
        if (showPlaybackSpeedDialogState.value) {
            PlaybackSpeedDialog(
                currentSpeed = playbackSpeedState.floatValue,
                onSpeedChange = {
                    playbackSpeedState.floatValue = it
                    exoPlayerState.value?.setPlaybackParameters(PlaybackParameters(it))
                    mediaPlayerState.value?.rate = it
                },
                onDismiss = { showPlaybackSpeedDialogState.value = false },
                isTvDevice = isTv
            )
        }

        // The selection helpers update the active track in state and send the choice to both
        // engines.
        if (showTrackSelectionState.value) {
            TrackSelectionDialog(
                isTvDevice = isTv,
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
            // Reads the detector's state on each recomposition so the feedback follows the current
            // gesture.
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

// Movie player helpers: entering picture-in-picture mode, restarting the auto-hide timer
// for the controls, building and updating the video views, applying the aspect ratio,
// and selecting audio and subtitle tracks.

internal fun enterPiPMode(
    context: Context,
    isPipMode: MutableState<Boolean>,
    playerType: MutableState<PlayerType>,
    exoPlayer: MutableState<ExoPlayer?>,
    mediaPlayer: MutableState<MediaPlayer?>
) {
    // The flag is set before the API check, so it is true on every call.
    isPipMode.value = true
    // PictureInPictureParams needs API 26 (O); below that only the flag changes.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // A context that is not an Activity leaves the method before anything else happens.
        val activity = context as? Activity ?: return
        when (playerType.value) {
            // The active engine is told to play so the small window shows moving video.
            PlayerType.EXO_PLAYER -> exoPlayer.value?.play()
            PlayerType.VLC_PLAYER -> mediaPlayer.value?.play()
        }
        // The window ratio is always 16:9, whatever the video's own shape.
        val params = PictureInPictureParams.Builder()
            .setAspectRatio(Rational(16, 9))
            .build()
        activity.enterPictureInPictureMode(params)
    }
}

/**
 * Keeps a single pending auto-hide: the previous job is cancelled before a new 5 s one starts, so
 * taps at t=0 s and t=3 s hide the menu at t=8 s, not at t=5 s.
 */
fun restartHideUiTimer(
    coroutineScope: CoroutineScope,
    hideUiJob: MutableState<Job?>,
    showMenu: MutableState<Boolean>
) {
    hideUiJob.value?.cancel()
    hideUiJob.value = coroutineScope.launch {
        delay(5000)
        // The check keeps an already hidden menu unchanged when the timer fires.
        if (showMenu.value) showMenu.value = false
    }
}

/**
 * Builds the Android view for the current player type and stores it in the matching holder so the
 * creation effect and later updates can find it.
 */
internal fun createPlayerLayout(
    playerType: MutableState<PlayerType>,
    exoPlayer: MutableState<ExoPlayer?>,
    playerView: MutableState<PlayerView?>,
    vlcVideoLayout: MutableState<VLCVideoLayout?>,
    mediaPlayer: MutableState<MediaPlayer?>,
    ctx: Context
): FrameLayout = when (playerType.value) {
    // The built-in controller is off because the Compose overlay draws the controls; FIT is only
    // the start value, since applyAspectRatio sets the real mode on update.
    PlayerType.EXO_PLAYER -> PlayerView(ctx).apply {
        useController = false
        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        player = exoPlayer.value
    }.also { playerView.value = it }

    // The layout is published before the attach so the creation effect can see it; the attach
    // happens only when a player exists and reports its views as not attached.
    PlayerType.VLC_PLAYER -> VLCVideoLayout(ctx).also { vlcVideoLayout.value = it }.apply {
        if (mediaPlayer.value?.vlcVout?.areViewsAttached() == false)
            mediaPlayer.value?.attachViews(this, null, false, false)
    }
}

/**
 * Runs from the AndroidView update. It maps the selected option code onto the live view,
 * re-setting the ExoPlayer or attaching the libVLC player if needed.
 */
internal fun applyAspectRatio(
    aspectRatioOptions: List<Pair<String, String>>,
    playerType: MutableState<PlayerType>,
    exoPlayer: MutableState<ExoPlayer?>,
    currentAspectRatioIndex: MutableState<Int>,
    mediaPlayer: MutableState<MediaPlayer?>,
    context: Context,
    view: FrameLayout
) {
    when (playerType.value) {
        PlayerType.EXO_PLAYER -> {
            // A view of the other kind, left over before key() rebuilds it, makes this return
            // without changes.
            val playerView = view as? PlayerView ?: return
            playerView.player = exoPlayer.value
            // The index is not range-checked; it must stay within aspectRatioOptions.
            val (_, aspectRatioValue) = aspectRatioOptions[currentAspectRatioIndex.value]
            // "fill" stretches to the view, "1:1" zooms to cover it with cropping, and any other
            // code fits the whole picture inside it.
            playerView.resizeMode =
                when (aspectRatioValue) {
                    "fill" -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                    "1:1" -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                }
        }

        // libVLC needs the player attached to this layout before its scale and aspect calls take
        // effect, so attaching is retried here.
        PlayerType.VLC_PLAYER -> {
            val vlcVideoLayout = view as? VLCVideoLayout ?: return
            val media = mediaPlayer.value ?: return
            if (media.vlcVout?.areViewsAttached() != true)
                media.attachViews(vlcVideoLayout, null, false, false)
            val (_, aspectRatioValue) = aspectRatioOptions[currentAspectRatioIndex.value]

            when (aspectRatioValue) {
                "fill" -> {
                    // Scale 0 lets libVLC fit the video to the window; the display aspect then
                    // becomes the screen's pixel ratio, so on a 1920×1080 screen it is "1920:1080"
                    // and the picture fills it.
                    media.setScale(0f)
                    media.setAspectRatio("")
                    val displayMetrics: DisplayMetrics = context.resources.displayMetrics
                    val screenRatio = "${displayMetrics.widthPixels}:${displayMetrics.heightPixels}"
                    media.setAspectRatio(screenRatio)
                }

                "1:1" -> {
                    // The scale is reset to 0, the aspect forced to 1:1, and then a fixed 1.1
                    // scale is applied.
                    media.setScale(0f)
                    media.setAspectRatio("1:1")
                    media.setScale(1.1f)
                }

                "fit" -> {
                    // A null aspect returns libVLC to the source's own ratio, fitted to the
                    // window.
                    media.setScale(0f)
                    media.setAspectRatio(null)
                }

                else -> {
                    // Any other code is passed to libVLC as a ratio string; the three current
                    // options never reach this branch.
                    media.setScale(0f)
                    media.setAspectRatio(aspectRatioValue)
                }
            }
        }
    }
}


/**
 * Records the selection, then applies it to both engines. ExoPlayer gets an override on the first
 * audio renderer using groupIndex and trackIndex, which is skipped when the selector has no mapped
 * tracks yet; libVLC gets trackIndex as its track id when a player exists.
 */
internal fun onAudioTrackSelected(
    trackSelector: DefaultTrackSelector,
    activeAudioTrack: MutableState<TrackInfo?>,
    mediaPlayer: MutableState<MediaPlayer?>,
    selectedTrack: TrackInfo
) {
    activeAudioTrack.value = selectedTrack
    trackSelector.currentMappedTrackInfo?.let { mappedTracks ->
        for (rendererIndex in 0 until mappedTracks.rendererCount) {
            if (mappedTracks.getRendererType(rendererIndex) == C.TRACK_TYPE_AUDIO) {
                val trackGroups = mappedTracks.getTrackGroups(rendererIndex)
                val override = DefaultTrackSelector.SelectionOverride(
                    selectedTrack.groupIndex,
                    selectedTrack.trackIndex
                )
                trackSelector.setParameters(
                    trackSelector.buildUponParameters()
                        .setSelectionOverride(rendererIndex, trackGroups, override)
                        .build()
                )
                // Only the first renderer of audio type receives the override.
                break
            }
        }
    }
    mediaPlayer.value?.setAudioTrack(selectedTrack.trackIndex)
}

/**
 * Records the selection and applies it to both engines. A null selection turns subtitles off:
 * ExoPlayer's text renderer is disabled with its overrides cleared, and libVLC gets SPU track -1.
 * A real selection sets the override and re-enables the renderer, undoing an earlier off.
 */
internal fun onSubtitleTrackSelected(
    trackSelector: DefaultTrackSelector,
    activeSubtitleTrack: MutableState<TrackInfo?>,
    mediaPlayer: MutableState<MediaPlayer?>,
    selectedTrack: TrackInfo?
) {
    activeSubtitleTrack.value = selectedTrack
    trackSelector.currentMappedTrackInfo?.let { mappedTracks ->
        for (rendererIndex in 0 until mappedTracks.rendererCount) {
            if (mappedTracks.getRendererType(rendererIndex) == C.TRACK_TYPE_TEXT) {
                val trackGroups = mappedTracks.getTrackGroups(rendererIndex)
                // No track selected turns the text renderer off.
                val params = if (selectedTrack == null) {
                    trackSelector.buildUponParameters()
                        .clearSelectionOverrides(rendererIndex)
                        .setRendererDisabled(rendererIndex, true)
                        .build()
                } else {
                    val override = DefaultTrackSelector.SelectionOverride(
                        selectedTrack.groupIndex,
                        selectedTrack.trackIndex
                    )
                    trackSelector.buildUponParameters()
                        .setSelectionOverride(rendererIndex, trackGroups, override)
                        .setRendererDisabled(rendererIndex, false)
                        .build()
                }
                // The parameters are built in full first and applied in one setParameters call.
                trackSelector.setParameters(params)
                break
            }
        }
    }
    // libVLC takes -1 as no subtitle track; otherwise the stored track id is passed as it is.
    if (selectedTrack == null) mediaPlayer.value?.setSpuTrack(-1)
    else mediaPlayer.value?.setSpuTrack(selectedTrack.trackIndex)

}

// The same player for items that carry a URL-encoded JSON "link" (with its "url"), a "type" and an
// "image", played through the shared LinkVlcPlayer; the playMovie route calls ComposeMovies above.
@OptIn(UnstableApi::class)
@Composable
fun ComposeMoviesFromLink(
    item: Map<String, Any>,
    context: Context = LocalContext.current,
    navController: NavController
) {

    // The activity may be null; it is forced non-null only in the PiP branch below.
    val activity = LocalActivity.current
    // The state holder is remembered with the context and activity, and the libVLC player is taken
    // from it.
    val mediaPlayerState = remember {
        MediaPlayerState(
            context = context, activity = activity
        )
    }
    // The libVLC player comes from the remembered player state, so recomposition reuses it.
    val linkVlcPlayer = mediaPlayerState.getOrCreateLinkVlcPlayer(context)
    // Number of available CPU cores
    val availableCores = Runtime.getRuntime().availableProcessors()


    /**
     * Releases the player resources when this composable leaves the composition
     */
    val finalizer = Object()
    // When this composable leaves, the state holder and the libVLC player are released only if the
    // holder reports playing, and any exception from releasing is ignored.
    DisposableEffect(finalizer) {
        onDispose {
            try {
                mediaPlayerState.apply {
                    if (isPlaying) {
                        mediaPlayerState.release()
                        linkVlcPlayer.release()
                    }
                }
            } catch (e: Exception) {
            }
        }
    }
    // Orientation decides between the landscape header and the portrait layout below the video.
    val configuration = LocalConfiguration.current
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // A missing or non-string link, type or url returns before any UI is drawn; a link that does
    // not decode to a JSON object makes the JSONObject constructor throw, which nothing here
    // catches.
    val link = item["link"] as? String ?: return
    val type = item["type"] as? String ?: return
    val linkJson = JSONObject(URLDecoder.decode(link, "UTF-8"))
    val urlContent = linkJson["url"] as? String ?: return
    // The image is optional and falls back to an empty string for the portrait header and content.
    val image = item["image"] as? String ?: ""
    // Audio track lists are filled by LibVLCVideoView through the holders passed in, and read
    // later by the track dialog.
    val audioTrack = remember { mutableStateOf<List<Audio>?>(null) }
    val audioGroup = remember { mutableStateOf<List<Audio>?>(null) }
    val audioGroupIndex = remember { mutableIntStateOf(0) }
    // The CPU and memory monitors and the single-thread executor are remembered, so samples are
    // taken off the main thread by one reused thread.
    val cpuMonitor = remember { CpuUsageMonitor() }
    val cpuUsage = remember { mutableIntStateOf(0) }
    val currentCpuFreq = remember { mutableDoubleStateOf(0.0) }
    val memoryMonitor = remember { MemoryMonitor(context) }
    val periodicExecutor = remember { Executors.newSingleThreadScheduledExecutor() }
    val dynamicSpaceHolder = remember { DynamicSpaceHolder() }
    val scope = rememberCoroutineScope()
    // Records at ON_PAUSE whether media was playing, so ON_RESUME restarts playback only in that
    // case.
    val isPaused = remember { mutableStateOf(false) }
    // PIP
    val pipBtnMode = remember { mutableStateOf(false) }
    // Focus requester for the control bar
    val focusRequester = remember { FocusRequester() }
    // Android TV detection
    val isTvDevice = remember { context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) }

    // Screen size
    val displayMetrics = context.resources.displayMetrics
    // Half of the screen height in pixels, used as the video height in portrait.
    val screenHeight = displayMetrics.heightPixels / 2

    // Playback values of the media
    val isFitScreen = remember { mutableStateOf(FIT_AUTOMATICALLY) }
    // Stays false until LibVLCVideoView reports Playing; it gates the hide countdown and picks the
    // play/pause icon.
    val isPlaying = remember { mutableStateOf(false) }
    // Filled by the video view and passed to pipMode as the window's ratio.
    val aspectRatio = remember { mutableFloatStateOf(0f) }
    // Seek
    val totalDuration = remember { mutableStateOf(0L) }
    // In milliseconds, written by the video view's callbacks and by the seek handlers.
    val currentPosition = remember { mutableStateOf(0L) }
    // Whether the controls are shown
    val isControlsVisible = remember { mutableStateOf(true) }
    // Seconds left until the controls hide
    val countSecond = remember { mutableStateOf(5) }

    // Each second, while the controls are visible, media is playing and PiP is off, the counter
    // drops by one and the controls hide at 0. A tap resets it to 5 and an audio-type event to 15,
    // so a freshly shown bar hides about 5 s later.
    val countdownJob = rememberCoroutineScope().launch {
        while (true) {
            delay(1.seconds)
            if (isControlsVisible.value && isPlaying.value && !pipBtnMode.value) {
                countSecond.value--
                if (countSecond.value <= 0) {
                    isControlsVisible.value = false
                }
            }
        }
    }

    // Does nothing in PiP mode. In landscape it writes formatted times and the URL into the
    // holder; in portrait it lets the holder build its header from the image and item.
    @SuppressLint("DefaultLocale")
    fun updatePlayerTime(){
        // No header updates while in PiP mode
        if (pipBtnMode.value) {
            return
        }

        if (isLandscape) {
            updatePlayHeader(
                urlContent,
                dynamicSpaceHolder,
                totalDuration.value,
                currentPosition.value,
            )
        } else {
            updatePlayHeaderPortrait(
                context,
                dynamicSpaceHolder,
                image,
                item,
            )
        }
    }

    // Runs once for each decoded URL.
    LaunchedEffect(urlContent){
        updatePlayerTime()
    }

    // Lifecycle observer
    val lifecycleOwner = LocalLifecycleOwner.current
    // The observer is added once and removed on dispose, so pause and resume are handled only
    // while this screen is composed.
    DisposableEffect(Unit) {
        val lifecycleObserver = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> {
                    // The playing state must be read before pause(), since afterwards the player
                    // would always report not playing and resume would never restart it.
                    isPaused.value = linkVlcPlayer.isMediaPlaying
                    isPlaying.value = false
                    linkVlcPlayer.pause()
                    // The countdown coroutine is cancelled so the controls do not hide while the
                    // app is in the background.
                    countdownJob.cancel()

                    currentPosition.value = linkVlcPlayer.time
                    totalDuration.value = linkVlcPlayer.time
                    updatePlayerTime()
                }

                Lifecycle.Event.ON_RESUME -> {
                    if (isPaused.value) {
                        isPlaying.value = true
                        // Playback restarts only if it was playing when the app paused.
                        linkVlcPlayer.play()
                    }
                    if (isTvDevice) {
                        // On TV the control bar takes focus again so the D-pad works right after
                        // resuming.
                        focusRequester.requestFocus()
                    }
                }

                else -> {}
            }
        }

        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        onDispose { lifecycleOwner.lifecycle.removeObserver(lifecycleObserver) }
    }

    var deviceProcessorCount: Double
    // Hardware decoding follows the "isHwDecode" flag in the "prefs" file, default false, read
    // once.
    val isHwDecode =
        remember { mutableStateOf(context.getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("isHwDecode", false)) }
    // When true, the sleep timer dialog below is shown; the video view receives the same holder.
    val channelSleepTimerStart = remember { mutableStateOf(false) }
    // The sleep countdown runs in this scope, and the dialog's cancel callback cancels the scope.
    val sleepAction = rememberCoroutineScope()
    // isShowFilter is passed to decideHistoryMovies on exit; byPassState turns false when PiP
    // starts and true again through the floating PiP layout's callback.
    val isShowFilter = remember { mutableStateOf(true) }
    val byPassState = remember { mutableStateOf(true) }

    // Sleep timer (default 10min)
    var countMinute by remember { mutableStateOf(10) }
    // countMinute and countSec together form the sleep countdown, and seconds is the value
    // countSec wraps back to.
    var countSec by remember { mutableStateOf(0) }
    val seconds = 60
    val aspectFocusRequester = remember { FocusRequester() }
    // Fixed frame size
    var frameHeight by remember { mutableStateOf(300.dp) }
    var frameWidth by remember { mutableStateOf(560.dp) }

    // Layers from bottom to top: the video, the portrait content under it, the tap overlay with
    // the controls, the sleep dialog, the floating PiP layout and the debug version label.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {

        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            // The factory runs once; LibVLCVideoView gets the URL, the shared state holders and
            // callbacks that write the duration, position and errors back into this composable's
            // state.
            AndroidView(
                factory = {
                    LibVLCVideoView(context,
                        urlContent,
                        isPlaying,
                        isHwDecode,
                        availableCores,
                        aspectRatio,
                        audioTrack,
                        audioGroup,
                        audioGroupIndex,
                        isFitScreen,
                        1f,
                        0.5f,
                        channelSleepTimerStart,
                        activity,
                        {
                            deviceProcessorCount = it
                        },
                        {
                            // The view reports the media length in milliseconds here; the header
                            // and the controls read it.
                            totalDuration.value = it
                        },
                        {
                            currentPosition.value = it
                        },
                        {
                        },
                        {
                            // A load failure only shows a toast; the screen stays open.
                            showToast(context, "Error of loading movie.")
                        },
                        { state, value ->
                            if(state == IMedia.Track.Type.Audio && value){
                                // When the view reports an audio-type state with true, the
                                // controls are shown and given 15 s instead of the usual 5.
                                isControlsVisible.value = true
                                countSecond.value = 15
                            }
                        })
                }, update = { view ->
                    run {
                        // Maps the view's last event onto isPlaying: Playing sets it, EndReached
                        // and Vout clear it, and other events leave it unchanged.
                        when (view.getState().value) {
                            MediaPlayer.Event.Playing -> {
                                isPlaying.value = true
                            }
                            MediaPlayer.Event.EndReached -> {
                                isPlaying.value = false
                            }
                            MediaPlayer.Event.Vout -> {
                                isPlaying.value = false
                            }
                        }

                        if (isPaused.value) {
                            isPlaying.value = false
                        }

                    }
                }, modifier = Modifier
                    .height(
                        if (isLandscape) with(LocalDensity.current) {
                            // In landscape the video takes the full screen height, converted from
                            // pixels to dp.
                            context.resources.displayMetrics.heightPixels.toDp()
                        } else {
                            screenHeight.dp
                        }
                    )
                    .background(Color.Black)
            )
        }

        // Portrait area below the video
        Column(
            modifier = Modifier
                .fillMaxSize()
        ) {

            if (!isLandscape) {

                // Only in portrait is the item content shown under the video, with the current
                // position and duration.
                LiveVerticalEpgItemContent(
                    item, currentPosition.value, totalDuration.value, image, dynamicSpaceHolder
                )
            }

        }

        // Mirror mode flag from preferences
        val isMirrorDraw = remember {
            // The mirror flag is read once from the "prefs" file and passed to the content and the
            // floating PiP layout.
            mutableStateOf(context.getSharedPreferences("prefs", MODE_PRIVATE)
                .getBoolean("isMirrorDraw", false)
            )
        }

        // Media controls overlay, toggled by tapping the screen
        Column(modifier = Modifier
            .then(
                if (isLandscape) Modifier.fillMaxSize()
                else Modifier.align(Alignment.BottomCenter).fillMaxSize()
            )
            .background(Color.Transparent)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) {
                // A visible overlay is hidden
                if (isControlsVisible.value) {
                    // A tap on a visible overlay only hides it; the return stops the same tap from
                    // showing it again.
                    isControlsVisible.value = false
                    return@clickable
                }

                // Otherwise the overlay is shown
                isControlsVisible.value = true
                // A tap on a hidden overlay shows it and gives it 5 seconds before the countdown
                // hides it.
                countSecond.value = 5
            }
        ) {

            LiveEpgMovieContent(item,
                urlContent,
                context,
                image,
                isMirrorDraw,
                totalDuration.value,
                currentPosition.value)

            val fitSize = ContentScale.Fit
            val fillSize = ContentScale.FillBounds
            // aspectFCount is the current step of the aspect button and aspectImg the content
            // scale chosen for it.
            val aspectFCount = remember { mutableIntStateOf(0) }
            val aspectImg = remember { mutableStateOf(fitSize) }

            // The size of this list sets how many steps the aspect button cycles through.
            val aspectModes = listOf(
                AspectRatio.RATIO_16_9,
                AspectRatio.RATIO_4_3,
            )

            // The controls slide in from and out to the bottom over 500 ms as isControlsVisible
            // changes.
            AnimatedVisibility(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Transparent),
                enter = slideInVertically(initialOffsetY = { it }, animationSpec = tween(500)),
                exit = slideOutVertically(targetOffsetY = { it }, animationSpec = tween(500)),
                visible = isControlsVisible.value
            ) {
                // Media control buttons
                MovieBottomControls(
                    focusRequester = focusRequester,
                    isTvDevice = isTvDevice,
                    position = currentPosition.value,
                    duration = totalDuration.value,
                    isPlaying = isPlaying.value,
                    onSeek = { newPosition ->
                        totalDuration.value = linkVlcPlayer.time
                        currentPosition.value = linkVlcPlayer.time
                        linkVlcPlayer.seekTo(newPosition)
                    },
                    restartUITimer = {
                        countSecond.value = 5
                    },
                    onPlayPause = {
                        if (linkVlcPlayer.isMediaPlaying) {
                            // The toggle asks the player whether media is playing and keeps
                            // isPlaying in step with what it sets.
                            linkVlcPlayer.pause()
                            isPlaying.value = false
                        } else {
                            linkVlcPlayer.play()
                            isPlaying.value = true
                        }
                    },
                    onForward10s = {
                        totalDuration.value = linkVlcPlayer.time
                        currentPosition.value = linkVlcPlayer.time
                        val newPosition = currentPosition.value + 10000
                        linkVlcPlayer.seekTo(newPosition.coerceAtMost(totalDuration.value))
                    },
                    onBackward10s = {
                        totalDuration.value = linkVlcPlayer.time
                        currentPosition.value = linkVlcPlayer.time
                        val newPosition = (currentPosition.value - 10000).coerceAtLeast(0)
                        linkVlcPlayer.seekTo(newPosition)
                    },
                    onTrackSelection = {

                        isControlsVisible.value = false
                        audioTrackDialog(
                            context,
                            audioTrack.value,
                            linkVlcPlayer.audioTrack
                        ) { selectedIndex ->
                            val selectedTrack = audioTrack.value?.getOrNull(selectedIndex)
                            // The dialog index maps back to a track in the same list; an index
                            // outside it changes nothing, otherwise the track's id becomes the
                            // player's audio track.
                            selectedTrack?.let { track ->
                                linkVlcPlayer.audioTrack = track.id
                            }
                        }
                    },
                    onPlaybackSpeedClick = {
                        val speedOptions = listOf(0.25f, 0.5f, 1.0f, 1.5f, 2.0f)
                        var selectedSpeed = 1.0f

                        AlertDialog.Builder(context).setTitle("Speed playback")
                            .setSingleChoiceItems(
                                speedOptions.map { "${it}x" }.toTypedArray(),
                                speedOptions.indexOf(1.0f)
                            ) { dialog, which ->
                                selectedSpeed = speedOptions[which]
                                // The dialog always preselects 1.0x; the picked rate is applied as
                                // soon as an item is tapped.
                                dialog.dismiss()
                                linkVlcPlayer.rate = selectedSpeed
                                showToast(context, "Applied playback speed: $selectedSpeed")
                            }.show()
                    },
                    onAspectRatioChange = {

                        aspectFCount.intValue = (aspectFCount.intValue + 1) % aspectModes.size
                        when (aspectFCount.intValue) {
                            0 -> {
                                // FIT_AUTOMATICALLY
                                aspectImg.value = fitSize
                                // Step 0 returns to the source aspect with no crop and the fit
                                // content scale.
                                linkVlcPlayer.setAspectRatio(null)
                                linkVlcPlayer.setCrop(null)
                            }
                            1 -> {
                                // Step 1 forces a 16:9 display aspect with no crop.
                                linkVlcPlayer.setAspectRatio("16:9")
                                linkVlcPlayer.setCrop(null)
                            }
                            2 -> {
                                linkVlcPlayer.setAspectRatio("4:3")
                                linkVlcPlayer.setCrop(null)
                            }
                            3 -> {
                                linkVlcPlayer.setAspectRatio(null)
                                linkVlcPlayer.setCrop(AspectRatio.RATIO_FILL)
                            }
                        }

                    },
                    onPipClick = {
                        
                        val videoTrack = linkVlcPlayer.videoTracksCount

                        if (videoTrack > 0) {
                            // PiP starts only when the media has a video track and the API is at
                            // least 26; the activity is forced non-null here, and the countdown
                            // stops while pipBtnMode is true.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                pipBtnMode.value = true
                                pipMode(context, activity!!, aspectRatio.floatValue, 1)
                                byPassState.value = false
                            }
                        }
                        
                    },
                    onExitClick = {
                        
                        lifecycleOwner.lifecycleScope.launch {
                            // isShowFilter is set to false before the history call, so that call
                            // always receives false.
                            isShowFilter.value = false
                            
                            // Store the watch position, then leave the player
                            decideHistoryMovies(
                                context, type, item, currentPosition.value, isShowFilter.value
                            ) { switchNav, item ->
                                if (switchNav) {
                                    // The screen is left only when decideHistoryMovies reports
                                    // switchNav as true; otherwise the player stays open.
                                    val isFav = mutableStateOf(false)
                                    isFav.value = item["isFav"].toString().toBoolean()

                                    navController.popBackStack()
                                    navController.previousBackStackEntry?.savedStateHandle?.set(
                                        "refresh", true
                                    )
                                }
                            }
                            
                        }
                    },
                    onBackPressed = {
                        AlertDialog.Builder(context).setTitle("Exit").setMessage("Exit")
                            .setPositiveButton("Yes", { _, _ ->
                                isControlsVisible.value = false
                                // Confirming hides the controls and leaves; the negative button
                                // only closes the dialog.
                                navController.popBackStack()
                            }).setNegativeButton("I changed my mind on that", null).create().show()
                    })
            }
        }

        // Sleep timer
        if (channelSleepTimerStart.value) {
            // The dialog's first callback starts the countdown. Each second countSec wraps from 0
            // to 60 and drops by one, and countMinute drops whenever countSec reaches 0, so
            // countMinute = 2 runs 120 ticks before the player stops and the activity finishes.
            sleepTimerDialog(context, {
                channelSleepTimerStart.value = false
                countMinute = 60 * it
                sleepAction.launch {
                    while (countMinute > 0 || countSec > 0) {
                        delay(1.seconds)
                        if (countSec == 0) {
                            countSec = seconds
                        }
                        countSec -= 1
                        if (countSec == 0) {
                            countMinute -= 1
                        }
                        if (countMinute == 0 && countSec == 0) {
                            linkVlcPlayer.stop()
                            isPlaying.value = false
                            showToast(context, "Good night!")
                            channelSleepTimerStart.value = false
                            context.finish()
                            return@launch
                        }
                    }
                }

            }, {
                // Cancelling stops the running countdown and resets the timer to 10 minutes and 0
                // seconds.
                sleepAction.cancel()
                countMinute = 10
                countSec = 0
                channelSleepTimerStart.value = false
                showToast(context, "Cancelled timer")
            })
        }

        // Floating PiP controls
        FloatingPipLayout(pipBtnMode.value, isMirrorDraw.value, {
            // The first callback finishes the activity from the floating PiP layout; the second
            // sets byPassState back to true.
            context.finish()
        }, {
            byPassState.value = true
        })

        // CPU usage monitoring
        LaunchedEffect(currentPosition.value) {
            // Each change of the playback position queues one CPU sample on the single executor
            // thread, which writes the result into cpuUsage.
            periodicExecutor.submit {
                cpuUsage.value = cpuMonitor.getCpuUsage()
            }
        }

        // Memory monitoring
        val memoryInfo = memoryMonitor.getMemoryInfo()

        // CPU frequency info/metrics
        currentCpuFreq.doubleValue = 1000.0 / (totalDuration.value * (availableCores * 3))
        if (currentCpuFreq.doubleValue.isNaN() || currentCpuFreq.doubleValue <= 500f) {
            currentCpuFreq.doubleValue = 2500.0
        }

        // Only debug builds show the libVLC version label.
        if (BuildConfig.DEBUG) Text(buildAnnotatedString {
            append("             VLC: ")
            withStyle(style = SpanStyle(fontWeight = FontWeight.Bold, color = Color.Green)) {
                append("${libVLCVersion(context)} ")
            }
        }, color = Color.White, fontSize = 10.sp, modifier = Modifier.padding(4.dp))
    }
}

/**
 * Shows a dialog for choosing the audio track
 */
fun audioTrackDialog(
    context: Context,
    audioTracks: List<Audio>?,
    currentAudioTrackIndex: Int,
    onAudioTrackSelected: (Int) -> Unit
) {

    // The available audio tracks
    if (audioTracks.isNullOrEmpty()) {
        // A null or empty track list shows a toast and no dialog.
        showToast(context, "No audio tracks available.")
        return
    }

    // Rows show each track's lang; the row index is what onAudioTrackSelected receives.
    val trackNames = audioTracks.map { it.lang }
    // The row whose id matches the player's current track is preselected; no match gives -1, which
    // leaves every row unchecked.
    val currentTrackIndex = audioTracks.indexOfFirst { it.id == currentAudioTrackIndex }

    AlertDialog.Builder(context).setTitle("Select Audio Track")
        .setSingleChoiceItems(trackNames.toTypedArray(), currentTrackIndex) { dialog, which ->
            onAudioTrackSelected(which)
            // The selection callback runs before the dialog closes.
            dialog.dismiss()
        }.setNegativeButton("Cancel", null).show()

}

/**
 * PLAYER HEADER
 *
 * Updates the player header with the playback time and the playing URL
 */
@SuppressLint("DefaultLocale")
fun updatePlayHeader(
    urlContent: String,
    dynamicSpaceHolder: DynamicSpaceHolder,
    totalDuration: Long,
    currentPosition: Long
) {
    // Both values are milliseconds split into hours, minutes and seconds; 3,725,000 ms gives 1 h,
    // 62 % 60 = 2 min and 3725 % 60 = 5 s, shown as 01:02:05. Hours are not capped, so long media
    // simply shows more hour digits.
    val duration = totalDuration
    val position = currentPosition
    val hours = (duration / 3600000).toInt()
    val minutes = ((duration / 60000) % 60).toInt()
    val seconds = ((duration / 1000) % 60).toInt()
    val totalFormat = String.format("%02d:%02d:%02d", hours, minutes, seconds)
    val hours_one = (position / 3600000).toInt()
    val minutes_one = ((position / 60000) % 60).toInt()
    val seconds_one = ((position / 1000) % 60).toInt()
    val currentPosFormat = String.format("%02d:%02d:%02d", hours_one, minutes_one, seconds_one)
    val playTimePosition = "Media duration: $currentPosFormat / $totalFormat"
    // The holder receives the combined "position / total" text and the playing URL.
    dynamicSpaceHolder.setPlayTimer(playTimePosition)
    dynamicSpaceHolder.setPlayingUrl(urlContent)

}

/**
 * Passes two callbacks to the holder. Each runs only while the context is a live Activity and the
 * app is in the foreground, and requests one permission (notifications in the first, foreground
 * service in the second); any exception from the request is ignored.
 */
@SuppressLint("DefaultLocale")
fun updatePlayHeaderPortrait(
    context: Context, dynamicSpaceHolder: DynamicSpaceHolder, image: String, item: Map<String, Any>
) {
    dynamicSpaceHolder.call(context, image, item, {
        if (context is Activity && !context.isFinishing && !context.isDestroyed) {
            // Acts that need a live activity run only while the app is in the foreground
            if (dynamicSpaceHolder.checkAppInForeground(context)) {
                try {
                    (context as? ComponentActivity)?.requestPermissions(
                        arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                        REQUEST_CODE_POST_NOTIFICATIONS
                    )
                } catch (e: Exception) {
                }
            }
        }
    }, {
        if (context is Activity && !context.isFinishing && !context.isDestroyed) {
            if (dynamicSpaceHolder.checkAppInForeground(context)) {
                try {
                    (context as? ComponentActivity)?.requestPermissions(
                        arrayOf(Manifest.permission.FOREGROUND_SERVICE),
                        REQUEST_CODE_FOREGROUND_SERVICE
                    )

                } catch (e: Exception) {
                }
            }
        }
    }, context)
}

/**
 * The overlay shared by both players: a time row and slider above three button groups, with every
 * action sent back through a callback. On TV, an outer key handler keeps focusedIndex (0 exit … 7
 * speed) to choose the highlighted button and to dispatch Enter, while real focus sits on the
 * play/pause button or the slider.
 */
@Composable
fun MovieBottomControls(
    focusRequester: FocusRequester,
    isTvDevice: Boolean,
    position: Long,
    duration: Long,
    isPlaying: Boolean,
    onSeek: (Long) -> Unit,
    restartUITimer: () -> Unit,
    onPlayPause: () -> Unit,
    onForward10s: () -> Unit,
    onBackward10s: () -> Unit,
    onTrackSelection: () -> Unit,
    onAspectRatioChange: () -> Unit,
    onPipClick: () -> Unit,
    onPlaybackSpeedClick: () -> Unit,
    onExitClick: () -> Unit,
    onBackPressed: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Only the play/pause and slider requesters are asked for focus here; the others are only
    // handed to their buttons.
    val exitFocusRequester = remember { FocusRequester() }
    val minus10sFocusRequester = remember { FocusRequester() }
    val playPauseFocusRequester = remember { FocusRequester() }
    val plus10sFocusRequester = remember { FocusRequester() }
    val aspectRatioFocusRequester = remember { FocusRequester() }
    val pipFocusRequester = remember { FocusRequester() }
    val tracksFocusRequester = remember { FocusRequester() }
    val playbackSpeedFocusRequester = remember { FocusRequester() }
    val sliderFocusRequester = remember { FocusRequester() }
    // True while the D-pad is on the slider; left/right then seek instead of moving the button
    // index.
    var isSliderFocused by remember { mutableStateOf(false) }
    // Button index for D-pad navigation: 0 = exit ... 7 = playback speed, starts on play/pause
    var focusedIndex by remember { mutableStateOf(2) }

    // Sizes grow on TV for viewing from a distance; phones and tablets get the smaller values.
    val tvPadding = if (isTvDevice) 16.dp else 8.dp
    val tvSpacing = if (isTvDevice) 24.dp else 16.dp
    val tvButtonSize = if (isTvDevice) 60.dp else 45.dp
    val tvTextSize = if (isTvDevice) 18.sp else 14.sp
    val tvIconSize = (if (isTvDevice) 24 else 18).sp

    // Slider keys: left/right seek by one minute, center/enter returns to the buttons
    val onSliderKeyEvent: (KeyEvent) -> Boolean = { keyEvent ->
        var handled = false
        if (keyEvent.nativeKeyEvent.action == NativeKeyEvent.ACTION_DOWN) {
            // Left and right seek by one minute, clamped to the media: at 30 s, left goes to 0; at
            // 590 s of 600 s, right goes to 600 s. Enter or center leaves the slider and focuses
            // play/pause; other keys return false.
            when (keyEvent.nativeKeyEvent.keyCode) {
                NativeKeyEvent.KEYCODE_DPAD_LEFT -> {
                    restartUITimer()
                    val newPosition = (position - 60000).coerceAtLeast(0L)
                    onSeek(newPosition)
                    handled = true
                }
                NativeKeyEvent.KEYCODE_DPAD_RIGHT -> {
                    val newPosition = (position + 60000).coerceAtMost(duration)
                    restartUITimer()
                    onSeek(newPosition)
                    handled = true
                }
                NativeKeyEvent.KEYCODE_DPAD_CENTER, NativeKeyEvent.KEYCODE_ENTER -> {
                    isSliderFocused = false
                    playPauseFocusRequester.requestFocus()
                    handled = true
                }
            }
        }
        handled
    }

    // Slider focus is requested from an effect when the flag turns true, because the requester can
    // only be used once the slider is laid out.
    LaunchedEffect(isSliderFocused) {
        if (isSliderFocused) {
            sliderFocusRequester.requestFocus()
        }
    }

    // The outer handler gets key events the slider leaves unhandled, and only on TV; on other
    // devices it returns false so keys pass on.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp)
            .focusRequester(focusRequester)
            .focusable()
            .onKeyEvent { keyEvent ->
                // D-pad handling is only active on TV devices
                if (!isTvDevice) return@onKeyEvent false
                if (keyEvent.nativeKeyEvent.action == NativeKeyEvent.ACTION_DOWN) {
                    when (keyEvent.nativeKeyEvent.keyCode) {
                        NativeKeyEvent.KEYCODE_BACK -> {
                            onBackPressed()
                            return@onKeyEvent true
                        }
                        NativeKeyEvent.KEYCODE_DPAD_UP -> {
                            // Up moves to the slider; the effect above does the actual focus
                            // request.
                            isSliderFocused = true
                            restartUITimer()
                            return@onKeyEvent true
                        }
                        NativeKeyEvent.KEYCODE_DPAD_DOWN -> {
                            restartUITimer()
                            isSliderFocused = false
                            // Down always returns to play/pause, with focusedIndex left as it was.
                            playPauseFocusRequester.requestFocus()
                            return@onKeyEvent true
                        }
                        NativeKeyEvent.KEYCODE_DPAD_LEFT -> {
                            restartUITimer()
                            if (!isSliderFocused) {
                                // The index is clamped at 0, so left on the exit button stays
                                // there.
                                focusedIndex = (focusedIndex - 1).coerceAtLeast(0)
                            }
                            return@onKeyEvent true
                        }
                        NativeKeyEvent.KEYCODE_DPAD_RIGHT -> {
                            restartUITimer()
                            if (!isSliderFocused) {
                                // The index is clamped at 7, so right on the speed button stays
                                // there.
                                focusedIndex = (focusedIndex + 1).coerceAtMost(7)
                            }
                            return@onKeyEvent true
                        }
                        NativeKeyEvent.KEYCODE_DPAD_CENTER, NativeKeyEvent.KEYCODE_ENTER -> {
                            restartUITimer()
                            if (!isSliderFocused) {
                                // Indexes follow the on-screen order, left to right: exit, −10 s,
                                // play/pause, +10 s, tracks, aspect, PiP, speed.
                                when (focusedIndex) {
                                    0 -> onExitClick()
                                    1 -> onBackward10s()
                                    2 -> onPlayPause()
                                    3 -> onForward10s()
                                    4 -> onTrackSelection()
                                    5 -> onAspectRatioChange()
                                    6 -> onPipClick()
                                    7 -> onPlaybackSpeedClick()
                                }
                            }
                            return@onKeyEvent true
                        }
                    }
                }
                // Key-up events and unlisted keys are left for other handlers.
                false
            }
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.Transparent)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(text = formatTime(position), color = Color.White, fontSize = tvTextSize)
                Text(text = formatTime(duration), color = Color.White, fontSize = tvTextSize)
            }

            // The slider spans 0 to the duration in milliseconds, and each move is turned back
            // into a Long seek.
            CustomSlider(
                position.toFloat(),
                { onSeek(it.toLong()) },
                0f..duration.toFloat(),
                Modifier.height(48.dp),
                false,
                isSliderFocused,
                sliderFocusRequester,
                onSliderKeyEvent
            )
        }

        // The rounded clip and padding frame the button row; the blurred gradient box behind it
        // fills the same area.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .padding(tvPadding)
        ) {
            // Blurred translucent backdrop behind the buttons
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .blur(20.dp)
                    .background(
                        Brush.verticalGradient(
                            listOf(Color(0x99000000), Color(0x80000000))
                        )
                    )
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Three groups of equal weight: exit on the left, seeking and play/pause in the
                // middle, and the option buttons on the right.
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.Start
                ) {
                    FocusableIconButton(
                        focusedIndex == 0,
                        R.drawable.exit_icon,
                        "Exit",
                        onExitClick,
                        exitFocusRequester,
                        if (isTvDevice) 40.dp else 32.dp
                    )
                    Spacer(modifier = Modifier.width(tvSpacing))
                }

                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    FocusableIconButton(
                        focusedIndex == 1,
                        R.drawable.ic_backward,
                        "Rewind 10s",
                        onBackward10s,
                        minus10sFocusRequester,
                        if (isTvDevice) 40.dp else 32.dp
                    )
                    Spacer(modifier = Modifier.width(tvSpacing))
                    // The play/pause highlight also requires TV, so on touch devices, where
                    // focusedIndex stays at 2, no button is drawn highlighted.
                    FocusableIconButton(
                        focusedIndex == 2 && isTvDevice,
                        if (isPlaying) R.drawable.ic_pause else R.drawable.ic_play,
                        "Play/Pause",
                        onPlayPause,
                        playPauseFocusRequester,
                        if (isTvDevice) 40.dp else 32.dp
                    )
                    Spacer(modifier = Modifier.width(tvSpacing))
                    FocusableIconButton(
                        focusedIndex == 3,
                        R.drawable.ic_forward,
                        "Forward 10s",
                        onForward10s,
                        plus10sFocusRequester,
                        if (isTvDevice) 40.dp else 32.dp
                    )
                }

                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.End
                ) {
                    FocusableIconButton(
                        focusedIndex == 4,
                        R.drawable.ic_subtitles,
                        "Subtitles",
                        onTrackSelection,
                        tracksFocusRequester,
                        if (isTvDevice) 40.dp else 32.dp
                    )
                    Spacer(modifier = Modifier.width(tvSpacing))
                    FocusableIconButton(
                        focusedIndex == 5,
                        R.drawable.ic_aspect,
                        "Aspect Ratio",
                        onAspectRatioChange,
                        aspectRatioFocusRequester,
                        if (isTvDevice) 40.dp else 32.dp
                    )
                    Spacer(modifier = Modifier.width(tvSpacing))
                    FocusableIconButton(
                        focusedIndex == 6,
                        R.drawable.picture_in_picture,
                        "PiP Mode",
                        onPipClick,
                        pipFocusRequester,
                        if (isTvDevice) 40.dp else 32.dp
                    )
                    Spacer(modifier = Modifier.width(tvSpacing))
                    FocusableIconButton(
                        focusedIndex == 7,
                        R.drawable.ic_vitesse,
                        "Speed playback",
                        onPlaybackSpeedClick,
                        playbackSpeedFocusRequester,
                        if (isTvDevice) 40.dp else 32.dp
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                }
            }
        }
    }
}

/** Asks whether to go on from [savedPosition] (ms) or start again. */
@Composable
fun ResumePlaybackDialog(savedPosition: Int, onResume: () -> Unit, onRestart: () -> Unit) {
    // Dismissing the dialog by tapping outside it or pressing back counts as Restart.
    androidx.compose.material3.AlertDialog(
        onDismissRequest = onRestart,
        title = { Text("Resume playback?") },
        text = { Text("You stopped at ${formatTime(savedPosition.toLong())}.") },
        confirmButton = { androidx.compose.material3.TextButton(onClick = onResume) { Text("Resume") } },
        dismissButton = { androidx.compose.material3.TextButton(onClick = onRestart) { Text("Restart") } }
    )
}

/** The movie's name over its rating and genres, shown with the controls. */
@Composable
fun MovieTitle(displayName: String, modifier: Modifier, fontSize: TextUnit, rating: Double, genre: String) {
    Column(modifier = modifier) {
        Text(displayName, color = Color.White, fontSize = fontSize, fontWeight = FontWeight.Bold)
        // The rating appears only above 0 and a blank genre is dropped, so 7.5 and "Drama" read "★
        // 7.5  ·  Drama", while 0 with a blank genre leaves an empty line; the line is set at 60%
        // of the title size.
        Text(
            listOfNotNull("★ $rating".takeIf { rating > 0 }, genre.ifBlank { null }).joinToString("  ·  "),
            color = Color.LightGray,
            fontSize = fontSize * 0.6f
        )
    }
}
