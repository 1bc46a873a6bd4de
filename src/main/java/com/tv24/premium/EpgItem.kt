/*
 * Guide entry with raw start/end text and reassignable Date fields.
 */
package com.tv24.premium

import java.util.Date

data class EpgItem(
    val title: String?,
    val description: String?,
    val start: String?,
    val end: String?,
    var startDate: Date?,
    var endDate: Date?
)
