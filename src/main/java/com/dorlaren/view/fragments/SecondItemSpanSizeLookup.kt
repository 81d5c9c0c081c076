/*
 * Makes the grid item at position 1 span two columns, while every other item spans one.
 */
package com.dorlaren.view.fragments

import androidx.recyclerview.widget.GridLayoutManager

class SecondItemSpanSizeLookup internal constructor() : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        return when (position) {
            1 -> 2
            else -> 1
        }
    }
}
