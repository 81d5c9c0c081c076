package com.daltanor.commonuicomponent.custom

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatSeekBar

class DottedSeekBar(
    context: Context,
    attrs: AttributeSet?
) : AppCompatSeekBar(context, attrs) {

    /**
     * Both colours have alpha 0x80, about half opacity.
     */
    private val colors = intArrayOf(
        Color.parseColor("#80000000"),
        Color.parseColor("#80FFFFFF")
    )

    /**
     * A null receiver returns defaultValue without calling usage.
     */
    private fun <T, R> T?.useOrDefault(defaultValue: R, usage: (T, R) -> R) = this?.let { usage(it, defaultValue) } ?: defaultValue
}
