/*
 * Callbacks a listener receives about ChromaDevice objects: attach, removal and change, effect and
 * brightness updates, disconnection, takeover and LED on or off. The brightness callback gets both
 * the current and the new intensity.
 */
package com.daltanor.chromaconfigurator.adapters;

import com.daltanor.chromaconfigurator.model.ChromaDevice;

public interface IListener {

    void onChromaDeviceAttached(ChromaDevice chromaDevice);

    void onChromaDeviceRemoved(ChromaDevice chromaDevice);

    void onChromaDeviceChanged(ChromaDevice chromaDevice);

    void onDeviceEffectChange(ChromaDevice chromaDevice);

    void onDeviceBrightnessChange(ChromaDevice chromaDevice, int cureentIntensity, int newIntensity);

    void onChromaDisconnected(ChromaDevice chromaDevice);

    void onDeviceTakeOver(ChromaDevice chromaDevice);

    void onDeviceChromaOFFOn(ChromaDevice chromaDevice, boolean isLedOn);

}
