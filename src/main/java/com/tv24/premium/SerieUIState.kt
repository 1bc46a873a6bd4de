package com.tv24.premium

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** What the series player shows over the video. */
enum class SerieUIState {
    NONE,
    BOTTOM_OVERLAY,
    SIDE_MENU
}

/** Shows the bottom controls (hiding them after 5 s) when nothing is shown; otherwise shows nothing. */
fun cycleUiState(uiState: MutableState<SerieUIState>, coroutineScope: CoroutineScope, hideUiJob: MutableState<Job?>) {
    if (uiState.value == SerieUIState.NONE) {
        uiState.value = SerieUIState.BOTTOM_OVERLAY
        restartHideUiTimer(coroutineScope, hideUiJob, uiState)
    } else {
        uiState.value = SerieUIState.NONE
    }
}

/** Hides the bottom controls 5 s from now, replacing an earlier timer. */
@JvmName("restartSerieHideUiTimer")
fun restartHideUiTimer(coroutineScope: CoroutineScope, hideUiJob: MutableState<Job?>, uiState: MutableState<SerieUIState>) {
    hideUiJob.value?.cancel()
    hideUiJob.value = coroutineScope.launch {
        delay(5000)
        if (uiState.value == SerieUIState.BOTTOM_OVERLAY) uiState.value = SerieUIState.NONE
    }
}
