/*
 * Profile UI tests on AppTest. The first test logs in, checks the account's expiry and device ids
 * on the Profil tab, and then checks logout. Dismissing the logout dialog keeps the stored
 * activation code, while confirming it returns to the login, also after a restart. openTopTab
 * finds the top bar by position among the sideways-scrolling rows.
 */
package com.tv24.premium

import android.provider.Settings
import androidx.activity.compose.setContent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AccountTest : AppTest() {
    @Test
    fun profileShowsTheAccountAndConfirmedLogoutReturnsToTheLogin() {
        // A fixed ANDROID_ID lets the test look for its exact value on screen.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-42")
        val account = loginAndOpenHub(addAccount(expDate = "2099-01-31"))
        openTopTab("Profil")
        waitForText(account.username)
        assertTrue(shows("2099-01-31") && shows("device-42") && shows("MAC Address (Ethernet)") && shows("MAC Address (WiFi)"))

        compose.onNodeWithText("Sign out of your account").performScrollTo().performClick()
        waitForText("Device Logout")
        compose.onNodeWithText("Close").performClick()
        waitUntil("the dialog to close") { !shows("Device Logout") }
        // Closing the dialog must leave the saved activation code untouched.
        assertEquals(account.code, prefs.getString("activation_code", null))

        compose.onNodeWithText("Sign out of your account").performScrollTo().performClick()
        waitForText("Device Logout")
        // hasText matches whole texts by default, so "Device Logout" is not matched. onLast takes
        // the last exact "Logout" node as the dialog's confirm button.
        compose.onAllNodes(hasText("Logout")).onLast().performClick()
        waitForText("ACTIVATION CODE")
        // A fresh start still opens the login, so the logout was stored.
        startApp()
        waitForText("ACTIVATION CODE")
    }

    /** Nothing in the app navigates to mac_screen: behind the login, its screen is shown as the route shows it. */
    @Test
    fun macScreenShowsTheDeviceIds() {
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-42")
        loginAndOpenHub()
        // setContent replaces the activity's whole UI with MacScreen alone.
        scenario!!.onActivity { it.setContent { MacScreen() } }
        waitForText("device-42")
        assertTrue(shows("MAC Address (Ethernet)") && shows("MAC Address (WiFi)"))
    }
}

/** Opens a tab of the top bar, scrolling its row (the topmost sideways-scrolling row) to it first. */
fun AppTest.openTopTab(label: String) {
    // Lets the hub settle before the bar is looked up.
    advance(500)
    val bar = compose.onAllNodes(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange))
        .fetchSemanticsNodes().minBy { it.boundsInRoot.top }
    // Matching on the semantics id pins that exact node, even though other rows share the same
    // properties.
    compose.onNode(SemanticsMatcher("the top bar") { it.id == bar.id }).performScrollToNode(hasText(label))
    compose.onNodeWithText(label).performClick()
}
