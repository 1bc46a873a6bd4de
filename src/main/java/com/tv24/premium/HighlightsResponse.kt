/*
 * The body of the highlights reply: its list of Highlight items.
 */
package com.tv24.premium

data class HighlightsResponse(
    val highlights: List<Highlight>
)
