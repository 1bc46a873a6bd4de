package com.tv24.premium

// Maps a list index to the key of the item at that index
internal class UrlItemKeyAdapter(
    private val key: (Any) -> Any,
    private val items: List<Map<String, Any>>
) : (Int) -> Any {
    /**
     * Index must be within items, otherwise the list lookup throws.
     */
    override fun invoke(index: Int) = key(items[index])
}
