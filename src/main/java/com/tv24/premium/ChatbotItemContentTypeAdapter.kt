package com.tv24.premium

/**
 * Turns a per-item content type function into a per-index one; index must be a position in items.
 */
private class ChatbotItemContentTypeAdapter(
  private val contentType: Function1<Any?, Any?>,
  private val items: List<Any?>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    return contentType.invoke(items[index])
  }
}
