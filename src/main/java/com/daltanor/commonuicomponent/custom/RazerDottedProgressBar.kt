/*
 * Draws a ring of same-colored dots around the view's center and spins it continuously with a
 * rotation animation. Dot count, color and both radii come from XML attributes read once during
 * construction, with defaults when no attributes are given. The view sizes itself to fit the ring.
 * The spin starts when the view is attached while visible or is made visible, and stops when it is
 * hidden.
 */
package com.daltanor.commonuicomponent.custom

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.annotation.ColorInt
import com.daltanor.commonuicomponents.R
import kotlin.math.cos
import kotlin.math.sin

class RazerDottedProgressBar constructor(
    context: Context,
    attrs: AttributeSet?
) : View(context, attrs) {

    /**
     * Null when the view is built without attributes, so every property below falls back to its
     * default; the property initializers must read it before the init block recycles it.
     */
    private val typedArray: TypedArray? =
        attrs?.let { context.obtainStyledAttributes(it, R.styleable.RazerDottedProgressBar) }

    private var dotCount: Int = typedArray.useOrDefault(7) { array: TypedArray, defaultVal: Int ->
        array.getInt(R.styleable.RazerDottedProgressBar_dot_count, defaultVal)
    }

    private var dotColor: Int = typedArray.useOrDefault(Color.GREEN) { array: TypedArray, defaultVal: Int ->
        array.getInt(R.styleable.RazerDottedProgressBar_dot_color, defaultVal)
    }

    private var dotRadius: Int = typedArray.useOrDefault(10) { array: TypedArray, defaultVal: Int ->
        array.getDimensionPixelSize(R.styleable.RazerDottedProgressBar_dot_radius, defaultVal)
    }

    private var radius: Int = typedArray.useOrDefault(50) { array: TypedArray, defaultVal: Int ->
        array.getDimensionPixelSize(R.styleable.RazerDottedProgressBar_dot_progress_radius, defaultVal)
    }

    /**
     * One full turn around the view's own center every 1.8 seconds at constant speed, so the dot
     * ring circles in place.
     */
    private val rotate: RotateAnimation = RotateAnimation(0.0f, 360.0f, //From,to of rotation
        Animation.RELATIVE_TO_SELF, 0.5f, //Relative to self x, y location
        Animation.RELATIVE_TO_SELF, 0.5f).apply {
        duration = 1800  //Duration of the animation in ms
        repeatCount = Animation.INFINITE //Indefinite, otherwise choose a number
        interpolator = LinearInterpolator()
    }

    // Applies usage to the receiver when present, otherwise returns the default value
    private fun <T, R> T?.useOrDefault(
        defaultVal: R, usage: (T, R) -> R
    ): R {
        return this?.let { usage(it, defaultVal) } ?: defaultVal
    }


    /**
     * Property initializers and init blocks run in declaration order, so every attribute read
     * above has finished before the array is recycled here.
     */
    init {
        typedArray?.recycle()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (visibility == VISIBLE) {
            startAnimation(rotate)
        }
    }

    override fun setVisibility(visibility: Int) {

        if (visibility == VISIBLE) {
            startAnimation(rotate)
        } else {
            clearAnimation()
        }

        super.setVisibility(visibility)

    }

    private val progressPaint = Paint().apply {
        isAntiAlias = true
    }

    fun setDotColor(@ColorInt color: Int) {
        this.dotColor = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Moving the origin to the center makes the cos/sin coordinates below offsets around the
        // middle of the view.
        canvas.translate((width / 2).toFloat(), (height / 2).toFloat())
        progressPaint.color = dotColor
        createDotInCircle(canvas, progressPaint)
    }


    private fun createDotInCircle(canvas: Canvas?, progressPaint: Paint) {
        // Integer division: with the default seven dots, angle is 51, placing dots at 0, 51, ...,
        // 306 degrees.
        val angle = (360 / dotCount)
        for (i in 0 until dotCount) {
            val cx = radius * cos(Math.toRadians((angle * i).toDouble()))
            val cy = radius * sin(Math.toRadians((angle * i).toDouble()))
            canvas?.drawCircle(cx.toFloat(), cy.toFloat(), dotRadius.toFloat(), progressPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Ignores the incoming measure specs; with the defaults the view is (50 + 10) * 2 = 120 px
        // square, which is just wide enough for dots on the ring's edge.
        setMeasuredDimension((radius + dotRadius) * 2, (radius + dotRadius) * 2)
    }

}
