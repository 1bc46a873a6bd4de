package com.tv24.premium

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Looks up the item at index and asks span for its grid span; an index outside items throws.
 */
private class ChatbotItemSpanAdapter(
  private val span: Function2<LazyGridItemSpanScope, Any?, GridItemSpan>,
  private val items: List<Any?>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
  override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
    return span.invoke(scope, items[index])
  }
}
