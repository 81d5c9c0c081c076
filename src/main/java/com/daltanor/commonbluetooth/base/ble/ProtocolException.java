/*
 * Checked exception that carries only a message string.
 */
package com.daltanor.commonbluetooth.base.ble;

public class ProtocolException extends Exception {
    public ProtocolException(String errorMessage) {
        super(errorMessage);
    }
}
