/*
 * Shows a content request form for phone and TV, keeps all of its state in SurveyScreen, and posts
 * requests as JSON to a configurable server. SurveyScreen owns the form, loading, error, success
 * and exit flags and passes each one down as a value plus a setter callback. SurveyRequestForm
 * wraps those pairs in HoistedState, so children that take MutableState write straight back into
 * the screen. Writing true through the success wrapper shows SuccessDialog, and its auto-dismiss
 * clears the form. submitCustomRequest runs the network call on the IO dispatcher and hands its
 * success or error back to callbacks on the main dispatcher.
 */
package com.tv24.premium

import android.app.Activity
import android.content.Context
import android.util.Log

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.style.TextAlign
import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.navigation.NavController

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

/**
 * Used at full opacity by the success dialog and at 95% alpha by the form card, so both surfaces
 * share one base colour.
 */
private val CardBackground = Color(0xFF1E1E2E)

/**
 * Survey request screen with TV optimization
 */
@Composable
fun SurveyScreen(navController: NavController) {
    val context = LocalContext.current
    // The Activity is needed so the exit dialog's confirm action can call finish() on it.
    val activity = context as Activity
    // Kept in remember so the device check runs once per composition entry, not on every
    // recomposition.
    val isTV = remember { isTvDevice(context) }
    // The scope is tied to this composable, so coroutines launched from it are cancelled when the
    // screen leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // Form state
    var selectedContentType by remember { mutableStateOf<String?>(null) }
    // contentTitle and additionalNotes start empty and are reset to empty by the success dialog's
    // dismiss handler.
    var contentTitle by remember { mutableStateOf("") }
    var additionalNotes by remember { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(false) }
    var showSuccess by remember { mutableStateOf(false) }
    // Null means no message is shown; any non-null string is rendered in red under the notes
    // field.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Set only by the Back key handler below, and cleared by the dialog's dismiss action.
    var showExitConfirmation by remember { mutableStateOf(false) }

    // onKeyEvent only sees keys while focus is inside this Box. Returning true consumes the event,
    // so the Back press opens the confirmation instead of popping navigation.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(BackgroundDark)
            .onKeyEvent { keyEvent ->
                if (keyEvent.nativeKeyEvent.action == android.view.KeyEvent.ACTION_DOWN) {
                    // Only ACTION_DOWN is checked, so holding or releasing Back does not toggle
                    // the dialog a second time.
                    when (keyEvent.nativeKeyEvent.keyCode) {
                        android.view.KeyEvent.KEYCODE_BACK -> {
                            showExitConfirmation = true
                            true
                        }
                        else -> false
                    }
                } else false
            }
    ) {
        // Header Section (full width at top)
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // currentPage "request" is the identifier this screen passes to the shared navigation
            // bar.
            TopNavigationBar(
                navController = navController,
                currentPage = "request",
                isTV = isTV
            )

            // Main content area
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 40.dp, vertical = 16.dp),
                contentAlignment = Alignment.Center
            ) {
                // Center card with constrained width
                Card(
                    modifier = Modifier
                        .widthIn(max = 700.dp) // Maximum width constraint
                        .wrapContentHeight(), // Auto height based on content
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = CardBackground.copy(alpha = 0.95f)
                    ),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                ) {
                    // The form gets every piece of state as a value and a callback. All writes
                    // land in the variables above, and the next recomposition passes the new
                    // values back down.
                    SurveyRequestForm(
                        coroutineScope = coroutineScope,
                        context = context,
                        isTV = isTV,
                        selectedContentType = selectedContentType,
                        onSelectedContentTypeChange = { selectedContentType = it },
                        contentTitle = contentTitle,
                        onContentTitleChange = { contentTitle = it },
                        additionalNotes = additionalNotes,
                        onAdditionalNotesChange = { additionalNotes = it },
                        errorMessage = errorMessage,
                        onErrorMessageChange = { errorMessage = it },
                        isLoading = isLoading,
                        onLoadingChange = { isLoading = it },
                        onShowSuccessChange = { showSuccess = it }
                    )
                }
            }
        }

        // Success dialog
        if (showSuccess) {
            // Dismissal, whether automatic or by the user, clears the content type, title and
            // notes, so the next request starts from an empty form. errorMessage and isLoading are
            // not touched here.
            SuccessDialog(
                isTV = isTV,
                onDismiss = {
                    showSuccess = false
                    selectedContentType = null
                    contentTitle = ""
                    additionalNotes = ""
                }
            )
        }

        // Exit confirmation dialog
        if (showExitConfirmation) {
            // Confirming ends the whole Activity rather than navigating back within the
            // NavController.
            ExitConfirmationDialog(
                onDismiss = { showExitConfirmation = false },
                onConfirm = { activity.finish() },
                isTV = isTV
            )
        }
    }
}

@Composable
private fun NavigationHint(action: String, key: String = "↓") {
    Row(
        modifier = Modifier.padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = key,
            color = TextGray,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = action,
            color = TextGray,
            fontSize = 12.sp
        )
    }
}

/** A form field's state as SurveyScreen holds it: its value, and writes that go through the screen's callback. */
private class HoistedState<T>(private val current: T, private val onChange: (T) -> Unit) : MutableState<T> {
    /**
     * The getter returns the snapshot captured at construction, so after a write the same instance
     * still reads the old value until SurveyScreen recomposes and a new wrapper is built.
     */
    override var value: T
        get() = current
        set(value) = onChange(value)
    /**
     * Destructuring gives the captured value and the screen's setter, matching the MutableState
     * contract.
     */
    override fun component1(): T = value
    override fun component2(): (T) -> Unit = onChange
}

/**
 * The request form: content type tiles, title, notes, the validation or server message and the
 * submit button, all on the state that SurveyScreen hoists.
 */
@Composable
fun ColumnScope.SurveyRequestForm(
    coroutineScope: CoroutineScope,
    context: Context,
    isTV: Boolean,
    selectedContentType: String?,
    onSelectedContentTypeChange: (String?) -> Unit,
    contentTitle: String,
    onContentTitleChange: (String) -> Unit,
    additionalNotes: String,
    onAdditionalNotesChange: (String) -> Unit,
    errorMessage: String?,
    onErrorMessageChange: (String?) -> Unit,
    isLoading: Boolean,
    onLoadingChange: (Boolean) -> Unit,
    onShowSuccessChange: (Boolean) -> Unit
) {
    // One wrapper is shared by all three type tiles, so every tile reads the same selection and
    // writes through the same callback.
    val contentType = HoistedState(selectedContentType, onSelectedContentTypeChange)
    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = TextWhite, unfocusedTextColor = TextWhite, cursorColor = AccentRed,
        focusedBorderColor = AccentRed, unfocusedBorderColor = TextGray,
        focusedLabelColor = AccentRed, unfocusedLabelColor = TextGray
    )
    // The column scrolls, so a long notes field or a short TV screen does not cut off the submit
    // button inside the height-wrapping card.
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()).padding(if (isTV) 32.dp else 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Text("Request Content", color = TextWhite, fontSize = if (isTV) 24.sp else 20.sp, fontWeight = FontWeight.Bold)
        Text("Can't find a title? Tell us what to add.", color = TextGray, fontSize = 14.sp)
        if (isTV) {
            NavigationHint("Choose a type, then move to the fields", "← →")
        }
        // Each tile sits in a Box with weight 1f, so the three options split the row width equally
        // whatever their labels.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Box(Modifier.weight(1f)) { SurveyTypeOption("Movie", R.drawable.movies_icon, contentType) }
            // The middle tile receives the same contentType wrapper as the Movie and Channel
            // tiles.
            Box(Modifier.weight(1f)) { with(SurveyScreenSeriesOption(contentType)) { invoke() } }
            Box(Modifier.weight(1f)) { SurveyTypeOption("Channel", R.drawable.tv_icon, contentType) }
        }
        OutlinedTextField(
            value = contentTitle, onValueChange = onContentTitleChange, label = { Text("Title") },
            singleLine = true, colors = fieldColors, modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = additionalNotes, onValueChange = onAdditionalNotesChange, label = { Text("Additional notes") },
            minLines = 3, colors = fieldColors, modifier = Modifier.fillMaxWidth()
        )
        // Shows nothing while errorMessage is null.
        errorMessage?.let { Text(it, color = AccentRed, fontSize = 13.sp) }
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // Each argument is a fresh wrapper over the current values. Reads of the showSuccess
            // wrapper always give false, while writes to it go to SurveyScreen's showSuccess.
            SurveyScreenSubmitButton(
                coroutineScope = coroutineScope,
                isLoading = HoistedState(isLoading, onLoadingChange),
                selectedContentType = contentType,
                contentTitle = HoistedState(contentTitle, onContentTitleChange),
                additionalNotes = HoistedState(additionalNotes, onAdditionalNotesChange),
                context = context,
                showSuccess = HoistedState(false, onShowSuccessChange),
                errorMessage = HoistedState(errorMessage, onErrorMessageChange)
            )
        }
    }
}

/** A content type tile, drawn like SurveyScreenSeriesOption. */
@Composable
private fun SurveyTypeOption(type: String, iconRes: Int, selectedContentType: MutableState<String?>) {
    // A tile is highlighted when the stored value equals its label exactly, e.g. "Movie". A click
    // stores that label, and re-clicking a selected tile writes an equal value, which leaves the
    // state unchanged.
    Box(
        Modifier.fillMaxWidth().height(56.dp).clip(RoundedCornerShape(10.dp))
            .background(if (selectedContentType.value == type) AccentRed else ButtonUnselected)
            .clickable { selectedContentType.value = type },
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(painter = painterResource(id = iconRes), contentDescription = type, modifier = Modifier.size(20.dp), tint = TextWhite)
            Spacer(modifier = Modifier.height(3.dp))
            Text(text = type, color = TextWhite, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        }
    }
}

/** The success dialog's body: a tick and the confirmation. */
@Composable
fun SuccessDialogContent(isTV: Boolean) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(if (isTV) 32.dp else 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The tick and title grow on TV, 72 dp and 22 sp versus 56 dp and 18 sp, for viewing from
        // a distance.
        Icon(Icons.Default.CheckCircle, contentDescription = null, tint = Color(0xFF4CAF50), modifier = Modifier.size(if (isTV) 72.dp else 56.dp))
        Spacer(modifier = Modifier.height(12.dp))
        Text("Request Sent!", color = TextWhite, fontSize = if (isTV) 22.sp else 18.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(6.dp))
        Text("Thank you! We will review your request.", color = TextGray, fontSize = 14.sp, textAlign = TextAlign.Center)
    }
}

/**
 * Success dialog with auto-dismiss
 */
@Composable
fun SuccessDialog(isTV: Boolean, onDismiss: () -> Unit) {
    // Starting at 0 makes the card appear from nothing; the effect below sets the target to 1
    // after the first composition.
    var scale by remember { mutableStateOf(0f) }

    // Keyed on Unit, this runs once per time the dialog enters composition. If the dialog is
    // removed earlier, the coroutine is cancelled during the delay and onDismiss is not called
    // again.
    LaunchedEffect(Unit) {
        scale = 1f
        // The dialog stays up for 2500 ms, spring animation included, before dismissing itself.
        delay(2500)
        onDismiss()
    }

    // A medium bouncy, low stiffness spring overshoots slightly past 1 before settling, which
    // gives the pop-in effect.
    val animatedScale by animateFloatAsState(
        targetValue = scale,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioMediumBouncy,
            stiffness = Spring.StiffnessLow
        ),
        label = "scaleAnimation"
    )

    // Back or an outside tap calls the same onDismiss as the timer, so every way out clears the
    // form.
    Dialog(onDismissRequest = onDismiss) {
        Card(
            modifier = Modifier
                .width(if (isTV) 400.dp else 300.dp)
                .scale(animatedScale),
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.cardColors(containerColor = CardBackground)
        ) {
            SuccessDialogContent(isTV)
        }
    }
}

/** Where requests go: AppPrefs "survey_url", by default the survey server. */
fun getSurveyUrl(context: Context): String =
    context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getString("survey_url", null) ?: "https://api.example/survey"

/**
 * Submit custom request to backend
 */
suspend fun submitCustomRequest(
    context: Context,
    contentType: String,
    title: String,
    language: String? = null,
    year: String? = null,
    genre: String? = null,
    notes: String,
    onLoading: (Boolean) -> Unit,
    onSuccess: () -> Unit,
    onError: (String) -> Unit
) {
    // Everything inside runs on the IO dispatcher, including the first onLoading(true) call and
    // the blocking execute().
    withContext(Dispatchers.IO) {
        try {
            onLoading(true)
            // A new client is built for each call, with 30-second connect, read and write
            // timeouts. Exceeding one throws, which is reported through the catch block.
            val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build()

            // With type "Movie", title "X", year "2020" and language and genre null, the body is
            // {"content_type":"Movie","title":"X","year":"2020","genre":"","additional_notes":notes}.
            val json = JSONObject().apply {
                put("content_type", contentType)
                put("title", title)
                // A null language or year leaves its key out of the body.
                put("language", language)
                put("year", year)
                // Unlike language and year, a null genre becomes an empty string, so the genre key
                // is always present.
                put("genre", genre ?: "")
                put("additional_notes", notes)
            }

            // The JSON text is sent as UTF-8 with the application/json media type.
            val requestBody = json.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaType())

            // The target is read from preferences on every call, so a changed survey_url takes
            // effect on the next submission.
            val request = Request.Builder()
                .url(getSurveyUrl(context))
                .post(requestBody)
                .build()

            // use closes the response after the block, including when reading the error body
            // throws.
            client.newCall(request).execute().use { response ->
                onLoading(false)
                // isSuccessful covers HTTP codes 200 to 299; any other code is treated as a server
                // error.
                if (response.isSuccessful) {
                    withContext(Dispatchers.Main) {
                        onSuccess()
                    }
                } else {
                    // The full server body is read here, off the main thread, and only logged.
                    // The user sees just the HTTP status code, for example "Server error: 500".
                    val errorBody = response.body?.string() ?: "Unknown error"
                    // The log tag is the same on this path and the exception path, so both can be
                    // filtered together.
                    Log.e("CustomRequestScreen", "Server error: $errorBody")
                    withContext(Dispatchers.Main) {
                        onError("Server error: ${response.code}")
                    }
                }
            }
        } catch (e: Exception) {
            // Connection failures, timeouts and JSON or URL errors all arrive here. Loading is
            // turned off on the main dispatcher before the error is shown.
            Log.e("CustomRequestScreen", "Error submitting request", e)
            withContext(Dispatchers.Main) {
                onLoading(false)
                // If the exception has no message, the user sees a generic fallback text instead.
                onError(e.message ?: "Unknown error occurred")
            }
        }
    }
}
