/*
 * Plays Desert Storm from its details page and checks each control against the player object
 * itself. The ExoPlayer test reads the PlayerView found among the activity's views and checks
 * pause, 10-second skips, slider seek, track choice, aspect and speed, then that Exit stores the
 * position under movies_progress_101 and Resume starts from it. The VLC test selects VLC in
 * Settings first, then reads the shadowed media player list, expects no PlayerView, and checks
 * track indices, a skip, the saved position and that exiting releases the player.
 */
package com.tv24.premium

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.mediaRequests
import stubs.vlc.ShadowMediaPlayer

/** The movie player from a movie's details page, on ExoPlayer and on the VLC path. */
@Config(qualifiers = "w1280dp-h720dp")
class MoviePlayerTest : AppTest() {
    private fun openDesertStorm() {
        open("Movies")
        open("CINEMA")
        open("Action")
        open("Desert Storm")
        open("PLAY")
    }

    /**
     * lastOrNull takes the last PlayerView in the view list; null means the screen has no
     * ExoPlayer view, as on the VLC path.
     */
    private fun playerView() = views().filterIsInstance<PlayerView>().lastOrNull()

    private fun exo() = playerView()?.player as? ExoPlayer

    /** Shows the controls (a tap on the picture) unless they are up, then presses [button]. */
    private fun press(button: String) {
        // A missing button means the controls are down; a tap at the centre of the first root
        // brings them up before the click.
        if (compose.onAllNodesWithContentDescription(button).fetchSemanticsNodes().isEmpty()) {
            compose.onAllNodes(isRoot())[0].performTouchInput { click(center) }
            waitFor("the controls") { compose.onAllNodesWithContentDescription(button).fetchSemanticsNodes().isNotEmpty() }
        }
        compose.onNodeWithContentDescription(button).performClick()
    }

    /**
     * Labels of the selected track groups of one type, each taken from the group's first format.
     */
    private fun selected(player: ExoPlayer, type: Int) =
        player.currentTracks.groups.filter { it.type == type && it.isSelected }.map { it.getTrackFormat(0).label }

    @Test
    fun playsOnExoPlayerWithItsControlsTracksAndResume() {
        loginAndOpenHub()
        openDesertStorm()
        waitFor("playback") { exo()?.isPlaying == true && exo()!!.currentPosition > 1000 }
        assertEquals(listOf("movie-101.mp4"), stub.mediaRequests.filter { it.startsWith("movie") }.distinct())
        val player = exo()!!

        press("Play/Pause")
        waitFor("the pause") { !player.isPlaying }
        advance(500)
        // The position is read 500 ms after the pause settles, and must not move during the next 2
        // s.
        val paused = player.currentPosition
        advance(2000)
        assertEquals(paused, player.currentPosition)
        press("Play/Pause")
        waitFor("playing again") { player.isPlaying }

        press("Forward 10s")
        waitFor("+10 s") { player.currentPosition >= paused + 10_000 }
        press("Rewind 10s")
        // After a skip of at least 10 s past the paused point, the rewind must bring the position
        // below paused + 8000, which leaves room for playback between the presses.
        waitFor("-10 s") { player.currentPosition < paused + 8_000 }
        // SetProgress is given 30_000f, read as milliseconds, so the player is expected between 30
        // 000 and 32 000 ms.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performSemanticsAction(SemanticsActions.SetProgress) { it(30_000f) }
        waitFor("the slider's seek") { player.currentPosition in 30_000L..32_000L }

        press("Subtitles")
        open("French")
        open("English subtitles")
        waitFor("the chosen tracks") {
            selected(player, C.TRACK_TYPE_AUDIO) == listOf("French") && selected(player, C.TRACK_TYPE_TEXT) == listOf("English subtitles")
        }
        compose.onNodeWithText("Close").performClick()

        press("Aspect Ratio")
        assertEquals("Aspect Ratio: Original", ShadowToast.getTextOfLatestToast())
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, playerView()!!.resizeMode)
        press("Speed playback")
        open("1.5x")
        assertEquals(1.5f, player.playbackParameters.speed)

        waitFor("more playback") { player.currentPosition > 33_000 }
        press("Exit")
        waitForText("PLAY")
        val saved = prefs.getInt("movies_progress_101", 0)
        // Playback passed 33 000 ms before Exit, so the saved position must lie between 33 s and
        // 45 s.
        assertTrue("saved $saved", saved in 33_000..45_000)

        open("PLAY")
        open("Resume")
        waitFor("the resumed position") { (exo()?.currentPosition ?: 0) >= saved }
    }

    @Test
    fun withVlcChosenInSettingsPlaysOnTheVlcPathAndSavesItsPosition() {
        loginAndOpenHub()
        openTopTab("Paramètres")
        waitForText("Movies & Series Player")
        // Index 1 picks the second VLC label on the settings page, the one under Movies & Series
        // Player.
        compose.onAllNodesWithText("VLC")[1].performScrollTo().performClick()
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        openDesertStorm()
        waitFor("VLC playback") { ShadowMediaPlayer.players.firstOrNull()?.let { it.isPlaying && it.time > 1000 } == true }
        val vlc = ShadowMediaPlayer.players.single()
        assertTrue(playerView() == null)

        press("Subtitles")
        open("French")
        open("English subtitles")
        // Choosing French audio and English subtitles sets VLC track ids 2 and 3 on the shadowed
        // player.
        assertEquals(2, vlc.audioTrack)
        assertEquals(3, vlc.spuTrack)
        compose.onNodeWithText("Close").performClick()
        press("Forward 10s")
        waitFor("+10 s") { vlc.time > 11_000 }

        press("Exit")
        waitForText("PLAY")
        assertTrue(prefs.getInt("movies_progress_101", 0) > 11_000)
        // Exit must also release the VLC player, leaving the shadow's list empty.
        assertTrue(ShadowMediaPlayer.players.isEmpty())
    }
}
