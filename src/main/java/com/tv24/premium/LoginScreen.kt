/*
 * Builds the Compose sign-in screen and the actions behind it. LoginScreen keeps the mode, code,
 * username, password and two loading flags as remembered MutableState, and passes the holders
 * themselves to helper composables and actions, so those helpers read and write the same values
 * the screen renders. Signing in goes from loginScreenSignIn to loginWithCode or
 * loginWithPassword, which send the input and any device identifiers through
 * ApiService.loginWithCode and hand a successful response to saveUserDataAndNavigate. That
 * function stores the account in the "AppPrefs" SharedPreferences, reconciles "id_bool_map" with
 * the returned bouquet ids, may refresh the VPN config, and only then navigates to
 * "category_selection". restore looks up the code registered for this device and then runs the
 * same code login.
 */
package com.tv24.premium

import android.widget.Toast
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.HighQuality
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import kotlinx.coroutines.launch
import android.content.Context
import android.util.Log
import android.content.SharedPreferences
import androidx.core.content.edit
import org.json.JSONException
import org.json.JSONObject

/**
 * Lays out branding and feature cards in a left column and the sign-in form in a right column,
 * each taking half the width, with a footer drawn over the bottom of the outer Box. The form shows
 * either one code field or the username and password fields, chosen by useCodeLogin. Toggling the
 * mode keeps whatever was typed, because each field has its own remembered state that is not
 * cleared.
 */
@Composable
fun LoginScreen(navController: NavController) {
    val context = LocalContext.current
    // Computed once while the screen stays in composition. Every size below picks its TV or non-TV
    // value from this flag.
    val isTv = remember { context.isTvDevice() }
    // Coroutines launched here, such as the scroll animations and restore, are cancelled when this
    // composable leaves composition.
    val scope = rememberCoroutineScope()

    // Each value is kept both as a MutableState holder and as a delegated var. The screen uses the
    // var, while the helper functions take the holder and write through .value, so both sides see
    // one value. Starting at true means the code form is shown first.
    val useCodeLoginState = remember { mutableStateOf(true) }
    var useCodeLogin by useCodeLoginState
    val codeState = remember { mutableStateOf("") }
    var code by codeState
    val usernameState = remember { mutableStateOf("") }
    var username by usernameState
    val passwordState = remember { mutableStateOf("") }
    var password by passwordState
    // Login and restore each have their own flag, so each drives its own spinner. Nothing here
    // stops both from being true at once.
    val loadingLogin = remember { mutableStateOf(false) }
    val loadingRecover = remember { mutableStateOf(false) }

    // Created once per composition and shared by the login button and the restore action.
    val api = remember { ApiService(context) }
    // The field focus handlers below advance this one scroll state for the right column.
    val scrollState = rememberScrollState()
    val focusManager = LocalFocusManager.current

    // TV-optimized layout: Two-column design
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0A0A0A))) {
        
        // Main content area - two columns
        Row(modifier = Modifier.fillMaxSize()) {
            
            // LEFT COLUMN - Branding & Metadata
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxSize()
                    .padding(if (isTv) 24.dp else 20.dp),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    // Brand - Large and bold
                    Text("24", color = Color.White, fontSize = if (isTv) 28.sp else 24.sp, fontWeight = FontWeight.Bold)
                    
                    // IPTV - Smaller with accent underline
                    Box(
                        modifier = Modifier.fillMaxWidth(0.5f), // 50% width for center
                        contentAlignment = Alignment.TopStart
                    ) {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Top
                        ) {
                            Text("IPTV", color = Color(0xFFE53935), fontSize = if (isTv) 14.sp else 12.sp, fontWeight = FontWeight.Bold)
                            
                            // Red underline for IPTV
                            Divider(
                                modifier = Modifier.fillMaxWidth().height(2.dp),
                                color = Color(0xFFE53935)
                            )
                        }
                    }
                    
                    Spacer(Modifier.height(if (isTv) 12.dp else 10.dp))
                    
                    // Premium Streaming Experience badge
                    Text(
                        text = "Premium Streaming Experience",
                        color = Color.White,
                        fontSize = if (isTv) 11.sp else 10.sp,
                        fontWeight = FontWeight.Medium
                    )
                    
                    Spacer(Modifier.height(if (isTv) 4.dp else 3.dp))
                    
                    // Tagline
                    Text(
                        text = "Live TV • Movies • Series",
                        color = Color.Gray,
                        fontSize = if (isTv) 9.sp else 8.sp
                    )
                    
                    Spacer(Modifier.height(if (isTv) 16.dp else 14.dp))
                    
                    // Feature cards - two rows of two
                    Column(
                        verticalArrangement = Arrangement.spacedBy(if (isTv) 8.dp else 6.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Row 1
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(if (isTv) 8.dp else 6.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Each card gets the same isTv flag, so the two-by-two grid scales
                            // with the text above it.
                            FeatureCard(Icons.Default.Tv, "Live Channels", "Premium channels", isTv)
                            FeatureCard(Icons.Default.Movie, "Movies & Series", "Vast library", isTv)
                        }
                        // Row 2
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(if (isTv) 8.dp else 6.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            FeatureCard(Icons.Default.HighQuality, "4K Quality", "Ultra HD ", isTv)
                            FeatureCard(Icons.Default.Devices, "Remote Ready", "TV-optimized", isTv)
                        }
                    }
                }
            }
            
            // RIGHT COLUMN - Login Form
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxSize()
                    .padding(if (isTv) 24.dp else 20.dp),
                contentAlignment = Alignment.Center
            ) {
                // widthIn caps the form at 450dp, so the fields do not stretch across a wide
                // half-screen. verticalScroll lets the form move when it is taller than the space
                // left, for example with the soft keyboard open. The bottom padding keeps the last
                // button clear of the edge, where the footer is drawn on top.
                Column(
                    modifier = Modifier
                        .widthIn(max = 450.dp)
                        .verticalScroll(scrollState)
                        .padding(bottom = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Welcome
                    Text("Welcome", color = Color.White, fontSize = if (isTv) 22.sp else 20.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(if (isTv) 6.dp else 5.dp))
                    Text("Sign in to access your premium content", color = Color.Gray, fontSize = if (isTv) 11.sp else 10.sp)
                    
                    Spacer(Modifier.height(if (isTv) 24.dp else 20.dp))
                    
                    // Section header
                    if (useCodeLogin) {
                        // Only the code mode gets a section header. In password mode the field
                        // labels serve alone.
                        Text("ACTIVATION CODE", color = Color.Gray, fontSize = if (isTv) 10.sp else 9.sp, modifier = Modifier.fillMaxWidth().padding(bottom = if (isTv) 6.dp else 5.dp))
                    }
                    
                    // Input fields
                    if (useCodeLogin) {
                        TextField(
                            value = code,
                            onValueChange = { code = it.filter { c -> c.isDigit() || c == '-' } },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(if (isTv) 56.dp else 52.dp)
                                .onFocusEvent { focusState ->
                                    if (focusState.isFocused) {
                                        // Each time the field gains focus, the column scrolls 150
                                        // pixels further over 300 ms to bring the field and the
                                        // buttons below it into view. The scroll state stops at
                                        // its maximum, so near the bottom it moves less than 150.
                                        scope.launch { 
                                            scrollState.animateScrollTo(
                                                value = scrollState.value + 150,
                                                animationSpec = tween(300)
                                            )
                                        }
                                    }
                                },
                            textStyle = LocalTextStyle.current.copy(fontSize = if (isTv) 14.sp else 13.sp),
                            label = { Text("Code", color = Color.Gray, fontSize = if (isTv) 11.sp else 10.sp) },
                            placeholder = { Text("Enter your activation code", color = Color.Gray, fontSize = if (isTv) 12.sp else 11.sp) },
                            trailingIcon = {
                                Icon(
                                    imageVector = Icons.Default.Search,
                                    contentDescription = null,
                                    modifier = Modifier.size(if (isTv) 18.dp else 16.dp),
                                    tint = Color.Gray
                                )
                            },
                            keyboardOptions = KeyboardOptions(
                                keyboardType = androidx.compose.ui.text.input.KeyboardType.Number,
                                imeAction = androidx.compose.ui.text.input.ImeAction.Done
                            ),
                            singleLine = true,
                            shape = RoundedCornerShape(6.dp),
                            colors = TextFieldDefaults.colors(
                                focusedTextColor = Color.White,
                                unfocusedTextColor = Color.White,
                                focusedContainerColor = Color(0xFF1E1E1E),
                                unfocusedContainerColor = Color(0xFF1E1E1E),
                                cursorColor = Color.White,
                                focusedIndicatorColor = Color.Transparent,
                                unfocusedIndicatorColor = Color.Transparent,
                                focusedLabelColor = Color.Gray,
                                unfocusedLabelColor = Color.Gray
                            )
                        )
                    } else {
                        // Unlike the code field, the username is stored exactly as typed, with no
                        // filtering or trimming.
                        TextField(
                            value = username,
                            onValueChange = { username = it },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(if (isTv) 56.dp else 52.dp)
                                .onFocusEvent { focusState ->
                                    if (focusState.isFocused) {
                                        // Uses the same focus-scroll as the code field, so
                                        // switching modes does not change how the form reacts to
                                        // focus.
                                        scope.launch { 
                                            scrollState.animateScrollTo(
                                                value = scrollState.value + 150,
                                                animationSpec = tween(300)
                                            )
                                        }
                                    }
                                },
                            textStyle = LocalTextStyle.current.copy(fontSize = if (isTv) 14.sp else 13.sp),
                            label = { Text("Username", color = Color.Gray, fontSize = if (isTv) 11.sp else 10.sp) },
                            placeholder = { Text("Enter username", color = Color.Gray, fontSize = if (isTv) 12.sp else 11.sp) },
                            singleLine = true,
                            shape = RoundedCornerShape(6.dp),
                            colors = TextFieldDefaults.colors(
                                focusedTextColor = Color.White,
                                unfocusedTextColor = Color.White,
                                focusedContainerColor = Color(0xFF1E1E1E),
                                unfocusedContainerColor = Color(0xFF1E1E1E),
                                cursorColor = Color.White,
                                focusedIndicatorColor = Color.Transparent,
                                unfocusedIndicatorColor = Color.Transparent,
                                focusedLabelColor = Color.Gray,
                                unfocusedLabelColor = Color.Gray
                            )
                        )
                        
                        Spacer(Modifier.height(if (isTv) 12.dp else 10.dp))
                        
                        // PasswordVisualTransformation only masks what is drawn. passwordState
                        // holds the plain text that is later sent with the request.
                        TextField(
                            value = password,
                            onValueChange = { password = it },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(if (isTv) 56.dp else 52.dp)
                                .onFocusEvent { focusState ->
                                    if (focusState.isFocused) {
                                        scope.launch { 
                                            scrollState.animateScrollTo(
                                                value = scrollState.value + 150,
                                                animationSpec = tween(300)
                                            )
                                        }
                                    }
                                },
                            textStyle = LocalTextStyle.current.copy(fontSize = if (isTv) 14.sp else 13.sp),
                            label = { Text("Password", color = Color.Gray, fontSize = if (isTv) 11.sp else 10.sp) },
                            placeholder = { Text("Enter password", color = Color.Gray, fontSize = if (isTv) 12.sp else 11.sp) },
                            visualTransformation = PasswordVisualTransformation(),
                            singleLine = true,
                            shape = RoundedCornerShape(6.dp),
                            colors = TextFieldDefaults.colors(
                                focusedTextColor = Color.White,
                                unfocusedTextColor = Color.White,
                                focusedContainerColor = Color(0xFF1E1E1E),
                                unfocusedContainerColor = Color(0xFF1E1E1E),
                                cursorColor = Color.White,
                                focusedIndicatorColor = Color.Transparent,
                                unfocusedIndicatorColor = Color.Transparent,
                                focusedLabelColor = Color.Gray,
                                unfocusedLabelColor = Color.Gray
                            )
                        )
                    }
                    
                    Spacer(Modifier.height(if (isTv) 16.dp else 14.dp))
                    
                    // Buttons - always show Login button. It signs in through the full flow, which
                    // saves the account and opens the category hub.
                    Box {
                        // Receives the state holders rather than their values, so the callee works
                        // on the same state this screen shows when the button is pressed. The
                        // returned object's invoke runs inside with, which places its content in
                        // this Box.
                        with(LoginButtonContent(isTv, scope, context, navController, api, loadingLogin,
                            useCodeLoginState, codeState, usernameState, passwordState)) { invoke() }
                    }
                    
                    Spacer(Modifier.height(if (isTv) 12.dp else 10.dp))
                    
                    // The card and the inner TextButton both carry the same toggle, so activating
                    // either one switches between the code form and the password form.
                    AdaptiveFocusableCard(
                        onClick = { useCodeLogin = !useCodeLogin }
                    ) {
                        TextButton(onClick = { useCodeLogin = !useCodeLogin }) {
                            // Gets the mode holder so its content follows the current mode.
                            with(LoginRowIconText(isTv, useCodeLoginState)) { invoke() }
                        }
                    }
                    
                    // Restores the activation code registered for this device's ids, then logs in
                    // with it.
                    val recover: () -> Unit = {
                        if (!loadingRecover.value) {
                            // The loadingRecover check stops a second restore from being launched
                            // while one is running. The TextButton also disables itself on this
                            // flag, but a click through the card depends on this guard alone. The
                            // launch uses the screen scope, so leaving the screen cancels a
                            // restore in flight.
                            scope.launch { LoginRecoverAction(context, navController, api, codeState, loadingRecover)() }
                        }
                    }
                    
                    AdaptiveFocusableCard(
                        onClick = recover
                    ) {
                        // Disabled while a restore runs, which is the same condition the recover
                        // lambda checks before launching.
                        TextButton(onClick = recover, enabled = !loadingRecover.value) {
                            with(RestoreButtonLabel(isTv, loadingRecover)) { invoke() }
                        }
                    }
                }
            }
        }
        
        // Status bar at bottom - FOOTER
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // Horizontal row with status and links
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Status indicator
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A fixed green dot. Nothing in this file changes its colour or the "Service
                    // Online" text beside it.
                    Box(
                        modifier = Modifier
                            .size(if (isTv) 6.dp else 5.dp)
                            .background(Color(0xFF4CAF50), RoundedCornerShape(3.dp))
                    )
                    Spacer(Modifier.width(if (isTv) 6.dp else 5.dp))
                    Text("Service Online", color = Color.Gray, fontSize = if (isTv) 9.sp else 8.sp)
                }
                
                // Footer text and links in horizontal row
                Row(
                    horizontalArrangement = Arrangement.spacedBy(if (isTv) 12.dp else 10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Footer text
                    Text("© 2025 24 IPTV Premium", color = Color.Gray, fontSize = if (isTv) 9.sp else 8.sp)
                    
                    // Version number
                    Text("v2.4.1", color = Color.Gray, fontSize = if (isTv) 9.sp else 8.sp)
                    
                    // Secure Connection
                    Text("Secure Connection", color = Color.Gray, fontSize = if (isTv) 9.sp else 8.sp)
                    
                    // Terms of Service
                    Text("Terms of Service", color = Color.Gray, fontSize = if (isTv) 9.sp else 8.sp)
                    
                    // Privacy Policy
                    Text("Privacy Policy", color = Color.Gray, fontSize = if (isTv) 9.sp else 8.sp)
                }
            }
        }
    }
}

/**
 * Logs in with an activation code. It sends the code under the "username" key together with the
 * fixed app name and whichever device identifiers are available. It treats the call as a success
 * only when the response's "success" value is the Boolean true, and on success hands the response
 * to saveUserDataAndNavigate. Failures and exceptions end in a long toast, and the loading flag is
 * always cleared in finally.
 */
suspend fun loginWithCode(
    context: Context,
    navController: NavController,
    apiService: ApiService,
    code: String,
    setLoading: (Boolean) -> Unit
) {
    // Loading is raised before the network check so the spinner appears at once. The early return
    // below sits outside try/finally, so it has to clear the flag itself.
    setLoading(true)

    if (!isNetworkAvailable(context)) {
        showLongToast(context, "No internet connection")
        setLoading(false)
        return
    }

    try {
        // Get device information
        val androidId = getAndroidId(context)
        // A MAC equal to this exact constant becomes null, so the matching key is left out of the
        // request instead of being sent with that value. The same rule applies to the TV-box MAC.
        val macAddress = getMacAddress().takeIf { it != "02:00:00:00:00:00" }
        val tvBoxMacAddress = getTvBoxMacAddress().takeIf { it != "02:00:00:00:00:00" }

        // For example, with code "12-34" and only an Android id available, the map is
        // {"username":"12-34", "app":"24tv", "device_id":<id>}. Each absent identifier simply adds
        // no key.
        val requestParams = mutableMapOf(
            "username" to code,
            "app" to "24tv"
        ).apply {
            androidId?.let { put("device_id", it) }
            macAddress?.let { put("mac_adress", it) }
            tvBoxMacAddress?.let { put("mac_adress2", it) }
        }

        val data = apiService.loginWithCode(requestParams)
        Log.d("API_RESPONSE", data.toString())

        // This is a strict comparison with Boolean true. A missing key, null, or the string "true"
        // all take the failure branch.
        if (data["success"] == true) {
            saveUserDataAndNavigate(context, navController, apiService, data, code)
        } else {
            // toString lets a non-string message still be shown. Only a missing or null message
            // falls back to the fixed text.
            val message = data["message"]?.toString()
                ?: "Login failed. Please check your activation code."
            showLongToast(context, message)
        }
    } catch (e: Exception) {
        // This catch also covers exceptions thrown from saveUserDataAndNavigate, including a
        // failed VPN config fetch. In that case the saved preferences stay written but navigation
        // does not happen.
        showLongToast(context, "Error during login: ${e.message}")
        Log.e("LOGIN_ERROR", "Login failed", e)
    } finally {
        // This runs on every path through try, including after navigation and on coroutine
        // cancellation, so the spinner is never left on.
        setLoading(false)
    }
}

/**
 * Works the same way as loginWithCode, but sends the username and password with "use_password" set
 * to the string "true". It uses the same ApiService.loginWithCode endpoint.
 */
suspend fun loginWithPassword(
    context: Context,
    navController: NavController,
    apiService: ApiService,
    username: String,
    password: String,
    setLoading: (Boolean) -> Unit
) {
    setLoading(true)

    if (!isNetworkAvailable(context)) {
        showLongToast(context, "No internet connection")
        setLoading(false)
        return
    }

    try {
        // Get device information
        val androidId = getAndroidId(context)
        val macAddress = getMacAddress().takeIf { it != "02:00:00:00:00:00" }
        val tvBoxMacAddress = getTvBoxMacAddress().takeIf { it != "02:00:00:00:00:00" }

        val requestParams = mutableMapOf(
            "username" to username,
            "password" to password,
            "use_password" to "true",
            "app" to "24tv"
        ).apply {
            androidId?.let { put("device_id", it) }
            macAddress?.let { put("mac_adress", it) }
            tvBoxMacAddress?.let { put("mac_adress2", it) }
        }

        val data = apiService.loginWithCode(requestParams)
        Log.d("API_RESPONSE", data.toString())

        if (data["success"] == true) {
            // The username is passed where the code login passes the activation code, so it is
            // what gets stored under "activation_code".
            saveUserDataAndNavigate(context, navController, apiService, data, username)
        } else {
            val message = data["message"]?.toString()
                ?: "Login failed. Please check your username and password."
            showLongToast(context, message)
        }
    } catch (e: Exception) {
        showLongToast(context, "Error during login: ${e.message}")
        Log.e("LOGIN_ERROR", "Login failed", e)
    } finally {
        setLoading(false)
    }
}

// Suspend function to save user data and navigate
private suspend fun saveUserDataAndNavigate(context: Context, navController: NavController, apiService: ApiService, data: Map<String, Any>, activationCode: String) {
    // The order matters. Account fields are written first, the bouquet map is reconciled next, and
    // any VPN refresh completes before navigation, so the next screen finds everything in place.
    // Reads right after edit {} see the new values because SharedPreferences updates its in-memory
    // copy immediately.
    val sharedPreferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
    // "bouquet" maps names to ids, and the whole map is stored as JSON. Ids are taken from its
    // values. For example, {"Sports":12, "News":"7", "Kids":"x"} gives ids [12, 7], because "x"
    // does not parse and is dropped. A numeric 3.9 would become 3.
    val bouquetNames = (data["bouquet"] as? Map<*, *>) ?: emptyMap<String, Any>()
    val bouquetIds = bouquetNames.values.mapNotNull { value ->
        when (value) {
            is Number -> value.toInt()
            is String -> value.toIntOrNull()
            else -> null
        }
    }
    sharedPreferences.edit {
        // Every field falls back when missing or of the wrong type: false, 0 or an empty string. A
        // partial response therefore still saves, but it overwrites earlier values with those
        // defaults.
        putBoolean("vpn_enabled", data["vpn_status"] as? Boolean ?: false)
        putInt("user_id", (data["user_id"] as? Number)?.toInt() ?: 0)
        putString("exp_date", data["exp_date"] as? String ?: "")
        putString("username", data["username"] as? String ?: "")
        putString("password", data["password"] as? String ?: "")
        putString("activation_code", activationCode)
        putString("bouquet_names", JSONObject(bouquetNames).toString())
        // Stored as a string set, so duplicate ids collapse and their order is lost.
        putStringSet("bouquet_ids", bouquetIds.map { it.toString() }.toSet())
        putBoolean("demo", data["demo"] as? Boolean ?: false)
        // The account's admin key, which Settings' change-PIN dialog accepts in place of the PIN.
        putString("admin_key", data["admin_key"] as? String ?: "")
    }

    // Initialize or update id_bool_map based on bouquetIds
    val idBoolMapJson = sharedPreferences.getString("id_bool_map", null)
    // A missing or empty map starts fresh with every id set to true. Otherwise the existing
    // choices are reconciled with the new id list.
    if (idBoolMapJson.isNullOrEmpty()) {
        initializeMapWithDefaults(context, sharedPreferences, bouquetIds)
    } else {
        updateIdBoolMap(context, sharedPreferences, bouquetIds)
    }

    // Check if VPN is enabled
    val vpnEnabled = sharedPreferences.getBoolean("vpn_enabled", false)
    if (vpnEnabled) {
        // The stored version starts at 0 on first use. A new config is saved only when the server
        // returns a strictly higher number. For example, stored 3 and returned 4 saves version 4
        // and its config text. A returned 3, or a missing version, writes nothing.
        val currentVpnVersion = sharedPreferences.getInt("vpn_version", 0)
        // Not wrapped in its own try, so a failure here reaches the caller's catch and skips the
        // navigation below.
        val response = apiService.getVpnConfig(currentVpnVersion)
        val newVersion = (response["version"] as? Number)?.toInt()
        if (newVersion != null && newVersion > currentVpnVersion) {
            sharedPreferences.edit {
                putInt("vpn_version", newVersion)
                putString("vpn_config", response["config_text"] as? String ?: "")
            }
        }
    }
    // Popping "login" inclusively removes it from the back stack, so pressing back from the
    // category screen does not return here.
    navController.navigate("category_selection") {
        popUpTo("login") { inclusive = true }
    }
}

// Function to initialize id_bool_map with all true
private fun initializeMapWithDefaults(context: Context, sharedPreferences: SharedPreferences, bouquetIds: List<Int>) {
    // Every id maps to true, so [12, 7] becomes {"12":true,"7":true}. An empty list stores "{}",
    // which is not empty, so the next login takes the update path instead.
    val defaultMap = bouquetIds.associate { it.toString() to true }
    val defaultJson = JSONObject(defaultMap).toString()
    sharedPreferences.edit {
        putString("id_bool_map", defaultJson)
    }
}

// Function to update id_bool_map based on bouquetIds
private fun updateIdBoolMap(context: Context, sharedPreferences: SharedPreferences, bouquetIds: List<Int>) {
    // The "{}" default covers a missing key. toMap builds a mutable map, which is why it can be
    // cast and edited in place.
    val existingMapJson = sharedPreferences.getString("id_bool_map", "{}") ?: "{}"
    val existingMap = JSONObject(existingMapJson).toMap() as MutableMap<String, Boolean>
    val bouquetIdStrings = bouquetIds.map { it.toString() }

    // Remove entries not in bouquetIds
    val keysToRemove = existingMap.keys.filter { it !in bouquetIdStrings }
    // The keys are collected first and removed afterward, so the map is never changed while its
    // key set is being iterated.
    keysToRemove.forEach { existingMap.remove(it) }

    // Add missing entries with true
    bouquetIdStrings.forEach { id ->
        if (!existingMap.containsKey(id)) {
            // Only ids that are new get true, and existing values are left alone. For example,
            // stored {"12":false,"9":true} with ids [12, 7] becomes {"12":false,"7":true}.
            existingMap[id] = true
        }
    }

    // Save updated map
    val updatedJson = JSONObject(existingMap).toString()
    sharedPreferences.edit {
        putString("id_bool_map", updatedJson)
    }
}

// Helper extension to convert JSONObject to Map
@Throws(JSONException::class)
fun JSONObject.toMap(): Map<String, Any> {
    // Nested JSONObjects are turned into maps recursively. Other values, including JSONArray and
    // the JSONObject.NULL marker, are stored as they come, because get returns a non-null object
    // for every existing key.
    val map = mutableMapOf<String, Any>()
    keys().forEach { key ->
        val value = get(key)
        if (value is JSONObject) {
            map[key] = value.toMap()
        } else {
            value?.let { map[key] = it }
        }
    }
    return map
}

// restore an activation code to log in
suspend fun restore(
    context: Context,
    navController: NavController,
    apiService: ApiService,
    setCode: (String) -> Unit,
    setLoading: (Boolean) -> Unit
) {
    // Follows the same loading pattern as the login functions. The flag is raised first and
    // cleared on each early exit, because this function has no finally.
    setLoading(true)
    if (!isNetworkAvailable(context)) {
        showLongToast(context, "No internet connection")
        setLoading(false)
        return
    }

    try {
        val androidId = getAndroidId(context)
        val macAddress = getMacAddress().takeIf { it != "02:00:00:00:00:00" }
        val tvBoxMacAddress = getTvBoxMacAddress().takeIf { it != "02:00:00:00:00:00" }
        
        // Check if both IDs are unavailable
        if (androidId == null && macAddress == null) {
            showLongToast(context, "Device identifiers not available")
            setLoading(false)
            return
        }
        println("Android ID: $androidId")
        println("MAC Address: $macAddress")

        Log.d("restore", "Calling restoreWithDeviceId with Android ID: $androidId and MAC Address: $macAddress")
        // The identifiers are passed as they are, nulls included, so the service receives
        // whichever ones exist.
        val response = apiService.restoreWithDeviceId(androidId, macAddress, tvBoxMacAddress)
        Log.d("restore", response.toString())
        // Requires a strict Boolean true and a present "username". A non-string username makes the
        // cast below throw, which the catch turns into the generic toast.
        if (response["success"] == true && response["username"] != null) {
            val restoredCode = response["username"] as String
            // The restored code is put into the field before the login runs, so it stays visible
            // even if that login fails.
            setCode(restoredCode)
            // The same setLoading is passed on, so one flag covers both the lookup and the login.
            // loginWithCode raises it again and clears it in its finally.
            loginWithCode(context, navController, apiService, restoredCode, setLoading)
        } else {
            showLongToast(context, response["message"] as? String ?: "Failed to restore activation code")
            setLoading(false)
        }
    } catch (e: Exception) {
        // loginWithCode catches its own errors, so exceptions reaching here come from the
        // identifier lookups or the restore call.
        println("Restore error: $e")
        showLongToast(context, "An error occurred during restore")
        setLoading(false)
    }
}

// Network check; currently always reports the network as available
private fun isNetworkAvailable(context: Context): Boolean {
    return true
}

// Show a long toast message
private fun showLongToast(context: Context, message: String) {
    // Makes a toast from coroutines that were launched from a composition scope, after suspending
    // API calls. Creating a toast depends on those calls resuming on the main thread.
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}

/** The login button's action: checks the fields of the chosen method, then logs in with them. */
suspend fun loginScreenSignIn(
    context: Context,
    navController: NavController,
    apiService: ApiService,
    useCodeLogin: MutableState<Boolean>,
    code: MutableState<String>,
    loadingLogin: MutableState<Boolean>,
    username: MutableState<String>,
    password: MutableState<String>
) {
    // Wraps the holder in a lambda so the login functions can drive the button spinner without
    // knowing about Compose state.
    val setLoading: (Boolean) -> Unit = { loadingLogin.value = it }
    // The mode and fields are read when the button is pressed, not when the action was created. A
    // blank input only shows a toast and never touches the loading flag. Because of the field
    // filter, a code of just "-" still passes this check.
    if (useCodeLogin.value) {
        if (code.value.isBlank()) showLongToast(context, "Enter code")
        else loginWithCode(context, navController, apiService, code.value, setLoading)
    } else {
        // Either field being blank stops the login. Values are not trimmed, so " bob" is sent with
        // its leading space.
        if (username.value.isBlank() || password.value.isBlank()) showLongToast(context, "Enter credentials")
        else loginWithPassword(context, navController, apiService, username.value, password.value, setLoading)
    }
}

/**
 * These small accessors read and write the holders, so any composable reading them recomposes when
 * the value changes.
 */
fun isLoadingLogin(loadingLogin: MutableState<Boolean>): Boolean = loadingLogin.value

fun isUseCodeLogin(useCodeLogin: MutableState<Boolean>): Boolean = useCodeLogin.value

fun isLoadingRecover(loadingRecover: MutableState<Boolean>): Boolean = loadingRecover.value

fun setCode(code: MutableState<String>, value: String) {
    code.value = value
}

fun setLoadingRecover(loadingRecover: MutableState<Boolean>, value: Boolean) {
    loadingRecover.value = value
}

/** The login button's label: a spinner while signing in, else "Login". */
@Composable
fun LoginButtonLabel(isTV: Boolean, loadingLogin: MutableState<Boolean>, useCodeLogin: MutableState<Boolean>) {
    // Reads the flag through isLoadingLogin, so this label recomposes when a login starts or ends.
    // The spinner is sized close to the text so the button keeps roughly the same size.
    if (isLoadingLogin(loadingLogin)) {
        CircularProgressIndicator(modifier = Modifier.size(if (isTV) 18.dp else 16.dp), color = Color.White, strokeWidth = 2.dp)
    } else {
        Text("Login", color = Color.White, fontSize = if (isTV) 14.sp else 13.sp)
    }
}
