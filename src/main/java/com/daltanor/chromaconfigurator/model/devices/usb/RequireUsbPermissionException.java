/*
 * Checked exception carrying the UsbDevice that lacks permission, so whoever catches it can
 * request access for that device.
 */
package com.daltanor.chromaconfigurator.model.devices.usb;

import android.hardware.usb.UsbDevice;

public class RequireUsbPermissionException extends Exception{

    UsbDevice device;

    public RequireUsbPermissionException(UsbDevice device) {
        this.device = device;
    }

    public UsbDevice getDevice() {
        return device;
    }
}
