/*
 * Extends DividerItemDecoration so the last row gets neither divider space nor a drawn divider.
 * getItemOffsets and onDraw both use isLast, so they agree on which rows have one. onDraw draws a
 * horizontal line of the drawable's height under each other child, across the list's width inside
 * its padding.
 */
package com.daltanor.commonuicomponent.helper

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

/**
 * A vertical list's divider drawn below every row but the last, so the list does not end on a
 * line.
 */
class SettingsDividerDecoration(context: Context, orientation: Int) : DividerItemDecoration(context, orientation) {

    private fun isLast(view: View, parent: RecyclerView, state: RecyclerView.State): Boolean =
        parent.getChildAdapterPosition(view) >= state.itemCount - 1

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // setEmpty clears the offsets, so the last row takes no divider space.
        if (isLast(view, parent, state)) outRect.setEmpty() else super.getItemOffsets(outRect, view, parent, state)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Without a drawable nothing is drawn.
        val divider = drawable ?: return
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (isLast(child, parent, state)) continue
            // Adding translationY keeps the divider under a row that is being moved by an
            // animation.
            val top = child.bottom + child.translationY.toInt()
            divider.setBounds(left, top, right, top + divider.intrinsicHeight)
            divider.draw(c)
        }
    }
}
