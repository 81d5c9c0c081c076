/*
 * A checked exception with a fixed message and no cause.
 */
package com.daltanor.commonbluetooth.base.ble;

public class BleNotEnabledException extends Exception {
    public BleNotEnabledException() {
        super("Bluetooth is not enabled");
    }
}
