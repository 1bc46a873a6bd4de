/*
 * Follows an offered update from the splash onward: the stub advertises a version code one above
 * the build's own, so the update dialog appears before activation. The test steps through a
 * missing install permission, then a failed install because no activity can take the intent. It
 * ends with a retry that downloads the full file and fires the install intent, after which Skip
 * moves on to activation.
 */
package com.tv24.premium

import android.app.Application
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class UpdateTest : AppTest() {
    /**
     * Cast to Application so Robolectric's shadow can report the activities that were started.
     */
    private val app get() = context as Application

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    @Test
    fun aNewerVersionIsOfferedAfterTheSplashDownloadedAndInstalled() {
        // (With the same version as installed, the default, the splash goes straight on: AppStartTest.)
        stub.data.getAsJsonObject("update").addProperty("version_code", BuildConfig.VERSION_CODE + 1)
        startApp()
        waitForText("Update available")
        assertFalse(shows("ACTIVATION CODE"))

        // Without the permission, "Continue" starts nothing and "grant" opens the system screen.
        click("Continue")
        advance(500)
        // No progress text in KB appears, so no download started.
        assertFalse(shows("KB", substring = true))
        click("Grant permission")
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        assertEquals("package:com.tv24.premium", settings.dataString)

        // Granted, but no installer answers: the install fails and Retry is offered.
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, which
        // is how the install fails here.
        shadowOf(app).checkActivities(true)
        click("Continue")
        waitForText("The update could not be installed.")
        // Turned off again, so the retried install intent is recorded instead of throwing.
        shadowOf(app).checkActivities(false)
        click("Retry")
        waitForText("100% · 256 KB / 256 KB", substring = true)
        waitUntil("the installer") { shadowOf(app).peekNextStartedActivity() != null }
        val installer = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("application/vnd.android.package-archive", installer.type)
        assertEquals("content://com.tv24.premium.fileprovider/downloads/update.apk", installer.dataString)
        // The downloaded file is 262144 bytes, matching the 256 KB in the progress text.
        assertEquals(262144L, java.io.File(context.getExternalFilesDir("Download"), "update.apk").length())

        click("Skip")
        waitForText("ACTIVATION CODE")
        // Skip leaves for activation without starting any further activity.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
