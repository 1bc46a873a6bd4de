package com.tv24.premium

/**
 * Gives every index the same null content type, so all rows share one type.
 */
class IndexedItemContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    // The content type is always null; the item is only looked up.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
