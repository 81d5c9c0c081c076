/*
 * Shows a color wheel with one draggable thumb per color, and keeps a list of HSV colors that runs
 * parallel to the thumbs, so several colors can be edited on one wheel. setColorList or
 * setColorCount rebuild both lists and choose a selected index. The picker's touch listener tells
 * a drag from a tap and forwards the motion to the wheel, which reports the new point back through
 * onColorPointListener. That callback stores the new hue and saturation for the selected entry,
 * recolors and moves its thumb, and notifies colorChangeListener. Brightness is kept apart from
 * the wheel: each entry's stored value survives wheel updates and is set by setRgb,
 * onSliderChanged, revokeMute and the list setup.
 */
package com.dorlaren.view.hue

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.BounceInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView

import com.dorlaren.R
import com.dorlaren.utils.getHexString

import kotlin.math.abs
import kotlin.math.max

import timber.log.Timber

class MultiHuePicker(
    context: Context,
    private val attrs: AttributeSet?,
    private val defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Created in onCreate and added as the first child, so thumbs added later are drawn above it.
     */
    private var colorWheel: ColorHueWheel? = null
    /**
     * The thumb at selectedPosition; the touch handling, the scale animators and every per-color
     * update act on this view.
     */
    private var selectedPointer: ColorHueThumb? = null

    /**
     * Called with the stored color, the same hue and saturation at full value, the selected index
     * and true.
     */
    var colorChangeListener: ((color: Int, secondColor: Int, pickerId: Int, fromPicker: Boolean) -> Unit)? = null
    /**
     * hsvColorList and thumbList share indices: entry i belongs to the thumb whose tag is i.
     */
    private var hsvColorList = arrayListOf<HsvColor>()
    private var thumbList = arrayListOf<ColorHueThumb>()
    /**
     * Index into both lists; it must stay below their size whenever a list is read with it.
     */
    private var selectedPosition = 0
    var colorIntensityOnRGB: ((intencity: Float) -> Unit)? = null
    private var textDisabled: TextView? = null

    private var viewConfig: ViewConfiguration? = null
    /**
     * The selected thumb's bounds, taken on ACTION_DOWN and then used for the later MOVE and UP
     * events of the same gesture.
     */
    var rect: Rect? = null

    /**
     * True from ACTION_DOWN until UP or CANCEL; the touch listener returns it, so the picker keeps
     * receiving the gesture only while it is set.
     */
    private var startDown: Boolean = false
    private var motionEventDownX: Float = 0f
    private var startMoving = true
    private var isPointInsideCircle = false
    /**
     * True at the start of a gesture while the finger may still be on the thumb; cleared once a
     * drag starts on the wheel, and on UP a false value means a drag happened.
     */
    private var needTocHeckPointerBounds = true


    /**
     * Forwards visibility to the wheel and to every thumb as well as to this layout.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        colorWheel?.visibility = visibility
        thumbList.forEach {
            it.visibility=visibility
        }
    }

    override fun setAlpha(alpha: Float) {
        super.setAlpha(alpha)
        colorWheel?.alpha=alpha
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        colorWheel?.isEnabled=enabled
    }

    enum class ACTION_TYPE {
        TYPE_MOVE, TYPE_TAP, TYPE_NONE
    }

    private var actionType = ACTION_TYPE.TYPE_NONE

    /**
     * Passes the larger of the two encoded specs for both dimensions, so width and height are
     * measured against the same spec.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val dimension = max(widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(dimension, dimension)
    }

    /**
     * Removes each thumb view, empties both parallel lists and resets the selection to 0, leaving
     * only the wheel and the disabled text.
     */
    private fun removeAllThumbs() {
        val sizeCount = thumbList.count()
        for (i in 0 until sizeCount) {
            removeView(thumbList[i])
        }
        thumbList.clear()
        this.selectedPosition = 0;
        hsvColorList.clear()
        hsvColorList = ArrayList<HsvColor>()
    }

    /**
     * intencity holds 0–255 levels and needs at least as many entries as colorList. For example,
     * 128 becomes a value of about 0.502. An empty array in either argument shows the disabled
     * state and adds no thumbs.
     */
    fun setColorList(colorList: IntArray, intencity: IntArray, selectedColorPosition: Int = 0) {
        removeAllThumbs()
        if (colorList.isEmpty() || intencity.isEmpty()) {
            setDisable(true)
            return
        }
        setDisable(false)
        // Set before the thumbs are built so that addColorSelector gives the stroke to this index.
        this.selectedPosition = selectedColorPosition;
        for (i in colorList.indices) {
            val hsv = HsvColor()
            hsv.rgb = colorList[i]
            hsv.value = intencity[i] / 255f
            hsvColorList.add(hsv)

            addColorSelector(
                i,
                hsv,
                colorList.size
            )
        }
        // selectedColorPosition must be a valid index here, because thumbList is read without a
        // bounds check.
        selectedPointer = thumbList[selectedPosition]
        rgb = colorList[selectedPosition]
        selectedPointer?.bringToFront()
    }

    fun getColorCount(): Int = hsvColorList.size
    /**
     * Builds value default entries at full brightness with no rgb assigned; getOrNull leaves
     * selectedPointer null when value is 0.
     */
    fun setColorCount(value: Int) {
        removeAllThumbs()

        for (i in 0 until value) {
            val hsv = HsvColor()
            hsv.value = 1f
            hsvColorList.add(hsv)

            addColorSelector(
                i,
                hsv,
                value
            )
        }
        selectedPointer = thumbList.getOrNull(selectedPosition)
    }

    /**
     * Dims the wheel to 0.3 and shows the disabled text, or restores full alpha and hides the
     * text.
     */
    private fun setDisable(b: Boolean) {
        colorWheel?.alpha = if (b) 0.3f else 1f
        textDisabled?.visibility = if (b) View.VISIBLE else View.GONE
    }
    private var colorWheelPrevAlpha=1f
    private var isDisabledWithChroma=false
    /**
     * Saves the wheel alpha only on the first switch into the disabled state, so repeated calls do
     * not overwrite it with 0.3. For example, alpha 1 goes to 0.3 when disabled and back to 1 when
     * enabled again. The thumbs and the disabled text are hidden through alpha, not visibility.
     */
    fun setDisableWithChroma(disabled: Boolean) {
        if (disabled && !isDisabledWithChroma) colorWheelPrevAlpha=colorWheel?.alpha ?:1f
        isDisabledWithChroma=disabled
        textDisabled?.alpha = if (disabled) 0f else 1f

        thumbList.forEach {
            it.alpha=if (disabled) 0f else 1f
        }

        colorWheel?.alpha = if (disabled) 0.3f else colorWheelPrevAlpha
    }

    private val translateUp: ValueAnimator?
    private val translateDown: ValueAnimator?

    init {
        // Scale goes from 1 to 1.35 on press and back again on release.
        val startFraction = 1f
        val endFraction = 1.35f
        // Grows the selected thumb over 150 ms. The pivot is placed at its bottom edge, so it
        // grows upward from that point.
        translateUp = ObjectAnimator.ofFloat(startFraction, endFraction).apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = 150
            addUpdateListener { animation ->
                val fraction = animation.animatedValue.toString().toFloat()
                selectedPointer?.scaleX = fraction
                selectedPointer?.scaleY = fraction
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    selectedPointer?.run { this.pivotY = this@MultiHuePicker.selectedPointer!!.measuredHeight.toFloat() }
                    // isAnimUp tells the UP and CANCEL branches that the thumb is raised and must
                    // be shrunk back.
                    isAnimUp = true
                    selectedPointer?.setScale(endFraction, endFraction, this@apply.isRunning)

                }

                override fun onAnimationEnd(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }
        // Shrinks the thumb from 1.35 back to 1 with a bounce over the same 150 ms, and clears
        // isAnimUp as it starts.
        translateDown = ObjectAnimator.ofFloat(endFraction, startFraction).apply {
            interpolator = BounceInterpolator()
            duration = 150
            addUpdateListener { animation ->
                val fraction = animation.animatedValue.toString().toFloat()
                selectedPointer?.scaleX = fraction
                selectedPointer?.scaleY = fraction
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    selectedPointer?.run { this.pivotY = this@MultiHuePicker.selectedPointer!!.measuredHeight.toFloat() }
                    selectedPointer?.setScale(endFraction, endFraction, false)
                    isAnimUp = false
                }

                override fun onAnimationEnd(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }
        onCreate()
    }

    /**
     * The secondary constructors chain to the primary one, so the init block and onCreate run for
     * every form.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Sets up the disabled text, the wheel, the wheel's callback and the touch listener that
     * decides between dragging and tapping.
     */
    private fun onCreate() {
        textDisabled = View.inflate(context, R.layout.ck_item_chroma_disable_text, this)
            .findViewById<TextView>(R.id.tvChromaDisableTxt)

        // Margins are worked out from the padding before setPadding clears it. For example,
        // paddingStart 20 gives a start margin of 30 and paddingTop 20 gives a top margin of 10.
        val layoutParametr = textDisabled?.layoutParams as LayoutParams
        layoutParametr.setMargins(
            paddingStart + paddingStart / 2,
            paddingTop / 2,
            paddingEnd + paddingEnd / 2,
            0
        )
        textDisabled?.layoutParams = layoutParametr

        viewConfig = ViewConfiguration.get(context)

        setPadding(0, 0, 0, 0)
        colorWheel = ColorHueWheel(
            context,
            attrs
        )
        addView(colorWheel)
        // Every point the wheel reports flows into onColorPointListener.
        colorWheel?.colorPointChangeListener = this::onColorPointListener
        setOnTouchListener { v, event ->
            if (selectedPointer != null && hsvColorList.size != 0) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        startDown = true
                        motionEventDownX = event.x

                        needTocHeckPointerBounds = true

                        // The rectangle starts at the thumb's translated x and y and extends by
                        // its right and bottom values.
                        rect = Rect(
                            selectedPointer!!.x.toInt(),
                            selectedPointer!!.y.toInt(),
                            selectedPointer!!.x.toInt() + selectedPointer!!.right,
                            selectedPointer!!.y.toInt() + selectedPointer!!.bottom
                        )
                        // The offsets cancel out, so this tests whether the touch point (event.x,
                        // event.y) lies in rect.
                        val checkWithInLimit = if (needTocHeckPointerBounds && rect != null) {
                            rect!!.contains(
                                rect!!.left + (event.x.toInt() - rect!!.left),
                                rect!!.top + (event.y.toInt() - rect!!.top)
                            )
                        } else {
                            false
                        }
                        // A gesture may drag only if it began inside the wheel circle or on the
                        // thumb.
                        isPointInsideCircle =
                            if (colorWheel!!.isPointInsideCircle(
                                    event.x,
                                    event.y
                                ) || checkWithInLimit
                            ) {
                                true
                            } else {
                                false
                            }

                        Timber.e("view ACTION_DOWN isAnimUp ${isAnimUp}  checkWithInLimit ${checkWithInLimit} ")
                        // Pressing on the thumb raises it at once; the opposite animation is
                        // cancelled first so the two do not fight over the scale.
                        if (checkWithInLimit) {
                            translateDown?.cancel()
                            translateUp?.start()
                        }


                    }
                    MotionEvent.ACTION_MOVE -> {
                        Timber.e("view ACTION_MOVE isAnimUp ${isAnimUp} ")

                        // Movements still within tap limits are ignored, so a jitter does not
                        // start a drag.
                        if (!isTap(event)) {
                            val checkWithInLimit = if (needTocHeckPointerBounds && rect != null) {
                                rect!!.contains(
                                    rect!!.left + (event.x.toInt() - rect!!.left),
                                    rect!!.top + (event.y.toInt() - rect!!.top)
                                )
                            } else {
                                false
                            }

                            Timber.e("view ACTION_MOVE isAnimUp ${isAnimUp} needTocHeckPointerBounds ${needTocHeckPointerBounds} checkWithInLimit $checkWithInLimit")
                            if (startMoving) {
                                // A drag starts once the finger is outside the thumb rectangle.
                                // Clearing needTocHeckPointerBounds makes checkWithInLimit false
                                // for the rest of the gesture, so later moves always pass.
                                // TYPE_MOVE makes the thumb follow the finger directly.
                                if (!checkWithInLimit && isPointInsideCircle) {
                                    actionType = ACTION_TYPE.TYPE_MOVE
                                    if (!isAnimUp && needTocHeckPointerBounds) {
                                        translateUp?.start()
                                    }
                                    needTocHeckPointerBounds = false
                                    startMoving = true
                                    colorWheel!!.updateColorOnMotionOnMove(event)
                                }
                            }
                        }
                    }
                    // Cancel shrinks the thumb if it was raised and ends the gesture without
                    // reporting a color.
                    MotionEvent.ACTION_CANCEL -> {
                        if (isAnimUp) {
                            translateUp?.cancel()
                            translateDown?.start()
                        }
                        startDown = false
                        needTocHeckPointerBounds = true
                    }
                    MotionEvent.ACTION_UP -> {
                        if (isAnimUp) {
                            translateUp?.cancel()
                            translateDown?.start()
                            selectedPointer?.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)

                        }
                        // After a drag the final color is reported once more with fromPicker true.
                        if (startDown) {
                            if (!needTocHeckPointerBounds) {
                                colorChangeListener?.invoke(
                                    hsvColorList[selectedPosition].rgb,
                                    getEndColor(selectedPosition),
                                    selectedPosition,
                                    true
                                )
                            }
                        }
                        val checkWithInLimit = if (needTocHeckPointerBounds && rect != null) {
                            rect!!.contains(
                                rect!!.left + (event.x.toInt() - rect!!.left),
                                rect!!.top + (event.y.toInt() - rect!!.top)
                            )
                        } else {
                            false
                        }
                        // A quick touch away from the thumb moves the selection to the tapped
                        // point, and TYPE_TAP makes the thumb glide there.
                        if (isTap(event) && !checkWithInLimit) {
                            actionType = ACTION_TYPE.TYPE_TAP
                            colorWheel!!.updateColorOnMotionOnTap(event)
                        }

                        Timber.e("view ACTION_UP isAnimUp ${isAnimUp} needTocHeckPointerBounds ${needTocHeckPointerBounds} checkWithInLimit $checkWithInLimit")
                        startDown = false


                        needTocHeckPointerBounds = true
                    }
                }

                // Returns true during a gesture and false after UP, so the picker claims the
                // gesture only while a press is active.
                return@setOnTouchListener startDown
            } else {
                return@setOnTouchListener false
            }
        }
    }

    /**
     * Reads the wheel's color; a null assignment is ignored.
     */
    var rgb: Int?
        get() = colorWheel?.rgb
        set(value) = value?.let { colorWheel?.rgb = it } ?: Unit

    /**
     * Counts as a tap only if both the time since down and the horizontal distance stay under the
     * platform limits. For example, with a 100 ms timeout and an 8 px slop, lifting 5 px away
     * after 80 ms is a tap, while lifting 20 px away is not.
     */
    private fun isTap(event: MotionEvent): Boolean {
        val eventDuration = event.eventTime - event.downTime
        val slop = abs(event.x - motionEventDownX)
        return eventDuration < ViewConfiguration.getTapTimeout() && slop < viewConfig!!.scaledTouchSlop
    }

    /**
     * Needs at least two colors. Thumb 1 is the one muted; when muting, the selection moves to
     * thumb 0, which also notifies colorChangeListener.
     */
    fun setMuteSecondColorThumb(isMute: Boolean) {
        if (hsvColorList.size < 2) return
        val pos = 0
        setSecondThumbToMute(pos, isMute)
        if (isMute) {
            selectedPosition = pos;
            setSelectedPointer(thumbList[pos])
        }
    }

    fun isMuted() = if (thumbList.size > 1) {
        thumbList[1].thumbIsMuted
    } else false

    /**
     * Marks the action as a tap so that a point reported back by the wheel animates the thumb. The
     * converted value is stored and passed to colorIntensityOnRGB.
     */
    fun setRgb(r: Int, g: Int, b: Int) {
        actionType = ACTION_TYPE.TYPE_TAP
        val hsv = FloatArray(3)
        Color.RGBToHSV(r, g, b, hsv)
        Timber.e("[onEnterListener] h " + hsv[0] + " s " + hsv[1] + " v " + hsv[2])
        hsvColorList[selectedPosition].value = hsv[2]
        hsvColorList[selectedPosition].saturation = hsv[1]
        hsvColorList[selectedPosition].hue = hsv[0]
        colorWheel?.setRgb(r, g, b)
        colorIntensityOnRGB?.invoke(hsv[2])

        thumbList[selectedPosition].contentDescription = getHexString(hsvColorList[selectedPosition].rgb)

    }

    /**
     * The tag stores the index that setSelectedPointer reads back. Only the thumb at
     * selectedPosition is drawn with a stroke. The indicator shows the color at full value.
     */
    fun addColorSelector(position: Int, hsv: HsvColor, count: Int) {
        val selectionWheelPointer = ColorHueThumb(
            context,
            attrs
        )

        selectionWheelPointer.showPointerCount(count > 1, position)

        selectionWheelPointer.tag = position
        selectionWheelPointer.contentDescription = getHexString(hsv.rgb)
        selectionWheelPointer.hasStroke = position == selectedPosition
        selectionWheelPointer.indicatorColor = getEndColor(position)
        selectionWheelPointer.bringToFront()
        selectionWheelPointer.layoutParams = colorWheel?.getThumbLayoutParams()
        colorWheel?.initialPosition(hsv)?.let {
            selectionWheelPointer.x = it.x
            selectionWheelPointer.y = it.y
        }
        // Returning false lets the touch go on past the thumb to the picker's own listener, which
        // carries out the press and drag.
        selectionWheelPointer.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                setSelectedPointer(view as ColorHueThumb)
            }
            false
        }
        addView(selectionWheelPointer)
        thumbList.add(selectionWheelPointer)
    }

    /**
     * Moves the stroke from the old thumb to the new one, updates the index, raises the thumb and
     * reports its color with fromPicker true.
     */
    private fun setSelectedPointer(v: ColorHueThumb) {
        val position = v.tag as Int
        if (selectedPointer != v) {
            selectedPointer?.hasStroke = false
            selectedPointer?.strokeColor = Color.TRANSPARENT
        }
        selectedPointer = v
        selectedPointer?.hasStroke = true
        selectedPointer?.strokeColor = ColorHueThumb.STROKE_COLOR_DEFAULT
        selectedPosition = position
        selectedPointer?.bringToFront()
        if (hsvColorList.size > 0) {
            colorChangeListener?.invoke(
                hsvColorList[selectedPosition].rgb,
                getEndColor(selectedPosition),
                selectedPosition,
                true
            )
        }
        selectedPointer?.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }

    /**
     * A muted second thumb reads as black, whatever color it has stored.
     */
    fun getCurrentColor(): Int {
        return if (selectedPosition == 1 && thumbList[selectedPosition].thumbIsMuted) {
            Color.BLACK //Mute Color
        } else {
            hsvColorList[selectedPosition].rgb
        }
    }

    /**
     * Keeps hue and saturation but forces value to 1. For example, a dim red at value 0.2 yields
     * bright red.
     */
    private fun getEndColor(position: Int): Int {
        return HsvColor(
            hsvColorList[position].hue,
            hsvColorList[position].saturation,
            1F
        ).rgb
    }

    private var isAnimUp = false
    /**
     * Replaces the selected entry with the wheel's hue and saturation but keeps the entry's own
     * value. It recolors the thumb with the wheel color, moves it, then notifies the listener. Any
     * exception is caught and dropped.
     */
    internal fun onColorPointListener(
        thumbPos: ColorHueWheel.ThumbPosition,
        hsv: HsvColor
    ) {
        try {
            Timber.e("[onColorPointListener] hue " + hsv.hue + " sat " + hsv.saturation + "  value " + hsv.value)

            if (hsvColorList.size != 0)
                hsvColorList[selectedPosition] = HsvColor(
                    hsv.hue,
                    hsv.saturation,
                    hsvColorList[selectedPosition].value
                )
            updateSelectorColor(selectedPointer, hsv.rgb, true)
            updatePointerLayoutParams(thumbPos)
            colorChangeListener?.invoke(
                hsvColorList[selectedPosition].rgb,
                hsv.rgb,
                selectedPosition,
                true
            )
        } catch (e: Exception) {

        }
    }


    /**
     * A drag places the thumb directly and a tap animates it; with TYPE_NONE the thumb stays where
     * it is.
     */
    private fun updatePointerLayoutParams(thumbPos: ColorHueWheel.ThumbPosition) =
        selectedPointer?.let {
            when (actionType) {
                ACTION_TYPE.TYPE_MOVE -> {
                    it.x = thumbPos.x
                    it.y = thumbPos.y
                }
                ACTION_TYPE.TYPE_TAP -> {
                    animateThumbOnTap(it.x, thumbPos.x, it.y, thumbPos.y)
                }
                else -> {
                }
            }
        }


    /**
     * Moves the selected thumb from its current x and y to the target over 200 ms, slowing toward
     * the end.
     */
    private fun animateThumbOnTap(startx: Float, endx: Float, starty: Float, endy: Float) {
        val valueAnimator =
            ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("x", startx, endx),
                PropertyValuesHolder.ofFloat("y", starty, endy),
                PropertyValuesHolder.ofFloat("scale", 1f, 1.35f)
            )
        valueAnimator?.duration = 200
        valueAnimator?.interpolator = DecelerateInterpolator()
        valueAnimator?.addUpdateListener { valueAnimator ->
            selectedPointer?.run {
                this.x = valueAnimator.getAnimatedValue("x") as Float
                this.y = valueAnimator.getAnimatedValue("y") as Float
                this.pivotY = this@MultiHuePicker.selectedPointer!!.measuredHeight.toFloat()
            }
        }
        valueAnimator?.start()
    }

    /**
     * The indicator takes the color passed in, while the accessibility text uses the stored color
     * with its own value.
     */
    private fun updateSelectorColor(
        pointer: ColorHueThumb?,
        color: Int,
        hasStroke: Boolean
    ) {
        if (pointer != null) {
            pointer.indicatorColor = color
            pointer.contentDescription = getHexString(hsvColorList[selectedPosition].rgb)
        }
    }

    /**
     * Always acts on thumb 1. Its accessibility text becomes "MUTE" only when muting.
     */
    private fun setSecondThumbToMute(color: Int, isMute: Boolean) {
        thumbList[1].also {
            it.thumbIsMuted = isMute
            if (isMute) {
                it.contentDescription = "MUTE"
            }
        }
    }

    /**
     * Restores the selected entry's brightness from a 0–255 level; for example, 255 becomes 1.0.
     */
    fun revokeMute(intensity: Int) {
        hsvColorList[selectedPosition].value = intensity / 255f
    }

    fun selectedPosition(): Int = selectedPosition

    /**
     * The slider's 0–255 level becomes the selected entry's value, and the thumb's hex description
     * is refreshed to match.
     */
    fun onSliderChanged(value: Int) {
        Timber.e("multi color onSliderChanged  intensity ${value}")
        hsvColorList[selectedPosition].value = value / 255f
        thumbList[selectedPosition].contentDescription =
            getHexString(hsvColorList[selectedPosition].rgb)
    }


}
