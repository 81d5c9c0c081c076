/*
 * Forwards intensity changes, as action id and progress, to the fragment's onIntensityListener.
 */
package com.dorlaren.view.fragments

private class IntensityChangeHandler(private val receiver: ChromaPickerFragment) : (Int, Int) -> Unit {
    override fun invoke(actionId: Int, progress: Int) = receiver.onIntensityListener(actionId, progress)
}
