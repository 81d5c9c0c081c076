/*
 * Offsets each child of a grid RecyclerView so that fixed-size items fill a known parent width
 * with equal gaps between columns. Every row after the first also gets a top gap.
 */
package com.daltanor.commonuicomponent.adapter

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import timber.log.Timber

class GridSpacingFixedSizeItemDecoration(
    private val mParentWidth: Int,
    private val mSpanCount: Int,
    private val mItemSize: Int,
    private val mTopSpacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position: Int = parent.getChildLayoutPosition(view)
        val column: Int = position % mSpanCount
        // Free width left after the fixed-size items, shared between the gaps of the columns
        val spacing = (mParentWidth - mItemSize * mSpanCount) / (mSpanCount-1)
        Timber.e("[getItemOffsets] parentWidth=$mParentWidth column=$column spacing=$spacing mSpanCount=$mSpanCount mItemSize=$mItemSize position=$position")
        // Each column takes a share of the gap on both sides, so neighbouring offsets add up to
        // one spacing: width 1000, 3 columns and size 300 give spacing 50 and left/right offsets
        // 0/34, 16/17 and 33/0.
        outRect.left = column * spacing/mSpanCount
        outRect.right = spacing - (column + 1) * spacing/mSpanCount
        if(position >= mSpanCount)
        {
            outRect.top = mTopSpacing
        }
    }
}
