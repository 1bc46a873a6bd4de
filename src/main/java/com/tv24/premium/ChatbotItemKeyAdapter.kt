package com.tv24.premium

/**
 * Turns a per-item key function into a per-index one; index must be a position in items.
 */
private class ChatbotItemKeyAdapter(
  private val key: Function1<Any?, Any?>,
  private val items: List<Any?>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    return key.invoke(items[index])
  }
}
