/*
 * Describes a single-zone phone device for the base device model. The constructor fills the
 * inherited fields with fixed identity values, resources, one default static effect, and the
 * notification types and effects offered. Connection status comes from the shared device manager.
 */
package com.daltanor.chromaconfigurator.model.devices.razerphone;

import android.content.Context;
import android.graphics.Color;

import com.daltanor.chromaconfigurator.R;
import com.daltanor.chromaconfigurator.model.ChromaDevice;
import com.daltanor.chromaconfigurator.model.RazerDeviceManager;
import com.daltanor.chromaconfigurator.model.effects.Effect;
import com.daltanor.chromaconfigurator.model.effects.EffectFactory;
import com.daltanor.chromaconfigurator.model.effects.EffectProperties;
import com.daltanor.chromaconfigurator.model.effects.EffectType;
import com.daltanor.chromaconfigurator.model.notifications.NotificationType;

import java.util.Arrays;

public class RazerPhone2 extends ChromaDevice {
    public RazerPhone2() {
        productId = 2000;
        name = "Phone 2";
        type = 3;
        notificationOn = true;
        waveRows = 1;
        rows = 1;
        // zoneBrightness, profile names, zone ids and zones each hold one entry, matching the
        // single row and single column set here.
        zoneBrightness = Arrays.asList(255);
        profileNameResource = Arrays.asList(R.string.profile_all);
        profileNames = Arrays.asList("All");
        zoneIdResource = Arrays.asList(0x00);
        deviceNameResource = R.string.device_name_phone;
        deviceNameTileResource = R.drawable.ct_ic_phone_name_tile;
        deviceNameTileResourceLarge = R.drawable.ct_ic_phone_name_tile_large;
        connection_state = 1;
        waveColumns = 1;
        columns = 1;
        zones = Arrays.asList(new Effect[]{
                EffectFactory.createStaticEffect(Color.parseColor("#02E800")),
        });
        // Wave direction is the only property listed as adjustable.
        supportedProperties = Arrays.asList(new EffectProperties[]{EffectProperties.PROPERTY_WAVE_DIRECTION});
        notificationsSupport = Arrays.asList(
                new NotificationType[]{
                        NotificationType.NOTIFICATION_INCOMING_CALL,
                        NotificationType.NOTIFICATION_SMS,
                        NotificationType.NOTIFICATION_ALARM,
                        NotificationType.NOTICATION_APPLICATION_SPECIFIC,});
        // The outer list holds a single inner list of effect types, the same count as the one
        // profile name above.
        supportedEffects = Arrays.asList(
                Arrays.asList(
                        new EffectType[]{
                                EffectType.Static,
                                EffectType.Spectrum,
                                EffectType.Breathing,
                                EffectType.WaveFirmware,
                                EffectType.GameReactive
                        }
                )
        );
    }

    @Override
    public boolean isConnected(Context context) {
        // The passed context is unused; the result comes from the manager singleton, given this
        // device instance.
        return RazerDeviceManager.getInstance().isConnected(this);
    }

    @Override
    public boolean isConnecting(Context context) {
        // Always false, so this device never reports an in-progress connection.
        return false;
    }
}
