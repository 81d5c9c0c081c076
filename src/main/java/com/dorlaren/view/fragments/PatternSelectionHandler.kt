/*
 * Passes a selected colour pattern and its list position straight to the fragment's
 * onPatternSelected.
 */
package com.dorlaren.view.fragments

import com.dorlaren.model.properties.ColorPattern

private class PatternSelectionHandler(private val receiver: ChromaPickerFragment) : (ColorPattern, Int) -> Unit {
    override fun invoke(pattern: ColorPattern, position: Int) = receiver.onPatternSelected(pattern, position)
}
