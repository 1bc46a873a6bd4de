package com.tv24.premium

/**
 * Content type function that returns null for every item, whatever its value.
 */
private object ChatbotItemNullContentType : Function1<Any?, Nothing?> {
  override fun invoke(item: Any?): Nothing? = null
}
