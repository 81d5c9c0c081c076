/*
 * Connects through the V2 path, then, on the calling thread, waits 200 ms, asks for the device's
 * maxMtu and waits another 300 ms, so a successful connect blocks for at least half a second.
 * Effects come from the device's primary effect and brightness is fixed at 255. The effect,
 * brightness, frame and off commands return a fixed true without sending anything.
 */
package com.daltanor.chromaconfigurator.adapters.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.daltanor.chromaconfigurator.model.ChromaDevice;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice;
import com.daltanor.chromaconfigurator.model.effects.Effect;
import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter;

public class RazerMaeAdapter extends RazerBluetoothV2Adapter {


    public RazerMaeAdapter(Context context) {
        super(context);
    }

    /**
     * Returns a new three-byte array on every call: 0x32 followed by two zero bytes.
     */
    public static byte[] createGetGRS() {
        byte[] bytes = new byte[3];
        bytes[0] = 0x32;
        bytes[1] = 0x00;
        bytes[2] = 0x00;
        return bytes;
    }

    @Override
    public boolean connect(ChromaDevice device) {
        if (super.connect(device)) {
            RazerBleAdapter adapter = getAdapterByDevice(device);
            try {
                Thread.sleep(200);
                adapter.changeMtu(((BluetoothChromaDevice) device).maxMtu);
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public Effect getCurrentEffect(ChromaDevice device) {
        return device.getPrimaryEffect();
    }

    private boolean sendEffect(BluetoothChromaDevice bc_device, Effect effect) {
        return true;
    }

    @Override
    public int getCurrentBrightness(ChromaDevice device) {
        // Fixed at 255 whatever the device reports or caches, unlike the parent, which reads zone
        // 0.
        return 255;
    }

    @Override
    public boolean sendBrightness(ChromaDevice device, int brightness, int zone) {
        return true;
    }

    @Override
    public ChromaDevice getOtherPair(ChromaDevice device) {
        return null;
    }

    @Override
    public boolean offEffect(ChromaDevice device) {
        return true;
    }

    @Override
    public void onCharacteristicNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
    }

    @Override
    public boolean sendStaticEffect(ChromaDevice device, Effect effect) {
        return true;
    }


    @Override
    public boolean sendChromaFrame(ChromaDevice device, int[][] frame, int delayFrame) {
        return true;
    }

    @Override
    public boolean sendClearFrame(ChromaDevice device) {
        return true;
    }

    @Override
    public boolean toggleOnOff(boolean on) {
        return true;
    }

}
