package com.daltanor.commonbluetooth.base.ble;

import android.bluetooth.BluetoothGatt;

/**
 * Connection events of a RazerBleAdapter, delivered on the main thread. onDisconnected gets a
 * null gatt when the Bluetooth adapter itself was turned off.
 */
public interface RazerBleConnectionListener {
    void onConnected(BluetoothGatt gatt);

    void onDisconnected(BluetoothGatt gatt);

    void onServicesDiscovered();

    void onMtuChange(BluetoothGatt gatt, int mtu);

    void onException(Exception e);

    void onLogs(String logs, boolean major);
}
