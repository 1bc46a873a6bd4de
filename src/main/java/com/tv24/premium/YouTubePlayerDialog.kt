/*
 * Recognises YouTube video links and plays a video in a dialog. A single regex serves both
 * helpers: isValidYouTubeUrl tests the trimmed link, and extractYouTubeId reads the captured id
 * from the same match. So a link passes the test exactly when an id comes back. The dialog hosts a
 * WebView on the embed page with autoplay, and lays a close button over it.
 */
package com.tv24.premium

import android.annotation.SuppressLint
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * The whole string must match. It allows an optional scheme and www or m host, then a watch link
 * whose v= may follow other query parameters, or an embed, shorts, v or youtu.be path. Group 1 is
 * the 11-character id, and any tail must start with ?, &, # or /. Example:
 * youtu.be/abcdefghijk?t=5 gives abcdefghijk.
 */
private val youTubeUrl =
    Regex("""^(?:https?://)?(?:www\.|m\.)?(?:youtube\.com/(?:watch\?(?:.*&)?v=|embed/|shorts/|v/)|youtu\.be/)([A-Za-z0-9_-]{11})(?:[?&#/].*)?$""")

/** True for a YouTube video link (watch, embed, shorts or youtu.be form). */
fun isValidYouTubeUrl(url: String): Boolean = youTubeUrl.matches(url.trim())

/** The 11-character video id of a YouTube link, or null. */
fun extractYouTubeId(url: String): String? = youTubeUrl.matchEntire(url.trim())?.groupValues?.get(1)

/** Plays a trailer: YouTube's embed page for [videoId] in a WebView, with a close button. */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun YouTubePlayerDialog(videoId: String, onDismiss: () -> Unit) {
    // Turning off the platform default width lets the 90 percent width below take effect.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(modifier = Modifier.fillMaxWidth(0.9f).aspectRatio(16 / 9f).background(Color.Black)) {
            // The WebView is built once in factory, and onRelease destroys it when it leaves the
            // composition.
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        settings.javaScriptEnabled = true
                        // Lifting the user-gesture rule lets autoplay=1 start playback without a
                        // tap.
                        settings.mediaPlaybackRequiresUserGesture = false
                        // A plain WebViewClient keeps navigation inside this WebView.
                        webViewClient = WebViewClient()
                        webChromeClient = WebChromeClient()
                        loadUrl("https://www.youtube.com/embed/$videoId?autoplay=1")
                    }
                },
                onRelease = { it.destroy() },
                modifier = Modifier.fillMaxWidth().aspectRatio(16 / 9f)
            )
            // Declared after the AndroidView, so it draws on top of it in the Box.
            IconButton(onClick = onDismiss, modifier = Modifier.align(Alignment.TopEnd).padding(4.dp)) {
                Icon(Icons.Default.Close, contentDescription = "Close trailer", tint = Color.White)
            }
        }
    }
}
