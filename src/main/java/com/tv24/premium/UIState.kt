package com.tv24.premium

// UI display state
enum class UIState {
    /**
     * Reordering these entries changes their ordinal values and comparison order.
     */
    NONE,
    BOTTOM_OVERLAY,
    SIDE_MENU,
    FULL_EPG,
}
