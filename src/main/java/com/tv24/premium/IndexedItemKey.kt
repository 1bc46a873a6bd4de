/*
 * Turns a key function over index and item into an index-only key.
 */
package com.tv24.premium

class IndexedItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
