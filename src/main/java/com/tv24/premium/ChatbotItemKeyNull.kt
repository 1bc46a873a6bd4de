package com.tv24.premium

import kotlin.jvm.functions.Function1

/**
 * Key function that returns null for every item, whatever its value.
 */
private object ChatbotItemKeyNull : Function1<Any?, Nothing?> {
  override fun invoke(p1: Any?): Nothing? = null
}
