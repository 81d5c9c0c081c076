/*
 * Lays out fixed-size grid items across a known parent width by splitting the leftover width
 * between columns, and adds top spacing to every item after the first row.
 */
package com.daltanor.commonuicomponent.helper

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import timber.log.Timber

class GridSpacingFixedSizeItemDecoration(
    private val mParentWidth: Int,
    private val mSpanCount: Int,
    private val mItemSize: Int,
    private val mTopSpacing : Int
) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val position: Int = parent.getChildLayoutPosition(view)
        val column = position % mSpanCount

        // The leftover width is shared among mSpanCount - 1 gaps; for example, width 1000, span 3
        // and size 300 give spacing 50.
        val spacing = (mParentWidth - mItemSize * mSpanCount) / (mSpanCount - 1)
        Timber.e("[getItemOffsets] parentWidth=$mParentWidth column=$column spacing=$spacing mSpanCount=$mSpanCount mItemSize=$mItemSize position=$position")
        // With spacing 50 and span 3, column 0 gets left 0 and right 34, while column 2 gets left
        // 33 and right 0.
        outRect.left = column * spacing / mSpanCount
        outRect.right = spacing - (column + 1) * spacing / mSpanCount

        if (position >= mSpanCount) {
            outRect.top = mTopSpacing
        }
    }
}
