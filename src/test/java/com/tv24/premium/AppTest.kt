package com.tv24.premium

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.Account
import stubs.BackendStub
import stubs.SportsStub
import java.time.Duration
import kotlinx.coroutines.Dispatchers

/** Runs MainActivity under Robolectric against the stand-in backend, whose URL the app's setting points at. */
@RunWith(RobolectricTestRunner::class)
@OptIn(ExperimentalTestApi::class)
abstract class AppTest {
    // Effects run on the main looper, as in the app, so a coroutine comes back to the main thread
    // after its background work (the rule's own dispatcher would resume it on that worker thread).
    @get:Rule
    val compose = createEmptyComposeRule(Dispatchers.Main)

    lateinit var stub: BackendStub
    lateinit var sports: SportsStub
    var scenario: ActivityScenario<MainActivity>? = null
    val context: Context get() = ApplicationProvider.getApplicationContext()
    val prefs get() = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)

    @Before
    fun startStub() {
        stub = BackendStub()
        StorageManager.setApiUrl(context, stub.url)
        sports = SportsStub(stub)
        prefs.edit()
            .putString("sports_base_url", sports.baseUrl).putString("sports_live_url", sports.liveUrl).commit()
    }

    @After
    fun stopStub() {
        scenario?.close()
        sports.close()
        stub.close()
    }

    /** (Re)starts the app, as a launcher does. */
    fun startApp() {
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Moves the app's clock on by [ms], letting the main thread and the players run. */
    fun advance(ms: Long) {
        repeat((ms / 50).toInt().coerceAtLeast(1)) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
    }

    fun shows(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /** Lets the app run until [condition] holds; fails after [timeoutMs] of real time. */
    fun waitUntil(what: String, timeoutMs: Long = 60_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            advance(50)
            Thread.sleep(10)
        }
    }

    /** Waits with the composition kept in step (the players' state shows up in it). */
    fun waitFor(what: String, condition: () -> Boolean) = waitUntil(what) { compose.waitForIdle(); condition() }

    /** The views of the activity's window, depth first. */
    fun views(): List<View> {
        val found = mutableListOf<View>()
        fun walk(view: View) {
            found += view
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        scenario!!.onActivity { walk(it.window.decorView) }
        return found
    }

    fun waitForText(text: String, substring: Boolean = false) = waitUntil("\"$text\"") { shows(text, substring) }

    /** Waits for [text], then clicks its first node. */
    fun open(text: String) {
        waitForText(text)
        compose.onAllNodesWithText(text)[0].performClick()
    }

    fun addAccount(code: String = "1234-5678", expDate: String = "N/A", androidId: String? = null) = Account(
        code = code, username = "user$code", password = "pass$code",
        bouquets = mapOf("Basic" to 1, "Movies" to 2, "Adults" to 10), expDate = expDate, androidId = androidId
    ).also { stub.addAccount(it) }

    /** Types [code] into the login screen's activation-code field and presses Login. */
    fun logInWithCode(code: String) {
        waitForText("ACTIVATION CODE")
        compose.onNode(hasSetTextAction()).performTextInput(code)
        compose.onNodeWithText("Login").performClick()
    }

    /** From the app's start: adds an account, logs in with its code and waits for the category hub. */
    fun loginAndOpenHub(account: Account = addAccount()): Account {
        startApp()
        logInWithCode(account.code)
        waitForText("Channels in HD")
        return account
    }
}
