/*
 * Configures one keyboard for the USB chroma device base class by setting inherited fields in the
 * constructor. Apart from productId and name, every value matches the neighbouring 6x21 keyboard
 * classes, and id is not assigned here.
 */
package com.daltanor.chromaconfigurator.model.devices.usb.keyboard;

import com.daltanor.chromaconfigurator.model.devices.usb.UsbChromaDevice;
import com.daltanor.chromaconfigurator.model.effects.EffectProperties;
import com.daltanor.chromaconfigurator.model.effects.EffectType;

import java.util.Arrays;

 public class HunstmanElite extends UsbChromaDevice {

    public HunstmanElite() {
        productId = 0x226;
        name = "Hunstsman Elite";
        type = 1;
        waveRows = 6;
        rows = 6;
        waveColumns = 21;
        columns = 21;
        notificationsSupport = null;
        // Control transfers go to index 2, the same number as the interface claimed below.
        usbChromaControlTransferIndex = 2;
        notificationOn = null;
        usbChromaInterfaceToClaim = 2;
        usbChromaInterfaceForceClaim = true;
        supportedProperties = Arrays.asList(
                EffectProperties.PROPERTY_WAVE_DIRECTION,
                EffectProperties.PROPERTY_WAVE_SPEED);

        // A single group lists the seven effects, with firmware wave first and dynamic wave last.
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
