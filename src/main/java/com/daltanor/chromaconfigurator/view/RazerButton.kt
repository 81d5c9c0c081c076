/*
 * A card view that shows one TextView inflated from layout_button_text and styled from the
 * RazerButton XML attributes. The constructor reads every attribute into fields first, because
 * addTextView builds the text from those fields and must run after them. The public setters and
 * setSelected then forward straight to that inner TextView, so a colour selector on the text
 * follows the card's selected state.
 */
package com.daltanor.chromaconfigurator.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.card.MaterialCardView
import com.daltanor.chromaconfigurator.R

/**
 * There is only a two-argument constructor, so the view is built from layout XML or with an
 * explicit AttributeSet.
 */
class RazerButton constructor(context: Context, attributeSet: AttributeSet) : MaterialCardView(context, attributeSet) {
    private var button: TextView? = null
    private var textColor: Int = Color.BLACK
    private var drawableLeft: Int = -1
    private var textSize: Float = 12f
    private var text: String? = ""
    private var mInflater: LayoutInflater? = null
    private var textStyle: Int = 0
    private var roundedTextColorSelector: Int? = null
    private var textGravity:Int = 0

    init {
        mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val array = context.obtainStyledAttributes(attributeSet, R.styleable.RazerButton)
        text = array.getString(R.styleable.RazerButton_text_res)
        textStyle = array.getResourceId(R.styleable.RazerButton_text_style, R.style.RazerButton_Text)
        // Index 3 of the RazerButton styleable holds the rounded text colour selector
        roundedTextColorSelector = array.getResourceId(3, -1)
        textColor = array.getColor(R.styleable.RazerButton_textColor, Color.BLACK)
        // getDimension returns pixels, for example 12sp at a font scale of 2 gives 24f, which is
        // why addTextView applies it with COMPLEX_UNIT_PX.
        textSize = array.getDimension(R.styleable.RazerButton_textSize, context.resources.getDimension(R.dimen._12sp))
        drawableLeft = array.getResourceId(R.styleable.RazerButton_drawableLeft, -1)
        textGravity = array.getInt(R.styleable.RazerButton_textGravity, 0)
        // All values are copied into fields before the recycle, since the TypedArray must not be
        // read afterwards.
        array.recycle()
        addTextView()
        // Zero elevation removes the card's shadow.
        cardElevation = 0f
    }

    fun setText(text: String?) {
        button?.text = text
    }

    /**
     * Passing the state down lets a state-list text colour or drawable tint on the inner TextView
     * react to selection.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        button?.isSelected = selected
    }

    fun setTextColor(textColor:Int) {
        button?.setTextColor(textColor)
    }

    /**
     * Replaces the left drawable and clears the other three sides.
     */
    fun setIconResource(imageId: Int) {
        button?.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, imageId), null, null, null)
    }

    private fun addTextView() {
        // attachToRoot is false so the parent's layout params are applied, and the view is
        // attached explicitly by the addView call at the end.
        val view = mInflater!!.inflate(R.layout.layout_button_text, this, false)
        button = view.findViewById<TextView>(R.id.btText)
        button?.setTextAppearance(textStyle)
        if (drawableLeft != -1) {
            button?.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, drawableLeft), null, null, null)
            button?.compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen._16dp)
        }
        button?.text = text
        button?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        button?.setTextColor(textColor)
        // When a selector is set, it replaces the plain textColor applied just above, and -1 marks
        // the attribute as absent.
        if (roundedTextColorSelector != null && roundedTextColorSelector != -1) {
            button?.setTextColor(resources.getColorStateList(roundedTextColorSelector!!, null))
            if (roundedTextColorSelector != null) {
                // The same selector also tints the left drawable, so the icon changes colour with
                // the text.
                button?.compoundDrawableTintList = resources.getColorStateList(roundedTextColorSelector!!, null)
            }
        }

        // A textGravity of 0 means the attribute was not set, so the gravity from the inflated
        // layout is kept.
        if (textGravity != 0)
        {
            button?.setGravity(textGravity)
        }
        this.addView(view)
    }
}
