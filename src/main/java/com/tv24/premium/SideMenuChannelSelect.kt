/*
 * Binds a fixed row index into a no-argument channel selection callback.
 */
package com.tv24.premium

class SideMenuChannelSelect(
    private val onChannelSelected: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        onChannelSelected(index)
    }
}
