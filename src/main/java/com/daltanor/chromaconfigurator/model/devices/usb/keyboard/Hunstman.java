/*
 * Configures one keyboard for the USB chroma device base class by assigning inherited fields in
 * its constructor. It uses the same 6x21 matrix, interface 2, control-transfer index 2 and
 * seven-effect group as the other keyboards here, and differs only in product id and name.
 */
package com.daltanor.chromaconfigurator.model.devices.usb.keyboard;

import com.daltanor.chromaconfigurator.model.devices.usb.UsbChromaDevice;
import com.daltanor.chromaconfigurator.model.effects.EffectProperties;
import com.daltanor.chromaconfigurator.model.effects.EffectType;

import java.util.Arrays;

public class Hunstman extends UsbChromaDevice {

    public Hunstman() {
        productId = 0x227;
        name = "Hunstsman";
        type = 1;
        waveRows = 6;
        rows = 6;
        waveColumns = 21;
        columns = 21;
        // Notification support and its on-flag are left null rather than set to false.
        notificationsSupport = null;
        usbChromaControlTransferIndex = 2;
        notificationOn = null;
        usbChromaInterfaceToClaim = 2;
        usbChromaInterfaceForceClaim = true;
        // Both wave properties are offered, direction before speed.
        supportedProperties = Arrays.asList(
                EffectProperties.PROPERTY_WAVE_DIRECTION,
                EffectProperties.PROPERTY_WAVE_SPEED);

        supportedEffects = Arrays.asList(
                Arrays.asList(
                        EffectType.WaveFirmware,
                        EffectType.Static,
                        EffectType.Spectrum,
                        EffectType.Breathing,
                        EffectType.AudioReactive,
                        EffectType.AudioReactiveBars,
                        EffectType.WaveDynamic
                )
        );
    }
}
