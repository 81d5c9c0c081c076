package com.dorlaren.utils

import android.content.SharedPreferences
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.dorlaren.helper.OnSnapPositionChangeListener
import com.dorlaren.helper.SingleClickListener
import com.dorlaren.helper.SnapOnScrollListener
import java.util.ArrayList

/**
 * Walks up to the nearest CoordinatorLayout, stopping at the window content frame; otherwise
 * returns the outermost other FrameLayout seen, or null for a null receiver.
 */
fun View?.findSuitableParent(): ViewGroup? {
    var fallback: ViewGroup? = null
    var tempView: View? = this
    do {
        when (tempView) {
            is CoordinatorLayout -> {
                // We've found a CoordinatorLayout, use it
                return tempView
            }
            is FrameLayout -> when {
                tempView.id == android.R.id.content -> {
                    // If we've hit the decor content view, then we didn't find a CoL in the
                    // hierarchy, so use it.
                    return tempView
                }
                else -> {
                    // It's not the content view but we'll use it as our fallback
                    fallback = tempView
                }
            }
        }

        // The root view's parent is not a View, which ends the walk.
        if (tempView != null) {
            tempView = when (val parent = tempView.parent) {
                is View -> parent
                else -> null
            }
        }
        // Loop through until we've run out of parents
    } while (tempView != null)

    // If we reach here then we didn't find a CoL or a suitable content view so we'll fallback
    return fallback
}

fun View.setSingleOnClickListener(onSingleClick: ((view:View)->Unit)?){
    // A listener is set even when onSingleClick is null, so the view becomes clickable but does
    // nothing.
    val clickListener: (View) -> Unit = { onSingleClick?.invoke(it) }
    setOnClickListener(SingleClickListener(clickListener))
}

fun SharedPreferences.Editor.putIntArray(key:String, value:ArrayList<Int>):SharedPreferences.Editor{
    // Stored as comma-joined text, e.g. [1, 2, 3] becomes "1,2,3"; an empty list stores "".
    val valueStr:String=value.joinToString(separator = ","){ it.toString() }
    return putString(key,valueStr)
}

fun SharedPreferences.getIntArray(key: String):IntArray{
    // A missing key or empty string yields an empty array; any piece that is not an integer throws
    // NumberFormatException.
    val valueStr:String? = getString(key,"")
    if (valueStr != null) {
        if(valueStr.isNotEmpty()){
            val values:List<String> = valueStr.split(',')
            return IntArray(values.size) {
                values[it].toInt()
            }
        }
    }
    return IntArray(0)
}

internal fun SnapHelper.getSnapPosition(recyclerView: RecyclerView): Int {
    // NO_POSITION when no layout manager is set or nothing can be snapped.
    val layoutManager = recyclerView.layoutManager ?: return RecyclerView.NO_POSITION
    val snapView = findSnapView(layoutManager) ?: return RecyclerView.NO_POSITION
    return layoutManager.getPosition(snapView)
}

fun RecyclerView.attachSnapHelperWithListener(
    snapHelper: SnapHelper,
    behavior: SnapOnScrollListener.Behavior = SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL,
    onSnapPositionChangeListener: OnSnapPositionChangeListener
) {
    // Throws IllegalStateException if the RecyclerView already has an OnFlingListener.
    snapHelper.attachToRecyclerView(this)
    val snapOnScrollListener = SnapOnScrollListener(snapHelper, behavior, onSnapPositionChangeListener)
    addOnScrollListener(snapOnScrollListener)
}
