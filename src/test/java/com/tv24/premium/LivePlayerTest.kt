package com.tv24.premium

import android.content.pm.PackageManager
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** The live player on a TV, from Home's Live TV channel grid. */
@OptIn(ExperimentalTestApi::class)
@Config(qualifiers = "w1280dp-h720dp")
class LivePlayerTest : AppTest() {
    @Before
    fun onATv() = shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)

    private fun players() = views().mapNotNull { (it as? PlayerView)?.player as? ExoPlayer }

    private fun ExoPlayer.plays(stream: String) = currentMediaItem?.localConfiguration?.uri.toString().endsWith(stream) && isPlaying

    private fun waitForChannel(stream: String) = waitFor("$stream playing") { players().singleOrNull()?.plays(stream) == true }

    /** Presses [key] on the focused element; [heldMs] of real time between down and up (the side menu times its presses). */
    private fun key(key: Key, heldMs: Long = 0) {
        if (heldMs == 0L) compose.onNode(isFocused()).performKeyInput { pressKey(key) }
        else {
            compose.onNode(isFocused()).performKeyInput { keyDown(key) }
            Thread.sleep(heldMs)
            compose.onNode(isFocused()).performKeyInput { keyUp(key) }
        }
        compose.waitForIdle()
    }

    /** Shows the bottom overlay (Centre) unless it is up; it hides itself after 5 s. */
    private fun overlay() {
        if (!shows("Servers")) key(Key.DirectionCenter)
        waitForText("Servers")
    }

    /** Closes the overlay (Back) if it is up: Up and Down zap only without it. */
    private fun hideOverlay() {
        if (shows("Servers")) key(Key.Back)
    }

    /** The programme on air at [ms] in the stand-in's guide (each channel's list repeats from midnight UTC). */
    private fun onAir(channel: String, ms: Long): String {
        val programmes = JsonParser.parseString(File("stubs/data/epg.json").readText()).asJsonObject.getAsJsonArray(channel).map { it.asJsonObject }
        var minute = ms / 60_000 % 1440 % programmes.sumOf { it["minutes"].asInt }
        return programmes.first { minute -= it["minutes"].asInt; minute < 0 }["title"].asString
    }

    /** Whether the overlay's guide shows [title] as on air now. */
    private fun onAirShown(title: String) = compose.onAllNodes(hasText("Now: ", substring = true), useUnmergedTree = true)
        .fetchSemanticsNodes().any { node -> node.config[SemanticsProperties.Text].any { it.text.endsWith(" $title") } }

    @Test
    fun zapsSwitchesCategoryMarksAFavouriteShowsTheGuideAndChangesServer() {
        loginAndOpenHub()
        open("Live TV")
        open("SPORTS")
        open("Sport Channels")
        open("Goal TV") // Home lists Arena Sports, Goal TV, Sport One
        waitForChannel("channel-4.m3u8")

        // Up and Down: the next and previous channels of that list, the overlay showing the guide's programme on air.
        val before = System.currentTimeMillis()
        key(Key.DirectionUp)
        waitForText("3. Sport One")
        waitUntil("the programme on air") { onAirShown(onAir("sportone", before)) || onAirShown(onAir("sportone", System.currentTimeMillis())) }
        waitForChannel("channel-3.m3u8")
        hideOverlay()
        key(Key.DirectionDown)
        waitForText("2. Goal TV")
        hideOverlay()
        key(Key.DirectionDown)
        waitForText("1. Arena Sports")
        waitForChannel("channel-7.m3u8")

        // The side menu: Right shows the next category of Sports, whose channel a short press plays.
        overlay()
        open("Channels")
        Thread.sleep(350)
        key(Key.DirectionRight)
        waitForText("Speed TV")
        key(Key.DirectionCenter)
        waitForChannel("channel-8.m3u8")

        // A long press marks the playing channel a favourite; a second unmarks it.
        overlay()
        open("Channels")
        Thread.sleep(350)
        key(Key.DirectionCenter, heldMs = 450)
        waitUntil("the favourite") { compose.onAllNodesWithContentDescription("Remove Speed TV from favourites").fetchSemanticsNodes().isNotEmpty() }
        assertEquals("[\"8\"]", prefs.getString("channelsFavorite", null))
        key(Key.DirectionCenter, heldMs = 450)
        assertEquals("[]", prefs.getString("channelsFavorite", null))
        key(Key.Back)

        // Another server in the player: the next calls go to its path.
        overlay()
        open("Servers")
        waitForText("Backup server")
        val calls = stub.paths.size
        open("Backup server")
        waitFor("a call to the backup server") { "/backup/epg" in stub.paths.drop(calls) }
        val after = stub.paths.drop(calls)
        assertEquals("/server_urls", after.first()) // the list, from the server in use
        assertTrue(after.drop(1).all { it.startsWith("/backup/") })
        waitForChannel("channel-8.m3u8")
    }

    @Test
    fun multiScreenPlaysTwoChannelsAndMovesTheSound() {
        loginAndOpenHub()
        openTopTab("Paramètres")
        waitForText("Multi-Screen")
        compose.onNodeWithText("Multi-Screen").performScrollTo().performClick()
        waitForText("Number of Screens")
        compose.onAllNodesWithText("2").onLast().performScrollTo().performClick()
        openTopTab("Live TV")
        open("World News")
        open("World News 24")
        waitFor("two screens playing") { players().size == 2 && players()[0].plays("channel-1.m3u8") && players()[1].plays("channel-2.m3u8") }
        assertEquals(listOf(1f, 0f), players().map { it.volume })
        key(Key.DirectionRight)
        assertEquals(listOf(0f, 1f), players().map { it.volume })
    }
}
