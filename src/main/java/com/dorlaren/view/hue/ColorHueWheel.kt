/*
 * Draws a circular hue and saturation picker and converts between touch points, HSV colors and
 * thumb positions. When the size changes, the center and radius are taken from the padded area and
 * the shaders are rebuilt: a sweep gradient puts hue around the circle and a radial white fade
 * lowers saturation toward the center. Touch handlers take hue from the angle and saturation from
 * the cube of the relative distance, then hand a thumb position and the shared HsvColor to the
 * listener. The thumb math uses the cube root, so the two mappings undo each other, and value is
 * held at 1 throughout.
 */
package com.dorlaren.view.hue

import android.content.Context
import android.graphics.BlendMode
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.ColorSpace
import android.graphics.SweepGradient
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import com.dorlaren.R
import com.dorlaren.utils.HUE_COLORS_INT
import com.dorlaren.utils.HUE_COLORS_STOP
import com.dorlaren.utils.toDegreesRotate90
import com.dorlaren.utils.toRadiansRotate90

import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

import timber.log.Timber

// Color space of the sweep gradient stops on API 29+
private val colorSpace: ColorSpace = ColorSpace.get(ColorSpace.Named.DISPLAY_P3)

class ColorHueWheel @JvmOverloads constructor(
    context: Context,
    val attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    // Wheel drawing tools
    private var wheelCenterX = 0
    private var wheelCenterY = 0
    private var wheelRadius = 0
    // These defaults are replaced in init by parseAttributes, so they only hold while the
    // constructor runs.
    private var thumbWidth = 35
    private var thumbHeight = 45

    // The pointer must contain HSV without Value part
    private val hsvColor = HsvColor(0f, 0f, 1f)
    // 46 stops give 45 intervals, so the integer step 360 / 45 = 8 degrees lands exactly on 360 at
    // the last stop.
    private val COLOUR_COUNT = 46

    private var huePaint: Paint? = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isDither = true
    }
    // Draws the same sweep shader a second time over the first pass, blended rather than copied,
    // so it changes how the hues look.
    private var hueBlendPaint: Paint? = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isDither = true
    }

    private var saturationPaint: Paint? = Paint(Paint.ANTI_ALIAS_FLAG)

    data class ThumbPosition(var x: Float, var y: Float)

    init {
        // BlendMode needs API 29; older versions fall back to the Porter-Duff OVERLAY mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hueBlendPaint?.blendMode = BlendMode.SOFT_LIGHT
        } else {
            hueBlendPaint?.xfermode = PorterDuffXfermode(PorterDuff.Mode.OVERLAY)
        }
        parseAttributes(context, attrs)
    }

    //
    // PUBLIC API
    //
    var rgb: Int
        get() = hsvColor.rgb
        set(value) {
            // Setting from RGB fills all three components, and value is then forced back to 1
            // because the wheel only represents hue and saturation.
            hsvColor.rgb = value
            hsvColor.set(value = 1f)
            fireColorListener()
        }

    // Receives the same HsvColor instance each time, and later touches change it in place.
    var colorPointChangeListener: ((ThumbPosition, HsvColor) -> Unit)? = null

    fun setRgb(r: Int, g: Int, b: Int) {
        rgb = Color.rgb(r, g, b)
    }

    //
    // Measurement and Layout
    //
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        Timber.e("testing onMeasure")
        // Takes the size each spec offers, so the view fills whatever space its parent gives it.
        val w = resolveSize(MeasureSpec.getSize(widthMeasureSpec), widthMeasureSpec)
        val h = resolveSize(MeasureSpec.getSize(heightMeasureSpec), heightMeasureSpec)
        setMeasuredDimension(w, h)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        Timber.e("testing onSizeChanged")
        // The center and radius must be computed first because both shaders are built around them.
        calculateDimensions()
        computeShader()
    }

    private fun computeShader() {
        val brightness = 1f
        val saturation = 1f

        val colors = LongArray(COLOUR_COUNT)
        val positions = FloatArray(COLOUR_COUNT)

        val hsvColor = FloatArray(3)
        val size = COLOUR_COUNT - 1
        for (i in 0..size) {
            val hue = i / size.toFloat()
            // With size 45 the integer division gives 8, so stop i = 10 has hue 80 degrees at
            // position 10 / 45 ≈ 0.222.
            val curH = (360 / (size) * i).toFloat()
            hsvColor[0] = curH
            hsvColor[1] = saturation
            hsvColor[2] = brightness
            Timber.e("colors curH $curH stops $hue")
            colors[i] = Color.convert(Color.HSVToColor(hsvColor), colorSpace)
            positions[i] = hue
        }

        // On API 29 and later the Display P3 long colors are used; otherwise the shared int color
        // and stop arrays are used.
        val shader: Shader = if (Build.VERSION.SDK_INT >= 29) {
            SweepGradient(
                wheelCenterX.toFloat(), wheelCenterY.toFloat(),
                colors, positions
            )
        } else {
            SweepGradient(
                wheelCenterX.toFloat(), wheelCenterY.toFloat(),
                HUE_COLORS_INT, HUE_COLORS_STOP
            )
        }

        huePaint?.shader = shader
        hueBlendPaint?.shader = shader


        // RadialGradient needs at least two colors, and one color is created per pixel of radius.
        if (wheelRadius < 2) {
            saturationPaint?.shader = null
            return
        }
        val alphaColors = IntArray(wheelRadius)
        for (i in 0 until wheelRadius) {
            // Alpha follows cos(i / R · π/2). For R = 100 and i = 50 this gives 255 · cos(π/4) ≈
            // 180, so the fill is opaque white at the center and fades out toward the rim.
            val alpha = 255 * cos((255f / wheelRadius * i) / 255 * PI / 2);
            Timber.e("alpha $alpha $wheelRadius")
            alphaColors[i] = Color.argb(
                (alpha).toInt(),
                (brightness * 255).toInt(),
                (brightness * 255).toInt(),
                (brightness * 255).toInt()
            )
        }
        // Null positions spread the colors evenly from the center to the radius, and CLAMP keeps
        // the last color beyond it.
        val shader2: Shader = RadialGradient(
            wheelCenterX.toFloat(),
            wheelCenterY.toFloat(),
            wheelRadius.toFloat(),
            alphaColors,
            null,
            Shader.TileMode.CLAMP
        )
        saturationPaint?.shader = shader2
    }

    private fun drawColorWheel(canvas: Canvas) {
        // The order of the draws matters: the plain hue circle comes first, then the blended copy
        // over it, and the white fade goes last on top.
        canvas.drawCircle(
            wheelCenterX.toFloat(),
            wheelCenterY.toFloat(),
            wheelRadius.toFloat(),
            huePaint!!
        )
        canvas.drawCircle(
            wheelCenterX.toFloat(),
            wheelCenterY.toFloat(),
            wheelRadius.toFloat(),
            hueBlendPaint!!
        )

        canvas.drawCircle(
            wheelCenterX.toFloat(),
            wheelCenterY.toFloat(),
            wheelRadius.toFloat(),
            saturationPaint!!
        )
    }

    private fun calculateDimensions() {
        val usefulWidth = width - paddingStart - paddingEnd
        val usefulHeight = height - paddingTop - paddingBottom

        wheelCenterX = paddingStart + usefulWidth / 2
        wheelCenterY = paddingTop + usefulHeight / 2

        // Half the smaller padded side is used so the circle fits both ways; a negative size gives
        // a radius of 0.
        val radius = min(usefulWidth, usefulHeight) / 2
        wheelRadius = if (radius > 0) radius else 0
    }

    override fun onDraw(canvas: Canvas) {
        Timber.e("testing onDraw")
        // SweepGradient starts at the positive x axis, so rotating 90 degrees about the center
        // moves where hue 0 appears. The touch and thumb math goes through the Rotate90 helpers to
        // match this.
        canvas.rotate(90f, wheelCenterX.toFloat(), wheelCenterY.toFloat())
        drawColorWheel(canvas)
    }

    //
    // APPLYING COLOR
    //
    fun initialPosition(color: HsvColor): ThumbPosition {
        // Value is ignored and set to 1, in line with the rest of the wheel.
        hsvColor.set(color.hue, color.saturation, 1f)
        return calculateMovingPosition()
    }

    fun getThumbLayoutParams() = FrameLayout.LayoutParams(thumbWidth, thumbHeight)

    private fun calculateMovingPosition(): ThumbPosition {
        // Inverts the cubic saturation: saturation 0.125 gives a cube root of 0.5, so the thumb
        // sits at half the radius.
        val radius = (hsvColor.saturation.toDouble().pow(1.0 / 3.0) * wheelRadius)
        val angle = toRadiansRotate90(hsvColor.hue)
        // Subtracting half the width centers the thumb horizontally. In the y line, subtracting
        // the full height puts the thumb's bottom edge on the point.
        val x = wheelCenterX + cos(angle) * radius - thumbWidth / 2

        val yOffset = getAdjustOffset(toDegreesRotate90(angle), radius.toFloat())
        val y = wheelCenterY + sin(angle) * radius - thumbHeight + yOffset

        return ThumbPosition(x.toFloat(), y.toFloat())
    }

    private fun getAdjustOffset(degree: Float, touchRadius: Float): Double {
        // Only the outer 50 pixels of the wheel get an offset. delta then rises from 0 at that
        // band's inner edge to 1 at the rim.
        if (touchRadius < wheelRadius - 50) {
            return 0.0
        }
        val delta = 1 - ((wheelRadius - touchRadius) / 50)
        Timber.e("getAdjustOffset $touchRadius ${wheelRadius.toFloat()}")

        Timber.e("getAdjustOffset $delta ${wheelRadius - touchRadius}")

        // Only angles between 90 and 270 give a nonzero result, peaking at 180. For example, with
        // radius 200, a touch radius of 175 gives delta 0.5, and 135 degrees gives 0.15 · 45 · 0.5
        // = 3.375 px.
        return when (degree) {
            in 0f..90f -> 0.0 * (90f - degree)
            in 90f..180f -> 0.15 * (degree - 90f)
            in 180f..270f -> 0.15 * (270f - degree)
            in 270f..360f -> 0.0 * (degree - 270f)
            else -> 0.0
        } * delta
    }

    private fun calculateColor(event: MotionEvent) {
        val dx = event.x - wheelCenterX
        val dy = event.y - wheelCenterY
        // Touches outside the wheel are clamped to the rim, so dragging past the edge keeps full
        // saturation along the same angle.
        val radius = calculateRadius(dx, dy)

        val angle = atan2(dy, dx).toDouble().toFloat()

        val cos = cos(angle)
        val sin = sin(angle)
        val x = cos * radius + wheelCenterX
        // The center is added and then subtracted again, so y ends up as the offset from the
        // center, as xDegree does two lines down.
        val y = sin * radius + wheelCenterY - wheelCenterY
        val yDegree = (y).toDouble()
        val xDegree = (x - wheelCenterX).toDouble()
        // Adding 360 before the modulo maps negative angles into 0 to 360.
        val angleDegree = toDegreesRotate90(atan2(yDegree, xDegree).toFloat())

        // Saturation grows with the cube of the relative distance from the center
        hsvColor.set(
            ((angleDegree + 360) % 360),
            Math.pow((hypot(xDegree,yDegree).toFloat()/wheelRadius).toDouble(),3.0).toFloat(),
            1f
        )
    }

    private fun calculateRadius(legX: Float, legY: Float): Float {
        val hypotenuse = hypot(legX.toDouble(), legY.toDouble()).toFloat()
        // The hypotenuse is capped at wheelRadius, so saturation computed from it never goes above
        // 1.
        return if (hypotenuse > wheelRadius) wheelRadius.toFloat() else hypotenuse
    }

    // Notify the outside to update wheel thumb and color text
    private fun fireColorListener() {
        // The thumb position is recomputed from the updated hsvColor, so it follows the clamping
        // and cube-root mapping rather than the raw touch point.
        colorPointChangeListener?.invoke(
            calculateMovingPosition(),
            hsvColor
        )
    }

    fun updateColorOnMotionOnMove(event: MotionEvent) {
        calculateColor(event)
        fireColorListener()
    }

    fun updateColorOnMotionOnTap(event: MotionEvent) {
        // Taps outside the circle are ignored, while moves are clamped to the rim instead.
        if (isPointInsideCircle(event.x, event.y)) {
            calculateColor(event)
            fireColorListener()
        }
    }

    // MATHEMATICS
    fun isPointInsideCircle(x: Float, y: Float): Boolean =
        isIn3PointArea(x, y, wheelCenterX.toFloat(), wheelCenterY.toFloat(), wheelRadius.toFloat())

    private fun isIn3PointArea(
        touchX: Float,
        touchY: Float,
        centerX: Float,
        centerY: Float,
        r: Float
    ): Boolean {
        val xx = touchX - centerX
        val yy = touchY - centerY
        val sumSquare = (xx * xx + yy * yy)

        // The boundary counts as inside because the comparison uses <=.
        return sqrt(sumSquare.toDouble()) <= r
    }

    //
    // Private Area
    //
    private fun parseAttributes(context: Context, attrs: AttributeSet?) {
        // Values not set in XML come from the default style resource, and a size found in neither
        // becomes 0.
        val a = context.obtainStyledAttributes(
            attrs, R.styleable.ColorHueWheel, 0, R.style.ColorHueWheelDefaultStyle
        )
        thumbWidth = a.getDimensionPixelSize(R.styleable.ColorHueWheel_cw_thumbWidth, 0)
        thumbHeight = a.getDimensionPixelSize(R.styleable.ColorHueWheel_cw_thumbHeight, 0)
        // The TypedArray has to be recycled once it has been read.
        a.recycle()
    }
}
