/*
 * Drops clicks arriving within 1000 ms of the last accepted one on the elapsed-realtime clock; a
 * null view still restarts that window.
 */
package com.dorlaren.helper

import android.os.SystemClock
import android.view.View

class SingleClickListener(
    private val onSingleClick: (View) -> Unit
) : View.OnClickListener {

    private var lastTimeClicked: Long = 0
    private var defaultInterval = 1000

    override fun onClick(v: View?) {
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        v?.let { onSingleClick(it) }
    }
}
