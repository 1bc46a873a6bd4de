package com.tv24.premium

import androidx.compose.runtime.MutableState

private fun competitionStandingCardIsFocused(isFocused: MutableState<Boolean>): Boolean {
    return isFocused.value
}

private fun setCompetitionStandingCardFocused(isFocused: MutableState<Boolean>, focused: Boolean) {
    // Writing this state recomposes every composable that read its value.
    isFocused.value = focused
}
