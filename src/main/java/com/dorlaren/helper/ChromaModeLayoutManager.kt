package com.dorlaren.helper

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import timber.log.Timber
import kotlin.math.abs

class ChromaModeLayoutManager(
    context: Context, orientation: Int, reverseLayout: Boolean
) : ZoneLayoutManager(context, orientation, reverseLayout) {

    /**
     * Smallest scale is 1 - 0.3 = 0.7, lowest alpha is 1 - 0.99 = 0.01.
     */
    private val mShrinkAmount = 0.3f
    private val mAlphaAmount = 0.99f;
    private val mShrinkDistance = 0.9f;
    private var recyclerView: RecyclerView? = null

    override fun scrollHorizontallyBy(
        dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State
    ): Int {
        // Vertical orientation scrolls nothing here and returns 0.
        var scrolled = 0
        if (orientation == HORIZONTAL) {
            // Scroll first so the decorated positions read below are the post-scroll ones.
            scrolled = super.scrollHorizontallyBy(dx, recycler, state)
            // Calculate the center of our RecyclerView on the X axis
            val midpoint = width / 2f
            // Calculate the distance from the center within which items will shrink
            val d = mShrinkDistance * midpoint
            // Define values for how small out items will get (1-mShrinkAmount) and how transparent they will get (1-mAlphaAmount)
            val s = 1f - mShrinkAmount
            val al = 1f - mAlphaAmount

            // Scale all the items according to where they are on the X axis
            val childCount = childCount
            for (i in 0 until childCount) {
                // This class rescales children only here, so they keep their current scale and
                // alpha until the first horizontal scroll.
                val child = getChildAt(i) ?: continue

                // Calculate the distance of the child from the center, capped at the shrink distance
                val childMidpoint =
                    (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
                val childOffset = abs(midpoint - childMidpoint)
                // Holds the child's offset in pixels, capped at d, since 0f / d is zero.
                val offsetPercentage = childOffset.coerceAtMost(d) - 0f / d - 0f

                // Update the scale and alpha for the child
                val scale = 1f + (s - 1f) * offsetPercentage / d - 0f
                // Same child gets alpha 1 - 0.99 * 0.5 = 0.505; at d or beyond, 0.01.
                val alpha = 1f + (al - 1f) * offsetPercentage / d - 0f

                // Apply them
                child.scaleX = scale;
                child.scaleY = scale;
                child.alpha = alpha;

                Timber.e("scrollHorizontallyBy ${i} ${scale} ${child.alpha}")

            }
        }
        // Return what super consumed so RecyclerView can tell when an edge is reached.
        return scrolled;
    }
}
