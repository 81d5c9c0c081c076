/*
 * Configures a keyboard for the USB chroma device base class through inherited fields set in its
 * constructor. It has the same 6x21 matrix, interface, transfer index and effects as the other
 * keyboards here; only productId, name and the order of the two wave properties differ.
 */
package com.daltanor.chromaconfigurator.model.devices.usb.keyboard;

import com.daltanor.chromaconfigurator.model.devices.usb.UsbChromaDevice;
import com.daltanor.chromaconfigurator.model.effects.EffectProperties;
import com.daltanor.chromaconfigurator.model.effects.EffectType;

import java.util.Arrays;

public class Janet extends UsbChromaDevice {

    public Janet() {
        productId = 0x241;
        name = "BlackWidow Expert";
        type = 1;
        waveRows = 6;
        rows = 6;
        waveColumns = 21;
        columns = 21;
        notificationsSupport = null;
        usbChromaControlTransferIndex = 2;
        usbChromaInterfaceToClaim = 2;
        usbChromaInterfaceForceClaim = true;
        notificationOn = null;
        // Speed is listed before direction here, the reverse of the sibling keyboard classes.
        supportedProperties = Arrays.asList(
                EffectProperties.PROPERTY_WAVE_SPEED,
                EffectProperties.PROPERTY_WAVE_DIRECTION);

        // The single inner list is the only effect group, so every effect is offered together.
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
