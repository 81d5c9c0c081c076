/*
 * Describes one 6-row by 21-column keyboard to the USB chroma device base class, entirely through
 * inherited fields set in the constructor: identifiers, matrix sizes for static and wave frames,
 * which USB interface to claim and the control-transfer index, and the effects and effect
 * properties it offers.
 */
package com.daltanor.chromaconfigurator.model.devices.usb.keyboard;

import com.daltanor.chromaconfigurator.model.devices.usb.UsbChromaDevice;
import com.daltanor.chromaconfigurator.model.effects.EffectProperties;
import com.daltanor.chromaconfigurator.model.effects.EffectType;

import java.util.Arrays;

 public class Blackwidow extends UsbChromaDevice {

    public Blackwidow() {
        productId = 0x221;
        // Unlike the other keyboard classes here, this one also fills id, with the same number as
        // productId but as a long.
        id = 0x221L;
        name = "Blackwidow V2";
        type = 1;
        waveRows = 6;
        rows = 6;
        waveColumns = 21;
        columns = 21;
        notificationsSupport = null;
        usbChromaControlTransferIndex = 2;
        notificationOn = null;
        usbChromaInterfaceToClaim = 2;
        usbChromaInterfaceForceClaim = true;
        supportedProperties = Arrays.asList(
                EffectProperties.PROPERTY_WAVE_DIRECTION,
                EffectProperties.PROPERTY_WAVE_SPEED);

        // The outer list holds a single group containing all seven effects, with the firmware wave
        // listed first.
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
