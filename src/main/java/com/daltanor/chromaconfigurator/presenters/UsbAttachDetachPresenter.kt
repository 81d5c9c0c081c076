/*
 * Turns USB attach intents into view callbacks and starts a background search-and-connect through
 * the shared device manager. onInit and onNewIntent both route their intent through
 * commonPermission. It ignores null intents and any action other than ACTION_USB_DEVICE_ATTACHED.
 */
package com.daltanor.chromaconfigurator.presenters

import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import com.daltanor.chromaconfigurator.model.RazerDeviceManager
import com.daltanor.chromaconfigurator.view.UsbAttachDetachView
import com.daltanor.commonbluetooth.base.BasePresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UsbAttachDetachPresenter(view: UsbAttachDetachView) : BasePresenter<UsbAttachDetachView>(view) {

    /**
     * Narrows the base presenter's view to the USB-specific interface. Callers therefore get
     * usbAttached without casting.
     */
    override fun view(): UsbAttachDetachView {
        return super.view() as UsbAttachDetachView
    }

    override fun onInit(intent: Intent?) {
        commonPermission(intent)
    }

    override fun onNewIntent(intent: Intent) {
        commonPermission(intent)
        super.onNewIntent(intent)
    }

    private fun commonPermission(intent: Intent?) {
        intent ?: return
        // Read before the action check; the extra may be null and is passed to the view as is.
        val usbObject = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED == intent.action) {
            view().usbAttached(usbObject)
        }
    }

    /**
     * The lock covers only launching the coroutine. The search runs later on the Default
     * dispatcher, so back-to-back calls can still overlap.
     */
    @Synchronized
    fun requestUsbPermission() {
        GlobalScope.launch(Dispatchers.Default) {
            RazerDeviceManager.getInstance().getUsbAdapter()
                    .findUsbDevicesAndConnect(true)
        }
    }

}
