package com.tv24.premium

import kotlin.jvm.internal.Lambda

/**
 * Arity 1 matches invoke's single index parameter.
 */
class SubcategoriesItemsIndexed(private val items: List<*>) : Lambda<Any?>(1), Function1<Int, Any?> {
    /**
     * An out-of-range index still throws, since the lookup runs first.
     */
    override fun invoke(index: Int): Any? {
        // The item is looked up, but the content type is always null
        items.get(index)
        return null
    }
}
