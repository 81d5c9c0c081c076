/*
 * Forwards a scroll size state value unchanged to the fragment's onScrollSizeChange.
 */
package com.dorlaren.view.fragments

private class ScrollSizeChangeHandler(private val receiver: ChromaPickerFragment) : (Int) -> Unit {
    override fun invoke(state: Int) = receiver.onScrollSizeChange(state)
}
