package com.tv24.premium

import androidx.compose.ui.graphics.Color

// The colours that several screens share.
val BackgroundDark = Color(0xFF0A0A0A)
val AccentRed = Color(0xFFDC1E28)
val TextWhite = Color(0xFFFFFFFF)
val TextGray = Color(0xFFB0B0B0)
val TabSelectedBg = Color(0xFFDC1E28)
val TabUnselectedBg = Color(0xFF2A2A2A)
val ButtonUnselected = Color(0xFF2A2F4A)
