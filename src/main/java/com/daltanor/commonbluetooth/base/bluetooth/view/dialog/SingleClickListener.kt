/*
 * Drops taps arriving within 1000 ms of the last accepted tap before passing the view to
 * onSingleClick; dropped taps do not restart that window, and a null view is skipped.
 */
package com.daltanor.commonbluetooth.base.bluetooth.view.dialog

import android.os.SystemClock
import android.view.View

internal class SingleClickListener(private val onSingleClick: (View) -> Unit) : View.OnClickListener {

    private var defaultInterval: Int = 1000
    private var lastTimeClicked: Long = 0


    override fun onClick(v: View?) {
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return
        }

        lastTimeClicked = SystemClock.elapsedRealtime()
        v?.let {
            onSingleClick(it)
        }
    }

}
