/*
 * A fresh start must reach the login screen with its code field.
 */
package com.tv24.premium

import org.junit.Assert.assertTrue
import org.junit.Test

class AppStartTest : AppTest() {
    @Test
    fun splashVideoHandsOverToTheLoginScreen() {
        startApp()
        waitForText("ACTIVATION CODE")
        assertTrue(shows("Code"))
    }
}
