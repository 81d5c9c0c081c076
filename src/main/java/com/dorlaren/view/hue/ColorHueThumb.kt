/*
 * Draws a teardrop-shaped colour thumb as a custom View. It is filled with the indicator colour
 * and a drop shadow, and can add an outline and a centred label character for its pointer
 * position. When muted, a mute drawable is drawn instead. Paints are built once in init from
 * styled attributes, while onDraw rebuilds the path from the current size on every frame and
 * rewinds it afterwards. Setting indicatorColor picks white or black text and stroke by luminance,
 * and setScale changes the label's transform only when the animation direction flips.
 */
package com.dorlaren.view.hue

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import com.dorlaren.R
import com.dorlaren.utils.getCharForNumber
import com.dorlaren.utils.useOrDefault

import timber.log.Timber

class ColorHueThumb(context: Context, attrs: AttributeSet?) : View(context, attrs) {
	
	/**
	 * Null when no attributes are passed; it is recycled in init right after strokeWidth is read,
	 * so later code must not touch it.
	 */
	private val styledAttributes: TypedArray? = attrs?.let {
		context.obtainStyledAttributes(it, R.styleable.ColorHueThumb)
	}
	
	var hasStroke: Boolean = false
	/**
	 * Only setting true redraws; setting false waits for some other invalidate.
	 */
	var thumbIsMuted = false
		set(value) {
			field = value
			if (value) invalidate()
		}
	
	/**
	 * Also used as the fill shadow's downward offset and, minus 2, as the default stroke width of
	 * 8.
	 */
	private var shadowRadius: Float = 10f
	/**
	 * Stays 0 until the first unmuted draw sets it to 5; offsetY exposes it.
	 */
	private var adjustedOffset = 0f
	/**
	 * Never reset, so each setScale that passes its check builds on the previous transform.
	 */
	private val customMatrix = Matrix()
	private var strokeWidth = 0f
	private var showPointerCount = false
	/**
	 * One-based, because showPointerCount stores position + 1.
	 */
	private var pointerCount: Int = 0
	
	private var path: Path? = null
	private var fillPaint: Paint? = null
	private var shadowPaint: Paint? = null
	private var shadowOval: RectF? = null
	private var textPaint: Paint? = null
	private var strokePaint: Paint? = null
	private var lastAnimIsUp: Boolean = false
	private var muteDrawable: Drawable? = null
	
	init {
		strokeWidth =
			styledAttributes.useOrDefault(shadowRadius - 2f) {
				getFloat(R.styleable.ColorHueThumb_cts_strokeWidth, it)
			}
		muteDrawable = ContextCompat.getDrawable(context, R.drawable.ck_ic_cw_mute)
		styledAttributes?.recycle()
		path = Path()
		fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
			style = Paint.Style.FILL
			strokeWidth = this@ColorHueThumb.strokeWidth
			strokeCap = Paint.Cap.ROUND
			isDither = true
			isAntiAlias = true
			color = Color.RED
			setShadowLayer(shadowRadius, 0f, shadowRadius, Color.parseColor("#4d000000"))
			alpha = 0xFF
		}
		shadowOval = RectF()
		shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
			style = Paint.Style.FILL
			color = Color.parseColor("#00000000")
			setShadowLayer(1f, 0f, 2f, Color.parseColor("#4d000000"))
		}
		strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
			style = Paint.Style.STROKE
			strokeCap = Paint.Cap.ROUND
			isAntiAlias = true
			strokeWidth = this@ColorHueThumb.strokeWidth
			color = Color.TRANSPARENT
			alpha = 0xFF
		}
		textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
			style = Paint.Style.FILL
			color = Color.WHITE
			textSize = resources.getDimension(R.dimen._20sp)
			typeface = Typeface.DEFAULT_BOLD
			textAlign = Paint.Align.CENTER
		}
	}
	
	fun setScale(x: Float, y: Float, isAnimUp: Boolean) {
		Timber.e(" setScale lastAnimIsUp $lastAnimIsUp isAnimUp $isAnimUp")
		// Repeated calls with the same isAnimUp do nothing; only a direction change proceeds.
		if (lastAnimIsUp == isAnimUp) return
		if (showPointerCount) {
			customMatrix.postTranslate(1f, 20f)
			customMatrix.postScale(x, y, width / 2f, height / 2f)
			// The matrix is inverted in place, and onDraw concatenates this inverse before drawing
			// the label.
			customMatrix.invert(customMatrix)
			postInvalidate()
		}
		lastAnimIsUp = isAnimUp
	}
	
	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		canvas.save()
		if (!thumbIsMuted) {
			val w = width.toFloat()
			val h = height.toFloat()
			val mid_w = w / 2
			val mid_h = h / 2
			adjustedOffset = 5f
			
			// Teardrop outline: curve up from the bottom tip, arc over the top, curve back down to the tip
			path!!.run {
				moveTo(mid_w, h - adjustedOffset)
				// Example with w=100, h=140 and stroke 8: the tip is (50,135) and the left side
				// curves via (8,100) to (8,65).
				quadTo(strokeWidth, mid_h - adjustedOffset + mid_h / 2, strokeWidth, mid_h - adjustedOffset)
				// The oval spans 8 to 92 across and 65 ± 43.5 down, sweeping 180° over the top.
				addArc(strokeWidth, mid_h - adjustedOffset - w / 2.3f, w - strokeWidth, mid_h - adjustedOffset + w / 2.3f, 180f, 180f)
				quadTo(w - strokeWidth, mid_h - adjustedOffset + mid_h / 2, mid_w, h - adjustedOffset)
			}
			// Fill comes first so the optional stroke lies on top.
			canvas.drawPath(path!!, fillPaint!!)
			if (hasStroke) {
				canvas.drawPath(path!!, strokePaint!!)
			}
			if (showPointerCount) {
				// Concatenated after the path so that only the text is transformed; restore()
				// undoes it.
				canvas.concat(customMatrix);
				val pointerChar = getCharForNumber(pointerCount)
				// Nothing is drawn when getCharForNumber returns null; the textSize/4 shift
				// roughly centres the glyph vertically.
				pointerChar?.let { text -> canvas.drawText(text, mid_w, mid_h + textPaint!!.textSize / 4, textPaint!!) }
			}
			// Without the rewind, the next frame would append contours to this path.
			path?.rewind()
		} else {
			muteDrawable?.run {
				if (muteDrawable != null) {
					// Bounds reach 12px past each side and 20px below the view.
					muteDrawable?.setBounds(-12, 0, width + 12, height + 20)
				}
				muteDrawable!!.draw(canvas)
			}
		}
		canvas.restore()
	}
	
	/**
	 * No invalidate here, so the label appears only on the next draw.
	 */
	fun showPointerCount(showCount: Boolean, position: Int) {
		pointerCount = position + 1
		showPointerCount = showCount
	}
	
	var indicatorColor: Int?
		get() = fillPaint?.color
		set(value) {
			fillPaint?.color = value!!
			// Example: red has luminance ~0.21 and gets white; yellow at ~0.93 gets black.
			val luminance = ColorUtils.calculateLuminance(value!!)
			textPaint?.color =
				if (luminance <= 0.8f) Color.WHITE else Color.BLACK
			strokePaint?.color =
				if (luminance <= 0.8f) Color.WHITE else Color.BLACK
			invalidate()
		}
	
	var strokeColor: Int?
		get() = strokePaint?.color
		set(value) {
			// The assigned value is not read; the colour comes from hasStroke and the indicator's
			// luminance.
			if (hasStroke) {
				strokePaint?.color =
					if (ColorUtils.calculateLuminance(indicatorColor ?: 0) <= 0.8f) Color.WHITE else Color.BLACK
			} else {
				strokePaint?.color = STROKE_COLOR_DEFAULT
			}
			invalidate()
		}
	
	val offsetY: Float
		get() = adjustedOffset
	
	companion object {
		/**
		 * Shared by all instances; 0 is fully transparent.
		 */
		var STROKE_COLOR_DEFAULT = 0
	}
}
