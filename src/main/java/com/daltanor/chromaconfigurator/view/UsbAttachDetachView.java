package com.daltanor.chromaconfigurator.view;

import android.hardware.usb.UsbDevice;

import com.daltanor.commonbluetooth.base.BaseView;

/**
 * Told by UsbAttachDetachPresenter when a USB device was attached.
 */
public interface UsbAttachDetachView extends BaseView {
    void usbAttached(UsbDevice device);
}
