/*
 * Turns an item-based content-type function into a lookup by list index.
 */
package com.tv24.premium

internal class UrlItemContentTypeAdapter(
    private val contentType: (Any) -> Any?,
    private val items: List<Map<String, Any>>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
