/*
 * Draws a horizontal progress bar: a rounded background that fills the view, and a filled bar
 * whose length is the progress percentage of the width. Progress and both colors come from XML
 * attributes. setProgress or the inner ProgressBarAnimation change the value and request a redraw.
 * The bar's corner shape depends on the progress value, so its right end becomes fully rounded
 * only at 100.
 */
package com.daltanor.commonuicomponent.custom

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import androidx.core.content.ContextCompat
import com.daltanor.commonuicomponents.R

class RoundEdgeProgressBar : View {

    /**
     * Corner radius in pixels, converted from 5 dp with the display density; it is read on every
     * draw, so a new value shows at the next redraw.
     */
    var cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, resources.displayMetrics) // default value

    private var progressValue :Int = 0
    private var progressColor :Int = 0
    private var progressBgColor :Int = 0

    private val mPaintBg: Paint
    private val mPaintProgress: Paint

    /**
     * Both rectangles keep left and top at zero; onDraw only updates their right and bottom edges.
     */
    val barRect: RectF
    val backgroundRect: RectF

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        val array: TypedArray = context!!.obtainStyledAttributes(attrs,
                R.styleable.RoundedProgressBar)
        try {
            progressValue = array.getInt(R.styleable.RoundedProgressBar_rp_progress, 0)
            progressColor = array.getColor(R.styleable.RoundedProgressBar_rp_progress_bg,
                    ContextCompat.getColor(context, R.color.colorAccent))
            progressBgColor = array.getColor(R.styleable.RoundedProgressBar_rp_background,
                    ContextCompat.getColor(context, R.color.colorWhite))
        } finally {
            array.recycle()
        }
        mPaintBg = Paint()
        mPaintBg.setColor(progressBgColor)
        mPaintBg.setStyle(Paint.Style.FILL)
        mPaintBg.isAntiAlias = true
        mPaintProgress = Paint()
        mPaintProgress.setColor(progressColor)
        mPaintProgress.setStyle(Paint.Style.FILL)
        mPaintProgress.isAntiAlias = true
        barRect = RectF(0F, 0F, 0F, 0F)
        backgroundRect = RectF(0F, 0F, 0F, 0F)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        Log.e("onMeasure width", " " + width)
        Log.e("height", " " + height)
    }



    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        Log.e("onDraw  width", " " + width)
        Log.e("height", " " + height)
        //ROUNDED CORNERS OVERALL
        val cornerRadius:Float = this.cornerRadius

        // Radii are x,y pairs for the top-left, top-right, bottom-right and bottom-left corners,
        // so this rounds only the bar's left end.
        val cornerRadiusProgress1:FloatArray = floatArrayOf(cornerRadius, cornerRadius, 0f, 0f, 0f, 0f, cornerRadius, cornerRadius)
        val cornerRadiusLast:FloatArray = floatArrayOf(cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius)

        val margin:Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, resources.displayMetrics)
        // Like the first array but with small 2 dp right corners, used only at progress 99.
        val cornerRadiusProgress2:FloatArray = floatArrayOf(cornerRadius, cornerRadius, margin, margin, margin,margin, cornerRadius, cornerRadius)

        // A fresh path on each draw, because drawPath adds the bar shape to it.
        val path = Path()

        backgroundRect.right = width.toFloat()
        backgroundRect.bottom = height.toFloat()
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, mPaintBg)

        // Progress is a percentage of the width: a 300 px view at 40 gives a 120 px bar.
        val barLength: Float = (backgroundRect.width() / 100) * progressValue
        val clipBounds: Rect = canvas.clipBounds
        barRect.bottom = clipBounds.bottom.toFloat()
        barRect.right = barLength
        // The right end is square up to 98, gets the small radius at 99, and uses the full radius
        // at 100 or above.
        if (progressValue <= 98) {
            drawPath(path, canvas, cornerRadiusProgress1)
        } else if (progressValue == 99){
            drawPath(path, canvas, cornerRadiusProgress2)
        } else {
            drawPath(path, canvas, cornerRadiusLast)
        }

    }

    private fun drawPath(path: Path, canvas: Canvas, corners: FloatArray) {
        path.addRoundRect(barRect, corners, Path.Direction.CW)
        canvas.drawPath(path, mPaintProgress)
    }

    fun setProgress(progress: Int) {
        progressValue = progress
        invalidate()
    }

    /**
     * Animates progress between two values: interpolatedTime runs from 0 to 1, so going from 20 to
     * 80 gives 50 at 0.5.
     */
    inner class ProgressBarAnimation(
        private val from: Int,
        private val to: Int
    ) : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            super.applyTransformation(interpolatedTime, t)
            val f = from + (to - from) * interpolatedTime
            progressValue = f.toInt()
            invalidate()
        }

    }
}
