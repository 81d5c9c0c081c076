/*
 * Adapts a callback with no arguments to the fragment's onEnterListener.
 */
package com.dorlaren.view.fragments

private class EnterKeyHandler(private val receiver: ChromaPickerFragment) : () -> Unit {
    override fun invoke() = receiver.onEnterListener()
}
