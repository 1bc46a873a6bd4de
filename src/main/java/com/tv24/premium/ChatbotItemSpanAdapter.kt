package com.tv24.premium

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import kotlin.jvm.functions.Function2

/**
 * Looks up the item at index p2 and asks span for its grid span; an index outside items throws.
 */
private class ChatbotItemSpanAdapter(
  private val span: Function2<LazyGridItemSpanScope, Any?, GridItemSpan>,
  private val items: List<Any?>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
  override fun invoke(p1: LazyGridItemSpanScope, p2: Int): GridItemSpan {
    return span.invoke(p1, items[p2])
  }
}
