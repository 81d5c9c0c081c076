/*
 * Configures a one-row, 18-LED mousepad for the USB chroma device base class, with interface 0 and
 * explicit control-transfer parameters. Alongside the configuration, a static helper cuts a larger
 * frame down to a 1x6 frame.
 */
package com.daltanor.chromaconfigurator.model.devices.usb.mousepad;

import com.daltanor.chromaconfigurator.model.devices.usb.UsbChromaDevice;
import com.daltanor.chromaconfigurator.model.effects.EffectProperties;
import com.daltanor.chromaconfigurator.model.effects.EffectType;

import java.util.Arrays;

public class Firefly extends UsbChromaDevice {

    public Firefly() {
        productId = 0xC04;
        name = "Firefly v2";
        type = 2;
        rows = 1;
        columns = 18;
        waveRows = 1;
        waveColumns = 18;
        // Interface and control-transfer index are both 0, unlike the keyboards, which use 2.
        usbChromaControlTransferIndex = 0;
        usbChromaControlTransferValue = 0x0300;
        usbChromaControlTransferRequest = 0x0009;
        usbChromaControlTransferRequestType = 0x21;
        usbChromaInterfaceToClaim = 0;
        usbChromaInterfaceForceClaim = true;

        // Both wave properties are offered, speed before direction.
        supportedProperties = Arrays.asList(
                EffectProperties.PROPERTY_WAVE_SPEED,
                EffectProperties.PROPERTY_WAVE_DIRECTION);
        notificationsSupport = null;

        // Eight effects in one group, including both firmware and dynamic wave as well as
        // game-reactive.
        this.supportedEffects = Arrays.asList(
                Arrays.asList(
                        EffectType.Static,
                        EffectType.Spectrum,
                        EffectType.WaveFirmware,
                        EffectType.WaveDynamic,
                        EffectType.Breathing,
                        EffectType.AudioReactive,
                        EffectType.AudioReactiveBars,
                        EffectType.GameReactive
                )
        );

        // Unlike the other device classes in this set, notificationOn is set to true instead of
        // null.
        notificationOn = true;
    }

    // Copies the first six LEDs of the first row into a 1x6 frame
    public static int[][] translate(int[][] source){
        // The row allocated here is discarded, because the next statement assigns a new
        // six-element array to target[0].
        int[][] target = new int[1][6];

        // Requires source to have at least one row of at least six values, otherwise an
        // ArrayIndexOutOfBoundsException is thrown; the output is always 1x6, whatever this
        // device's 18 columns.
        target[0] = new int[]{source[0][0],
                source[0][1],
                source[0][2],
                source[0][3],
                source[0][4],
                source[0][5]};
        return target;
    }

}
