/*
 * Reserves and paints a coloured strip under each row except the last. getItemOffsets adds space
 * below the row, and onDraw fills that space from the row's bottom edge. Both take their size from
 * the same dp-to-pixel height.
 */
package com.daltanor.commonbluetooth.base.bluetooth.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a line of the given colour and thickness (dp) below every row but the last.
 */
class ItemDecoration(context: Context, color: Int, thickness: Float) : RecyclerView.ItemDecoration() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
    /**
     * Converts dp to pixels: a thickness of 1 on a density-3 screen gives 3 px.
     */
    private val height = thickness * context.resources.displayMetrics.density

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) < state.itemCount - 1) {
            // The gap is at least 1 px, so a thickness under one pixel still leaves a gap instead
            // of truncating to 0.
            outRect.bottom = height.toInt().coerceAtLeast(1)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Rows at the last adapter position get no strip, matching the offsets above.
            if (parent.getChildAdapterPosition(child) >= state.itemCount - 1) continue
            val top = child.bottom.toFloat()
            c.drawRect(parent.paddingLeft.toFloat(), top, (parent.width - parent.paddingRight).toFloat(), top + height, paint)
        }
    }
}
