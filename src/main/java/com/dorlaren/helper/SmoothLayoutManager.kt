/*
 * Replaces the smooth scroller with a LinearSmoothScroller whose time per pixel comes from a
 * settable milliseconds-per-inch value. setSpeedOfSmooth changes that value and returns the
 * manager for chaining. Each later smoothScrollToPosition call reads the value current at that
 * time.
 */
package com.dorlaren.helper

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * LinearLayoutManager whose smoothScrollToPosition runs at a set speed, given in milliseconds per
 * inch (the stock LinearSmoothScroller uses 25).
 */
open class SmoothLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    companion object {
        const val X_100 = 100f
    }

    /**
     * The default matches the stock scroller's speed.
     */
    private var millisecondsPerInch = 25f

    fun setSpeedOfSmooth(millisecondsPerInch: Float): SmoothLayoutManager {
        this.millisecondsPerInch = millisecondsPerInch
        return this
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
                millisecondsPerInch / displayMetrics.densityDpi
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }
}
