/*
 * A MaterialCardView that holds one inflated TextView and styles it from XML attributes. The
 * constructor reads the ChromaRoundedButton attributes into fields, recycles the typed array, then
 * inflates the text layout and applies those fields to it. After construction, text and color
 * calls go straight to the TextView, and the style fields are not read again.
 */
package com.daltanor.commonbluetooth.base.custom

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.TextView
import androidx.annotation.ColorInt
import com.google.android.material.card.MaterialCardView
import com.daltanor.commonbluetooth.R

class ChromaRoundedButton(context: Context, attributeSet: AttributeSet) : MaterialCardView(context, attributeSet) {

    private var mInflater: LayoutInflater? = null
    private var button: TextView? = null

    private var textColor = Color.BLACK
    private var textSize = 12f
    private var textAllCaps = false
    private var textMaxLines: Int = Integer.MAX_VALUE
    private var textEllipsize: Int = 0
    /**
     * Assigning it also shows it. On the JVM its setter is named updateText, since setText(String?)
     * below is a function of its own.
     */
    var text: String? = ""
        @JvmName("updateText") set(value) {
            field = value
            button?.text = value
        }

    init {
        mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ChromaRoundedButton)
        // The TextView does not exist yet, so the setter only stores the value, and addTextView
        // copies it later. A missing attribute gives null.
        text = typedArray.getString(R.styleable.ChromaRoundedButton_roundedText)
        textColor = typedArray.getColor(
            R.styleable.ChromaRoundedButton_roundedTextColor,
            Color.BLACK
        )
        textSize = typedArray.getDimension(
            R.styleable.ChromaRoundedButton_roundedTextSize,
            context.resources.getDimension(R.dimen._12sp)
        )
        textAllCaps = typedArray.getBoolean(R.styleable.ChromaRoundedButton_roundedTextAllCaps, false)
        textMaxLines = typedArray.getInt(R.styleable.ChromaRoundedButton_roundedTextMaxLines, Integer.MAX_VALUE)
        textEllipsize = typedArray.getInt(R.styleable.ChromaRoundedButton_roundedTextEllipsize, 0)
        typedArray.recycle()

        addTextView()
    }

    /**
     * Only the view changes, so reading text afterwards still returns the earlier value.
     */
    fun setText(text: String?) {
        button?.text = text
    }

    fun setTextColor(@ColorInt textColor: Int) {
        button?.setTextColor(textColor)
    }

    private fun addTextView() {
        // With attachToRoot false, inflate returns the layout's own root rather than this card,
        // and addView at the end attaches it.
        val view = mInflater!!.inflate(R.layout.layout_button_text, this, false)
        button = view.findViewById(R.id.btText)
        button?.text = text
        button?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        button?.setTextColor(textColor)
        button?.isAllCaps = textAllCaps
        button?.maxLines = textMaxLines
        // 0 leaves the default ellipsize untouched
        when(textEllipsize) {
            1 -> button?.ellipsize = TextUtils.TruncateAt.START
            2 -> button?.ellipsize = TextUtils.TruncateAt.MIDDLE
            3 -> button?.ellipsize = TextUtils.TruncateAt.END
            4 -> button?.ellipsize = TextUtils.TruncateAt.MARQUEE
        }

        addView(view)

    }
}
