package com.tv24.premium

import androidx.compose.ui.focus.FocusRequester

/** A focus request from CategoriesViewModel to the tab row, carried out by rememberFocusHandler. */
sealed class FocusAction {
    /** One fresh focus node per tab. */
    class ResetFocusNodes(val count: Int) : FocusAction()
    class RequestFocus(val index: Int) : FocusAction()
    /** Focus a tab and scroll the tab row to [scrollPosition]. */
    class RequestFocusWithScroll(val index: Int, val scrollPosition: Int, val animate: Boolean) : FocusAction()
}

/** The focus node of each tab of the tab row. */
interface FocusHandler {
    fun getFocusRequester(index: Int): FocusRequester
}
