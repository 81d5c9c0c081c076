/*
 * Draws a ring of filled dots around the view's center and spins the whole view with an endless
 * linear rotation while it is visible. Styled attributes read in init replace the field defaults.
 * onMeasure sizes the view to fit the ring exactly, and onDraw places each dot by angle. The
 * rotation starts when the view is attached while visible or is set visible, and it is cleared
 * when the view is hidden.
 */
package com.daltanor.chromaconfigurator.view.dialog

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import com.daltanor.chromaconfigurator.R
import timber.log.Timber
import kotlin.math.cos
import kotlin.math.sin

class DottedProgressBar(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * init overwrites these defaults with styled values, whose fallbacks differ: radius falls back
     * to 10 and dotColor to transparent.
     */
    private var dotCount = 7
    private var dotColor = Color.GREEN
    private var dotRadius = 10
    private var radius = 50
    private val progressPaint = Paint()

    /**
     * Pivot 0.5/0.5 relative to self is the view's center, so the ring spins in place, one turn
     * per 1800 ms, forever, at constant speed.
     */
    private val rotate = RotateAnimation(
        0f,
        360f,
        Animation.RELATIVE_TO_SELF,
        0.5f,
        Animation.RELATIVE_TO_SELF,
        0.5f
    ).also {
        it.duration = 1800
        it.repeatCount = Animation.INFINITE
        it.interpolator = LinearInterpolator()
    }

    init {
        // The !! throws if the view is built with a null context.
        val array = context!!.obtainStyledAttributes(attrs, R.styleable.DottedProgressbar)

        dotCount = array.getInt(R.styleable.DottedProgressbar_dotCount, 7)
        dotColor = array.getInt(R.styleable.DottedProgressbar_dotColor, Color.TRANSPARENT)
        dotRadius =
            array.getDimensionPixelSize(R.styleable.DottedProgressbar_dotRadius, 10)
        radius = array.getDimensionPixelSize(R.styleable.DottedProgressbar_radius, 10)

        array.recycle()

        progressPaint.isAntiAlias = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only a view that is already visible starts spinning, so one inflated as gone or
        // invisible stays still until setVisibility(VISIBLE).
        if (visibility == VISIBLE) {
            startAnimation(rotate)
        }
    }

    override fun setVisibility(visibility: Int) {
        // The animation is switched before super is called, and every call to this method restarts
        // or clears it.
        if (visibility == VISIBLE) {
            startAnimation(rotate)
        } else {
            clearAnimation()
        }
        super.setVisibility(visibility)
        Timber.e("chroma setVisibility $visibility")
    }

    fun setDotColor(color: Int) {
        dotColor = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Moves the origin to the center so dot offsets are relative to it; with radius 50 and
        // dotRadius 10 the view is 120 px, the center is 60, and the dot at angle 0 spans x 100 to
        // 120.
        canvas.translate((width / 2).toFloat(), (height / 2).toFloat())
        progressPaint.color = dotColor
        createDotInCircle(canvas, progressPaint)
    }

    private fun createDotInCircle(canvas: Canvas?, progressPaint: Paint) {
        // Degrees per dot, so the dots are spread evenly over the full circle. A dotCount of 0
        // draws nothing.
        val rotation = 360.0 / dotCount
        for (i in 0 until dotCount) {
            // With dotCount 4 the dots sit at (r,0), (0,r), (-r,0) and (0,-r); canvas y grows
            // downward, so i walks clockwise.
            val xOff = radius.toDouble() * cos(Math.toRadians(i * rotation * 1.0))
            val yOff = radius.toDouble() * sin(Math.toRadians(i * rotation * 1.0))
            canvas?.drawCircle(xOff.toFloat(), yOff.toFloat(), dotRadius.toFloat(), progressPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Replaces the measured size regardless of the measure specs, giving a square of diameter
        // 2·(radius + dotRadius).
        setMeasuredDimension((radius + dotRadius) * 2, (radius + dotRadius) * 2);
    }
}
