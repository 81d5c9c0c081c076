/*
 * Describes a single-zone ARGB device with one "All" profile, configured in its constructor
 * through inherited fields, and adds phone notification support. getSupportedEffects chooses the
 * effect list from the firmware version string. Versions at or past the threshold replace the
 * stored list with one that includes Wheel, and that replacement stays in the field for later
 * calls. The other overrides return a fresh instance, a scan filter on scanningService and a null
 * startup command set.
 */
package com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings;

import android.bluetooth.le.ScanFilter;
import android.os.ParcelUuid;

import com.daltanor.chromaconfigurator.R;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice;
import com.daltanor.chromaconfigurator.model.effects.Effect;
import com.daltanor.chromaconfigurator.model.effects.EffectFactory;
import com.daltanor.chromaconfigurator.model.effects.EffectProperties;
import com.daltanor.chromaconfigurator.model.effects.EffectType;
import com.daltanor.chromaconfigurator.model.notifications.NotificationType;
import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter;

import java.util.Arrays;
import java.util.List;

public class Paris extends BluetoothChromaDevice {

    public static final int STATUS_NEW_COMMAND = 0x00;       //0b00000000
    public static final int STATUS_COMMAND_BUSY = 0x01;      //0b00000001
    public static final int STATUS_COMMAND_SUCCESSFUL = 0x02;//0b00000010
    public static final int STATUS_COMMAND_FAILURE = 0x03;   //0b00000011
    public static final int STATUS_COMMAND_NO_RESPONSE = 0x04;//0b00000100
    public static final int STATUS_COMMAND_NOT_SUPPORTED = 0x05;//0b00000101
    public static final int STATUS_PROFILE_NOT_SUPPORTED = 0x06;//0b00000110
    public static final int STATUS_TARGET_NOT_SUPPORTED = 0x07;//0b00000111


    public Paris() {
        this.scanningService = "00001812-0000-1000-8000-00805f9b34fb";
        this.serviceUUID = "52401523-F97C-7F90-0E7F-6C6F4E36DB1C";
        this.writeUuid ="52401524-F97C-7F90-0E7F-6C6F4E36DB1C";
        this.readUuid ="52401525-F97C-7F90-0E7F-6C6F4E36DB1C";
        this.notifyUuid ="52401525-F97C-7F90-0E7F-6C6F4E36DB1C";
        this.productId = 0x0f36;
        this.name = "CHROMA WIRELESS ARGB CONTROLLER";
        this.deviceNameResource = R.string.device_name_paris;
        this.family = "HeadCushion";
        this.iconResource = R.drawable.ic_paris_family_list;
        this.deviceImageResource = R.drawable.ic_head_cushion;
        this.deviceNameImageResource = R.drawable.ct_paris_header;
        this.deviceNameTileResource = R.drawable.ct_ic_paris_name_tile;
        this.deviceNameTileResourceLarge = R.drawable.ct_ic_paris_name_tile_large;
        this.deviceImageResourceConnecting = R.drawable.ct_head_cushion_connecting;
        this.devicePairingInstruction =  R.string.pairing_mode_instruction_paris;
        this.editionResourceId = R.string.black_edition_paris;
        this.notificationsSupport = null;
        this.type = 6;
        this.waveRows = 1;
        this.rows = 1;
        this.waveColumns = 3;
        this.columns = 3;
        this.unpairOnForget = true;
        this.maxMtu =0;
        this.connectionTimeout = 15000L;
        // One effect list for the single profile; Wheel is absent here and is added only by
        // getSupportedEffects.
        this.supportedEffects = Arrays.asList(
                Arrays.asList(EffectType.Static, EffectType.BreathingWithFirmare, EffectType.Spectrum, EffectType.GameReactive)
        );
        this.notificationOn = true;
        this.lastChangedZone = 0;
        // Replaces the null assigned earlier in the constructor, because the last assignment wins.
        this.notificationsSupport = Arrays.asList(
                NotificationType.NOTIFICATION_INCOMING_CALL,
                NotificationType.NOTIFICATION_SMS,
                NotificationType.NOTIFICATION_ALARM,
                NotificationType.NOTICATION_APPLICATION_SPECIFIC);
        this.supportedProperties = Arrays.asList(
                EffectProperties.PROPERTY_WAVE_DIRECTION, EffectProperties.PROPERTY_WAVE_SPEED_5, EffectProperties.PROPERTY_WAVE_SPEED
        );

        this.zones = Arrays.asList(EffectFactory.createSpectrum(new int[0]));
        this.profileNameResource = Arrays.asList(
                R.string.profile_all
        );
        // The single zone id, paired with the one "All" profile.
        this.zoneIdResource = Arrays.asList(
                0x05

        );
        this.zoneBrightness = Arrays.asList(255);
        this.profileNames= Arrays.asList("All");
        this.systemPairable=false;
        this.isShared2=false;
        this.isControlledBySynapse = false;
        this.disconnectBleWithClassic = true;
        this.checkInPaired = true;
        // Index 0 is the only profile, "All", which uses zone id 0x05.
        this.dashboardZoneIndex = 0;

    }

    @Override
    public List<List<EffectType>> getSupportedEffects() {
        String fwVersion = paddedVersion;
        System.out.println("");
        try {
            // Firmware 01.00.07.00 and newer also supports the wheel effect
            if (fwVersion.compareTo("01.00.07.00") >= 0) {
                // The new list is stored in the field, so later calls return it even if the
                // version reads older, until a new instance is made.
                supportedEffects = Arrays.asList(
                        Arrays.asList(EffectType.BreathingWithFirmare,
                                EffectType.Spectrum,
                                EffectType.Static,
                                EffectType.Wheel,
                                EffectType.GameReactive) );
            }else {
                // Older firmware keeps whatever list the field holds, which is initially the
                // constructor's four effects.
                return supportedEffects;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return supportedEffects;
    }

    @Override
    public BluetoothChromaDevice createInstance() {
        // A new object starts with the constructor's list, so a Wheel list set on another instance
        // is not carried over.
        return new Paris();
    }

    public void sendEffect(Effect e, RazerBleAdapter adapter) {
        e.getAdjustedColors();
    }

    @Override
    public ScanFilter createScanFilter() {
        // Filters on scanningService, which is distinct from serviceUUID, as in Glitter.
        return new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(scanningService)).build();
    }


    @Override
    public byte[][] startupCommands() {
        // Returns null, not an empty array, so callers must check for null before iterating.
        return null;
    }
}
