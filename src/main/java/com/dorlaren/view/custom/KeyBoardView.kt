/*
 * Draws the standard keyboard, then paints custom icons over the delete and done keys, each
 * stretched to fill its key's bounds.
 */
package com.dorlaren.view.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.dorlaren.R

open class KeyBoardView(context: Context, attrs: AttributeSet) : KeyboardView(context, attrs) {

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val keys = keyboard.keys
        for (key in keys) {
            // Only each key's first code is checked; every other key keeps its default drawing.
            when (key.codes[0]) {
                Keyboard.KEYCODE_DELETE -> {
                    // The drawable is loaded on every draw and sized to the full key rectangle.
                    val ic = ContextCompat.getDrawable(context, R.drawable.ck_key_back_space) as Drawable
                    ic.setBounds(key.x, key.y, key.x + key.width, key.y + key.height)
                    ic.draw(canvas)
                }
                Keyboard.KEYCODE_DONE -> {
                    val ic = ContextCompat.getDrawable(context, R.drawable.ck_key_enter) as Drawable
                    ic.setBounds(key.x, key.y, key.x + key.width, key.y + key.height)
                    ic.draw(canvas)
                }
            }
        }
    }
}
