/*
 * Hosts a horizontal zone picker. initialize installs the zone layout manager, narrow item spacing
 * and the adapter; onLayout keeps side padding that centres the items; and when scrolling settles
 * into idle, onScrollSnap receives this view.
 */
package com.dorlaren.view.custom

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.dorlaren.R
import com.dorlaren.helper.CarouselDecoration
import com.dorlaren.helper.SmoothLayoutManager
import com.dorlaren.helper.ZoneLayoutManager

class ZoneRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    var onScrollSnap: ((RecyclerView) -> Unit)? = null
    private var snapPosition = -1

    fun <T : ViewHolder> initialize(newAdapter: Adapter<T>) {
        with(this) {
            layoutManager = ZoneLayoutManager(context, RecyclerView.HORIZONTAL, false).setSpeedOfSmooth(
                SmoothLayoutManager.X_100)
            addItemDecoration(CarouselDecoration(resources.getDimensionPixelSize(R.dimen._4dp)))
            adapter = newAdapter
            clipToPadding = false
        }
    }

    /**
     * Pads both sides by half the free width, so the snap helper can centre every zone, the first
     * and last too.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // With no child yet there is no width to centre on, so the padding stays as it is.
        val first = getChildAt(0) ?: return
        // Example: a 1080-px view with 200-px children gets 440 px on each side.
        val padding = (width - first.width) / 2
        // Comparing with paddingLeft first matters because setPadding requests a new layout, which
        // re-enters onLayout.
        if (padding != paddingLeft) setPadding(padding, 0, padding, 0)
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        when (state) {
            SCROLL_STATE_DRAGGING -> {
                println("Scrolling now")

            }

            SCROLL_STATE_IDLE -> {
                onScrollSnap?.invoke(this)
            }
        }
    }

}
