/*
 * Decides for each gesture whether it scrolls vertically: it stores where the finger went down,
 * then on each move compares horizontal and vertical travel.
 */
package com.daltanor.chromaconfigurator.view.activities.settings.switchDevice

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.core.widget.NestedScrollView
import kotlin.math.abs

/**
 * A NestedScrollView that leaves mostly horizontal drags to its children, so a device row can
 * still be swiped sideways to forget it.
 */
class HorizontalInterceptNestedScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(ev.x - downX)
                val dy = abs(ev.y - downY)
                // A drag past the slop that is wider than it is tall stays with the child: with a
                // slop of 16, 30 px across and 10 down returns false, while 10 across and 30 down
                // goes to NestedScrollView.
                if (dx > touchSlop && dx > dy) return false
            }
        }
        return super.onInterceptTouchEvent(ev)
    }
}
