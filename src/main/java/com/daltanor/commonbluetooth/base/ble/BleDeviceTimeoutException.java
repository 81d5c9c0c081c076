package com.daltanor.commonbluetooth.base.ble;

import java.util.concurrent.TimeoutException;

/**
 * The device gave no reply in time, or is not connected.
 */
public class BleDeviceTimeoutException extends TimeoutException {
    public BleDeviceTimeoutException(String message) {
        super(message);
    }
}
