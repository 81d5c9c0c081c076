/*
 * Reuses every V1 command and callback, and replaces only connect and the adapter lookup. Its
 * connect builds the BLE config without a read UUID, also registers this object as a data listener
 * so incoming notifications reach onCharacteristicNotify, and takes the timeout from the device.
 * Unlike V1, it sends no initial effect after connecting.
 */
package com.daltanor.chromaconfigurator.adapters.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.daltanor.chromaconfigurator.model.ChromaDevice;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice;
import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter;
import com.daltanor.commonbluetooth.base.ble.RazerBleConfig;

import java.util.HashSet;
import java.util.UUID;

public class RazerBluetoothV2Adapter extends RazerBluetoothV1Adapter {

    public RazerBluetoothV2Adapter(Context context) {
        super(context);
    }
    @Override
    public RazerBleAdapter getAdapterByDevice(ChromaDevice device) {
        return adapterHashMap.get(((BluetoothChromaDevice) device).macAddress);
    }
    @Override
    public boolean connect(ChromaDevice device) {

        BluetoothChromaDevice ble_device = (BluetoothChromaDevice) device;
        RazerBleAdapter adapter;
        if (!adapterHashMap.containsKey(ble_device.macAddress)) {

            // Notifications are received on the read characteristic
            RazerBleConfig config = new RazerBleConfig.Builder()
                    .setNotifyUUid(UUID.fromString(((BluetoothChromaDevice) device).readUuid))
                    .setWriteUUid(UUID.fromString(((BluetoothChromaDevice) device).writeUuid))
                    .setServiceUUID(UUID.fromString(((BluetoothChromaDevice) device).serviceUUID))
                    .build();
            adapter = new RazerBleAdapter(mContext, config, true);
            adapter.addRazerConnectionListener(this);
            adapter.addRazerDataListener(this);
            adapterHashMap.put(ble_device.macAddress, adapter);

        } else {
            adapter = getAdapterByDevice(device);
        }

        BluetoothDevice bdevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(((BluetoothChromaDevice) device).macAddress);
        try {

            HashSet<BluetoothDevice> constrainedDevices = new HashSet<>();

            // connection_state is reset to 0 only when a new connection attempt starts; an already
            // connected device keeps its current state.
            if (!adapter.isConnected(ble_device.macAddress)) {
                adapter.connectToDevice(bdevice, ble_device.connectionTimeout, 1, true);
                ble_device.connection_state = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
