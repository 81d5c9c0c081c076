/*
 * Slider whose track is a black-to-colour gradient set by setBackgroundColorGradient. That call
 * also stores the colour colorAt scales and sets the progress, which reports nothing because only
 * user moves reach the listener. For example, a colour with HSV value 1.0, a max of 100 and
 * progress 25 gives value 0.25 with hue and saturation kept, while progress 0 gives black.
 */
package com.dorlaren.view.custom

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * Intensity slider over a black-to-colour track. A user move reports the colour at the new
 * intensity (the colour's HSV value scaled by progress / max) and the progress.
 */
class BrightnessSeekBar(context: Context, attrs: AttributeSet?) : AppCompatSeekBar(context, attrs) {

    private var baseColor = Color.WHITE
    private var intensityListener: ((displayColor: Int, progress: Int) -> Unit)? = null

    init {
        setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) intensityListener?.invoke(colorAt(progress), progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    fun setIntensitySeekBar(listener: (displayColor: Int, progress: Int) -> Unit) {
        intensityListener = listener
    }

    fun setBackgroundColorGradient(color: Int, intensity: Int) {
        baseColor = color
        progressDrawable = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(Color.BLACK, color))
            .apply { cornerRadius = height / 2f }
        // This change is not from the user, so intensityListener is not invoked.
        progress = intensity
    }

    fun enable() {
        isEnabled = true
        alpha = 1f
    }

    fun disable() {
        isEnabled = false
        // Dims the disabled bar; enable sets alpha back to 1.
        alpha = 0.3f
    }

    private fun colorAt(progress: Int): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(baseColor, hsv)
        hsv[2] *= progress.toFloat() / max
        return Color.HSVToColor(hsv)
    }
}
