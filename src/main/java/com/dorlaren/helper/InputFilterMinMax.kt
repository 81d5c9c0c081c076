package com.dorlaren.helper

import android.text.InputFilter
import android.text.Spanned

/**
 * Rejects an edit whose resulting text is not a number within [min, max]; an emptied field is
 * allowed.
 */
class InputFilterMinMax(private val min: Float, private val max: Float) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.replaceRange(dstart, dend, source.subSequence(start, end)).toString()
        if (result.isEmpty()) return null
        val value = result.toFloatOrNull() ?: return ""
        return if (value in min..max) null else ""
    }
}
