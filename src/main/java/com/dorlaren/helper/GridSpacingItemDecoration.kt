/*
 * Adds spacing around grid items by adapter position: with includeEdge every side gets the full
 * spacing; otherwise insets are split by column so outer edges stay flush and each inner gap
 * equals spacing, and rows after the first get spacingTop.
 */
package com.dorlaren.helper

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingItemDecoration(
    private val spanCount: Int,
    private val spacing: Int,
    private val spacingTop: Int,
    private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount // item column
        if (includeEdge) {
            outRect.left = spacing // item left
            outRect.right = spacing // item right
            outRect.bottom = spacing // item bottom
            outRect.top = spacing // item top
        } else {
            // With spacing 30 and 3 spans, the columns get left/right insets of 0/20, 10/10 and
            // 20/0.
            outRect.left = spacing * column / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            if (position >= spanCount) {
                //top edge
                outRect.top = spacingTop // item top
            }
        }
    }
}
