/*
 * Single-method callback that is handed the new snap position as an integer.
 */
package com.dorlaren.helper

interface OnSnapPositionChangeListener {
    fun onSnapPositionChange(position: Int)
}
