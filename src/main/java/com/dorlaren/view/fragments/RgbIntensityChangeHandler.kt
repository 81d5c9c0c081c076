/*
 * Forwards RGB intensity progress, given as a float, to the fragment's
 * onColorChangeRGBIntensityListener.
 */
package com.dorlaren.view.fragments

private class RgbIntensityChangeHandler(private val receiver: ChromaPickerFragment) : (Float) -> Unit {
    override fun invoke(progress: Float) = receiver.onColorChangeRGBIntensityListener(progress)
}
