package com.tv24.premium

// Default content type for list items: none
internal object NullItemContentType : (Any?) -> Any? {
    /**
     * Every item yields null, so all items share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
