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
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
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

/**
 * Two equal-width columns, branding on the left and the form on the right, with a footer drawn
 * over the bottom edge. Every size takes the larger value when isTv is true, so TV and non-TV
 * layouts differ only in those numbers.
 */
@Composable
fun LoginScreen(navController: NavController) {
    val context = LocalContext.current
    // Computed once and kept while this screen stays in composition, so every isTv branch below
    // sees the same answer across recompositions.
    val isTv = remember { context.isTvDevice() }
    // Coroutines launched from this scope are cancelled when the screen leaves composition, so a
    // request still running when the user navigates away does not finish its toast or navigation.
    val scope = rememberCoroutineScope()

    // Code login is the default mode. Toggling only swaps which fields are shown, and the other
    // mode's text stays in its state.
    var useCodeLogin by remember { mutableStateOf(true) }
    // remember keeps these values across recompositions but not across a configuration change such
    // as rotation, where they reset to empty.
    var code by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var loadingLogin by remember { mutableStateOf(false) }
    // Kept separate from loadingLogin so that a Recover request disables only the Recover text
    // button.
    var loadingRecover by remember { mutableStateOf(false) }

    // One ApiService per time this screen enters composition; the Login and Recover handlers share
    // it.
    val api = remember { ApiService(context) }
    // Shared by all three input fields, whose focus handlers scroll the form column through it.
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
                        // The divider fills this column, and the column is as wide as the
                        // half-width box around it, so the red underline spans half of the left
                        // column rather than just the width of the IPTV text.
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
                // The 450 dp cap stops the form from stretching on wide screens. The padding comes
                // after verticalScroll, so it sits inside the scrolled content and leaves 16 dp
                // below the last button. The footer is drawn on top of this area.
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
                        Text("ACTIVATION CODE", color = Color.Gray, fontSize = if (isTv) 10.sp else 9.sp, modifier = Modifier.fillMaxWidth().padding(bottom = if (isTv) 6.dp else 5.dp))
                    }
                    
                    // Input fields
                    if (useCodeLogin) {
                        // Every edit is filtered to digits and '-', whatever the keyboard sends.
                        // Pasting "12 34-ab" leaves "1234-", and letters from a hardware keyboard
                        // are dropped.
                        TextField(
                            value = code,
                            onValueChange = { code = it.filter { c -> c.isDigit() || c == '-' } },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(if (isTv) 56.dp else 52.dp)
                                .onFocusEvent { focusState ->
                                    if (focusState.isFocused) {
                                        // The value is in pixels, not dp. Each time focus arrives,
                                        // the form scrolls 150 px further down from its current
                                        // position over 300 ms, moving the field up.
                                        // animateScrollTo stops at the maximum scroll, so near the
                                        // end it moves less or not at all.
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
                        TextField(
                            value = username,
                            onValueChange = { username = it },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(if (isTv) 56.dp else 52.dp)
                                .onFocusEvent { focusState ->
                                    if (focusState.isFocused) {
                                        // Same 150 px nudge as the code field, so moving focus
                                        // between fields keeps pushing the form upward.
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
                        
                        // The transformation only masks what is drawn. password still holds the
                        // plain text that is sent to authenticateWithCredentials.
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
                    
                    // Buttons - always show Login button
                    AdaptiveFocusableCard(
                        onClick = {
                            if (useCodeLogin) {
                                // Because of the input filter, code is either empty or made only
                                // of digits and dashes, so this check rejects only an empty field.
                                // A value such as "--" passes and is sent.
                                if (code.isBlank()) {
                                    Toast.makeText(context, "Enter code", Toast.LENGTH_SHORT).show()
                                } else {
                                    scope.launch {
                                        loadingLogin = true
                                        val auth = api.authenticateWithCode(code)
                                        loadingLogin = false
                                        // A null result and an inactive account are treated alike:
                                        // both show "Invalid code" and the screen stays.
                                        if (auth?.active == true) {
                                            api.loadUserSettings()
                                            // Popping "login" inclusively removes this screen from
                                            // the back stack, so Back from home does not return to
                                            // the form.
                                            navController.navigate("home") { popUpTo("login") { inclusive = true } }
                                        } else Toast.makeText(context, "Invalid code", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            } else {
                                // isBlank rejects empty or whitespace-only values. Otherwise both
                                // strings are sent exactly as typed, with surrounding spaces kept.
                                if (username.isBlank() || password.isBlank()) {
                                    Toast.makeText(context, "Enter credentials", Toast.LENGTH_SHORT).show()
                                } else {
                                    scope.launch {
                                        loadingLogin = true
                                        val auth = api.authenticateWithCredentials(username, password)
                                        loadingLogin = false
                                        // Same rule as code login: only an active result logs in.
                                        // Null or inactive shows "Invalid credentials".
                                        if (auth?.active == true) {
                                            api.loadUserSettings()
                                            navController.navigate("home") { popUpTo("login") { inclusive = true } }
                                        } else Toast.makeText(context, "Invalid credentials", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                        }
                    ) {
                        Text("Login", color = Color.White, fontSize = if (isTv) 14.sp else 13.sp)
                    }
                    
                    Spacer(Modifier.height(if (isTv) 12.dp else 10.dp))
                    
                    AdaptiveFocusableCard(
                        onClick = { useCodeLogin = !useCodeLogin }
                    ) {
                        TextButton(onClick = { useCodeLogin = !useCodeLogin }) {
                            Text("Switch login method", color = Color.White, fontSize = if (isTv) 12.sp else 11.sp)
                        }
                    }
                    
                    // Recovers the account behind the entered activation code
                    val recover: () -> Unit = {
                        scope.launch {
                            // Uses the same code authentication as Login, but on success it only
                            // shows a toast. It does not load settings or navigate. It reads code
                            // even while the username and password fields are showing.
                            loadingRecover = true
                            val auth = api.authenticateWithCode(code)
                            loadingRecover = false
                            if (auth?.active == true) {
                                Toast.makeText(context, "Code is valid and credentials recovered.", Toast.LENGTH_SHORT).show()
                            } else Toast.makeText(context, "Invalid code", Toast.LENGTH_SHORT).show()
                        }
                    }
                    
                    AdaptiveFocusableCard(
                        onClick = recover
                    ) {
                        // enabled follows loadingRecover, so this button is greyed out and ignores
                        // presses while a recovery request is running.
                        TextButton(onClick = recover, enabled = !loadingRecover) {
                            Text("Recover", color = Color.White, fontSize = if (isTv) 12.sp else 11.sp)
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
                    // A 6 dp box with a 3 dp corner radius draws a circle. At 5 dp the 3 dp radius
                    // is capped at half the size, so it is still a circle.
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
