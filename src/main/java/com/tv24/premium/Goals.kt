package com.tv24.premium

/** Goals scored and conceded; `for` is a keyword, so the value is built as for_ and read as `for`. */
data class Goals(
    val for_: Int,
    val against: Int
) {
    val `for`: Int get() = for_
}
