package com.daltanor.commonbluetooth.base.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import java.util.concurrent.CountDownLatch;

/**
 * Waits for the outcome of one connection attempt. The status is 0 only after returnSuccessState;
 * a latch opened by countDown alone (a cancel) reads as failed.
 */
public class ConnectionLatch extends CountDownLatch {
    private static final int NOT_CONNECTED = -1;

    /**
     * The device being connected, for a debugger's view.
     */
    private final BluetoothDevice device;
    private volatile int connectionStatus = NOT_CONNECTED;

    public ConnectionLatch(BluetoothDevice device) {
        super(1);
        this.device = device;
    }

    public void returnSuccessState(BluetoothGatt gatt) {
        this.connectionStatus = 0;
        countDown();
    }

    /**
     * status is the GATT status, or the adapter's own code (22, 33, 123, 666).
     */
    public void returnFailedConncetion(int status) {
        this.connectionStatus = status == 0 ? NOT_CONNECTED : status;
        countDown();
    }

    public int getConnectionStatus() {
        return connectionStatus;
    }
}
