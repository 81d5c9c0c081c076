/*
 * A checked exception whose message never varies; it takes no arguments.
 */
package com.daltanor.commonbluetooth.base.ble;

public class RazerBleDeviceFailedToConnectException extends Exception {
    public RazerBleDeviceFailedToConnectException() {
        super("failed to connect to the device");
    }
}
