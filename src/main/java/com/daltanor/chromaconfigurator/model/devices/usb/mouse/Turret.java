/*
 * Describes one mouse to the USB chroma device base class: its static frame is a single LED, while
 * wave effects are computed over a 1x10 strip. It also sets the full control-transfer parameters
 * and claims interface 3. The connection check goes to the shared device-manager singleton instead
 * of using the Android context.
 */
package com.daltanor.chromaconfigurator.model.devices.usb.mouse;

import android.content.Context;

import com.daltanor.chromaconfigurator.model.RazerDeviceManager;
import com.daltanor.chromaconfigurator.model.devices.usb.UsbChromaDevice;
import com.daltanor.chromaconfigurator.model.effects.EffectProperties;
import com.daltanor.chromaconfigurator.model.effects.EffectType;

import java.util.Arrays;

public class Turret extends UsbChromaDevice {

    public Turret() {
        productId = 0x75;
        name = "Turret Xbox";
        type = 2;
        rows = 1;
        columns = 1;
        // Wave effects are computed on a 1x10 strip even though the lit matrix is 1x1, so a wave
        // frame is wider than a static one.
        waveColumns = 10;
        waveRows = 1;
        notificationsSupport = null;
        usbChromaControlTransferIndex = 3;
        // Value, request and request type are set explicitly here, alongside index 3, which
        // matches the claimed interface.
        usbChromaControlTransferValue = 0x0307;
        usbChromaControlTransferRequest = 0x0009;
        usbChromaControlTransferRequestType = 0x21;
        usbChromaInterfaceToClaim = 3;
        usbChromaInterfaceForceClaim = true;

        this.supportedProperties = Arrays.asList(
                EffectProperties.PROPERTY_WAVE_DIRECTION,
                EffectProperties.PROPERTY_WAVE_SPEED);

        // Firmware wave is absent, so waves only come from the dynamic effect; game-reactive is
        // offered in addition.
        this.supportedEffects = Arrays.asList(
                Arrays.asList(
                        EffectType.Static,
                        EffectType.Spectrum,
                        EffectType.Breathing,
                        EffectType.AudioReactive,
                        EffectType.AudioReactiveBars,
                        EffectType.WaveDynamic,
                        EffectType.GameReactive
                )
        );
    }

    /**
     * Ignores the context argument and reports whatever the device-manager singleton answers for
     * this instance.
     */
    @Override
    public boolean isConnected(Context context) {
        return RazerDeviceManager.getInstance().isConnected(this);
    }
}
