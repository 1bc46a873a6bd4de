/*
 * Shows a provider intro full screen on black. A path whose extension, with any query dropped, is
 * an image type goes to Coil's AsyncImage; any other path goes to an ExoPlayer that loops it with
 * no controls. The box takes focus when it is first composed, so a remote's OK reaches onClick
 * just as a touch click does. The player exists only while the video branch is composed and is
 * released when it leaves.
 */
package com.tv24.premium

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView

/**
 * A provider's short video (looping) or GIF, full screen; a click or OK calls [onClick].
 */
@Composable
fun ShortVideoScreen(gifPath: String, onClick: () -> Unit) {
    val context = LocalContext.current
    val focusRequester = remember { FocusRequester() }
    // Everything from '?' on is dropped before the check, so "intro.GIF?v=2" becomes "intro.gif"
    // and is shown as an image, while "intro.mp4" goes to the player.
    val isImage = gifPath.substringBefore('?').lowercase().let { path ->
        listOf(".gif", ".png", ".jpg", ".jpeg", ".webp").any { path.endsWith(it) }
    }
    // This runs once, after the first composition, when the focusRequester is attached, so D-pad
    // OK reaches the clickable box without the user moving focus first.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .semantics { contentDescription = "Provider intro" }
            .focusRequester(focusRequester)
            .clickable(onClick = onClick)
            .focusable(),
        contentAlignment = Alignment.Center
    ) {
        if (isImage) {
            AsyncImage(model = gifPath, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
        } else {
            // The player is built, prepared and set to play only on the first composition of this
            // branch; later recompositions reuse the same instance.
            val player = remember {
                ExoPlayer.Builder(context).build().apply {
                    setMediaItem(MediaItem.fromUri(gifPath))
                    repeatMode = Player.REPEAT_MODE_ALL
                    prepare()
                    playWhenReady = true
                }
            }
            // Releasing on dispose frees the player's decoder when this branch or the whole screen
            // leaves composition.
            DisposableEffect(player) { onDispose { player.release() } }
            AndroidView(
                factory = { StyledPlayerView(it).apply { useController = false; this.player = player } },
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}
