package com.tv24.premium

/** Poster size of the item grids, chosen in Settings; smaller sizes fit more columns. */
enum class GridSize { SMALL, MEDIUM, LARGE }
