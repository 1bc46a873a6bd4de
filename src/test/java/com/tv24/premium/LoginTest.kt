/*
 * Checks the login screen's three ways in, activation code, username with password, and device
 * restore, against accounts added to the backend before the app starts. Success is judged by the
 * hub's Channels in HD shortcut appearing and by what lands in the shared preferences; a refusal
 * is judged by the latest toast text while the hub stays absent.
 */
package com.tv24.premium

import android.provider.Settings
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {
    @Test
    fun codeLoginSavesTheAccountAndANewStartSkipsTheLogin() {
        val account = loginAndOpenHub(addAccount(expDate = "2099-01-31"))
        assertEquals(account.username, prefs.getString("username", null))
        assertEquals("2099-01-31", prefs.getString("exp_date", null))
        assertEquals(setOf("1", "2", "10"), prefs.getStringSet("bouquet_ids", null))

        // A fresh start after the saved login must go straight to the hub, without the activation
        // code field.
        startApp()
        waitForText("Channels in HD")
        assertFalse(shows("ACTIVATION CODE"))
    }

    @Test
    fun anEmptyOrUnknownCodeIsRefusedAndTheScreenStays() {
        addAccount()
        startApp()
        waitForText("ACTIVATION CODE")
        // Pressing Login with the field empty brings the Enter code toast.
        compose.onNodeWithText("Login").performClick()
        waitUntil("the empty-field message") { ShadowToast.getTextOfLatestToast() == "Enter code" }

        logInWithCode("9999-0000")
        waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "Invalid activation code" }
        assertFalse(shows("Channels in HD"))
    }

    @Test
    fun usernameAndPasswordLogIn() {
        val account = addAccount()
        startApp()
        waitForText("ACTIVATION CODE")
        compose.onNodeWithText("Use Username & Password").performClick()
        waitForText("Use Activation Code")
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput(account.username)
        fields[1].performTextInput("wrong")
        compose.onNodeWithText("Login").performClick()
        waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "Invalid username or password" }

        // The same field nodes are reused after clearing the wrong password; a username login is
        // saved under activation_code, as the last assertion checks.
        fields[1].performTextClearance()
        fields[1].performTextInput(account.password)
        compose.onNodeWithText("Login").performClick()
        waitForText("Channels in HD")
        assertEquals(account.username, prefs.getString("activation_code", null))
    }

    @Test
    fun restoreFindsTheDevicesCodeAndLogsIn() {
        // Restore matches on ANDROID_ID, so the device id is written into the secure settings
        // before the app starts and the account is registered with that same id.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-42")
        val account = addAccount(code = "5555-1111", androidId = "device-42")
        startApp()
        waitForText("ACTIVATION CODE")
        compose.onNodeWithText("Restore now").performClick()
        waitForText("Channels in HD")
        assertEquals(account.code, prefs.getString("activation_code", null))
    }
}
