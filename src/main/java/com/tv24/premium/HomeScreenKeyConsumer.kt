package com.tv24.premium

import androidx.compose.ui.input.key.KeyEvent

// Consumes every key event it receives.
private val HomeScreenKeyConsumer: (KeyEvent) -> Boolean = { true }
