/*
 * Smooth scroller that lines the target item up with the top of the list during vertical scrolls.
 */
package com.dorlaren.view.fragments

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

class TopSnapSmoothScroller internal constructor(context: Context?) : LinearSmoothScroller(context) {
    override fun getVerticalSnapPreference(): Int {
        return SNAP_TO_START
    }
}
