/*
 * A checked exception with a fixed message and no arguments.
 */
package com.daltanor.commonbluetooth.base.ble;

public class BleNotSupportedException extends Exception {
    public BleNotSupportedException() {
        super("Bluetooth LE is not supported");
    }
}
