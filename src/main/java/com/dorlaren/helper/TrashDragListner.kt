package com.dorlaren.helper

import android.view.DragEvent
import android.view.View

/**
 * Drop target for library colours: shows enterBg while a drag is over it, reports a drop, and
 * hides itself when the drag ends.
 */
class TrashDragListner(
    private val enterBg: Int,
    private val normalBg: Int,
    private val dropListener: DropListener
) : View.OnDragListener {

    interface DropListener {
        fun onDroped()
    }

    override fun onDrag(view: View, event: DragEvent): Boolean {
        when (event.action) {
            DragEvent.ACTION_DRAG_ENTERED -> view.setBackgroundResource(enterBg)
            DragEvent.ACTION_DRAG_EXITED -> view.setBackgroundResource(normalBg)
            DragEvent.ACTION_DROP -> dropListener.onDroped()
            DragEvent.ACTION_DRAG_ENDED -> {
                view.setBackgroundResource(normalBg)
                view.visibility = View.GONE
            }
        }
        return true
    }
}
