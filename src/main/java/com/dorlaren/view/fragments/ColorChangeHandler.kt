/*
 * Forwards colour changes, with their action id and values, to the fragment's
 * onColorChangeListener.
 */
package com.dorlaren.view.fragments

private class ColorChangeHandler(private val receiver: ChromaPickerFragment) : (Int, Int, Int, Boolean) -> Unit {
    override fun invoke(actionId: Int, r: Int, g: Int, b: Boolean) = receiver.onColorChangeListener(actionId, r, g, b)
}
