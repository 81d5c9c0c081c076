package com.daltanor.commonbluetooth.base.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Data events of a RazerBleAdapter, delivered on the main thread.
 */
public interface RazerBleDataListener {
    void onCharacteristicNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] data);

    void onCharacteristicRead(BluetoothGatt gatt, byte[] data);
}
