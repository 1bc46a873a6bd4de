package com.tv24.premium

/**
 * Display mode options
 */
enum class DisplayMode {
    /**
     * GRID is the fallback when no mode, or an unknown one, is stored.
     */
    GRID,
    CAROUSEL
}
