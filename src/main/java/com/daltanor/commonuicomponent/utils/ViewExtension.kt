/*
 * Small View helpers: a click listener wrapped in SingleClickListener, a show/hide switch, and a
 * tint that is one colour in every state.
 */
package com.daltanor.commonuicomponent.utils

import android.content.res.ColorStateList
import android.view.View
import android.widget.Button
import com.daltanor.commonbluetooth.base.bluetooth.view.dialog.SingleClickListener

/**
 * Ignores a click within 1000 ms of the last accepted one.
 */
fun View.setSingleOnClickListener(onSingleClick: (View) -> Unit) {
    setOnClickListener(SingleClickListener(onSingleClick))
}

fun View.visible(show: Boolean) {
    // Hiding uses GONE, so the view also gives up its layout space.
    visibility = if (show) View.VISIBLE else View.GONE
}

fun Button.setButtonTintListWithColor(color: Int) {
    // ColorStateList.valueOf uses one colour for every state, pressed and disabled included.
    backgroundTintList = ColorStateList.valueOf(color)
}
