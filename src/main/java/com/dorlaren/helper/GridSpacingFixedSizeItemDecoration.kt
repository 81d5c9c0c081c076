/*
 * Spaces fixed-size grid items evenly across a known parent width: the width left after all items
 * becomes equal gaps between columns, split so adjacent insets sum to one gap, and every row after
 * the first gets top spacing.
 */
package com.dorlaren.helper

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import timber.log.Timber

class GridSpacingFixedSizeItemDecoration(
    private val mParentWidth: Int,
    private val mSpanCount: Int,
    private val mItemSize: Int,
    private val mTopSpacing: Int,
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildLayoutPosition(view)
        val column = position % mSpanCount // item column
        // Example: width 1000, 3 spans and size 300 give (1000-900)/2 = 50 per gap.
        val spacing = (mParentWidth - mSpanCount * mItemSize) / (mSpanCount - 1)
        Timber.e("[getItemOffsets] parentWidth=${mParentWidth} column=${column} spacing=${spacing} mSpanCount=${mSpanCount} mItemSize=${mItemSize} position=${position}")
        outRect.left = column * spacing / mSpanCount
        outRect.right = spacing - (column + 1) * spacing / mSpanCount
        if (position >= mSpanCount) {
            //top edge
            outRect.top = mTopSpacing // item top
        }
    }
}
