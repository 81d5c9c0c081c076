/*
 * Seek bar that draws max + 1 dots over its normal drawing. The dots are spread evenly across the
 * padded width and centred vertically.
 */
package com.daltanor.commonuicomponent.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatSeekBar

class DottedSeekBar(
    context: Context,
    attrs: AttributeSet?
) : AppCompatSeekBar(context, attrs) {

    private val colors = intArrayOf(
        Color.parseColor("#80000000"),
        Color.parseColor("#80FFFFFF")
    )

    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** One dot per step: the steps up to the progress light, the others stay dark. */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (max <= 0) return
        val track = (width - paddingLeft - paddingRight).toFloat()
        for (step in 0..max) {
            dotPaint.color = colors[if (step <= progress) 1 else 0]
            // Dots sit at equal fractions of the track: with max 4 and a 400-pixel track they fall
            // at 0, 100, 200, 300 and 400 past paddingLeft, each with a radius of one eighth of
            // the height.
            canvas.drawCircle(paddingLeft + track * step / max, height / 2f, height / 8f, dotPaint)
        }
    }

    private fun <T, R> T?.useOrDefault(defaultValue: R, usage: (T, R) -> R) = this?.let { usage(it, defaultValue) } ?: defaultValue
}
