package com.daltanor.commonbluetooth.base.bluetooth.view.dialog

import android.content.SharedPreferences
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout

/**
 * Returns the first CoordinatorLayout walking up, else the content frame, else the highest other
 * FrameLayout seen. A null receiver gives null.
 */
internal fun View?.findSuitableParent(): ViewGroup? {
    var view: View? = this
    var fallback: ViewGroup? = null

    do {
        if (view is CoordinatorLayout) {
            // We've found a CoordinatorLayout, use it
            return view
        } else if (view is FrameLayout) {
            if (view.id == android.R.id.content) {
                // If we've hit the decor content view, then we didn't find a CoL in the
                // hierarchy, so use it.
                return view
            } else {
                // It's not the content view but we'll use it as our fallback
                fallback = view
            }
        }

        if (view != null) {
            // Else, we will loop and crawl up the view hierarchy and try to find a parent
            var parent = view.parent
            // The top parent is a ViewParent that is not a View, which ends the walk.
            view = if (parent is View) parent else null
        }
    } while (view != null)

    // If we reach here then we didn't find a CoL or a suitable content view so we'll fallback
    return fallback
}

internal fun View.setSingleOnClickListener(onSingleClick: (View) -> Unit) {
    setOnClickListener(SingleClickListener { onSingleClick(it) })
}

/**
 * Stored as a comma-joined string, e.g. [1, 2, 3] becomes "1,2,3". An empty list becomes "", which
 * getIntArray reads back as empty.
 */
fun SharedPreferences.Editor.putIntArray(key: String, value: ArrayList<Int>): SharedPreferences.Editor {
    val valueString = value.joinToString(",") { it.toString() }
    return putString(key, valueString)
}


fun SharedPreferences.getIntArray(key: String): IntArray {
    // A missing key yields an empty array.
    val valueString = getString(key, "") ?: return intArrayOf()
    if (valueString.isNotEmpty()) {
        val valuesList = valueString.split(',')
        // Throws NumberFormatException if any entry is not an integer.
        return (valuesList.indices).map { valuesList[it].toInt() }.toIntArray()
    }
    return intArrayOf()
}
