package com.tv24.premium

/** Content type of a subcategory list's items by index: always null. */
class SubcategoriesItemsIndexed(private val items: List<*>) : (Int) -> Any? {
    /**
     * An out-of-range index still throws, since the lookup runs first.
     */
    override fun invoke(index: Int): Any? {
        // The item is looked up, but the content type is always null
        items.get(index)
        return null
    }
}
