/*
 * Declares the operations a device backend offers for ChromaDevice objects: connection state with
 * connect and disconnect, lighting control through effects, brightness, raw bytes and int grids,
 * and lookup and persistence of devices. Most calls return a boolean result, and the interface
 * holds no state of its own.
 */
package com.daltanor.chromaconfigurator.adapters;

import com.daltanor.chromaconfigurator.model.ChromaDevice;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice;
import com.daltanor.chromaconfigurator.model.effects.Effect;

public interface IDeviceAdapter {
    public boolean isConnected(ChromaDevice chromaDevice);
    public boolean isConnecting(ChromaDevice chromaDevice);
    public boolean connect(ChromaDevice chromaDevice);
    public boolean disconnect(ChromaDevice chromaDevice);
    /**
     * This is the only command with no device argument, so the implementation decides its target.
     */
    public boolean toggleOnOff(boolean forceWrite);
    public boolean onLED(ChromaDevice chromaDevice);
    public boolean offEffect(ChromaDevice chromaDevice);
    public boolean sendClearFrame(ChromaDevice chromaDevice);
    public boolean writeRawData(ChromaDevice chromaDevice, byte[] bytes);
    public Effect getCurrentEffect(ChromaDevice chromaDevice);
    public int getCurrentBrightness(ChromaDevice chromaDevice);
    public boolean sendChromaFrame(ChromaDevice chromaDevice,int[][] grid, int modesRequest);
    public boolean sendStaticEffect(ChromaDevice chromaDevice, Effect chromaEffect);
    /**
     * Accepts only a BluetoothChromaDevice, whereas sendStaticEffect takes any ChromaDevice.
     */
    public boolean sendStaticEffectWithoutFilter(BluetoothChromaDevice chromaDevice, Effect chromaEffect);
    public boolean sendBrightness(ChromaDevice chromaDevice,int modesRequest, int intensity);
    public boolean removeFromDb(ChromaDevice chromaDevice);
    /**
     * Returns a long rather than a boolean, and takes a connection flag alongside the device.
     */
    public long putToDB(ChromaDevice chromaDevice, boolean connected);
    public ChromaDevice getByProductId(int productId);
    public ChromaDevice getOtherPair(ChromaDevice chromaDevice);

}
