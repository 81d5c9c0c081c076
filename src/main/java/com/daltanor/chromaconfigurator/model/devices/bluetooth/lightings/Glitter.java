/*
 * Describes a wireless ARGB controller with a combined "All" profile and three ports, set up
 * entirely in its constructor through inherited fields. Each per-profile list (effects, zones,
 * name resources, zone ids, brightness, names) holds four entries in the same order, so index 0 is
 * "All" and indexes 1 to 3 are the ports. Scanning matches the scanningService id, while the
 * separate serviceUUID names the service that holds the write and read characteristics. The
 * remaining overrides return a fresh instance, a scan filter and a null startup command set.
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
import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter;

import java.util.Arrays;

public class Glitter extends BluetoothChromaDevice {



    public static final int STATUS_NEW_COMMAND = 0x00;       //0b00000000
    public static final int STATUS_COMMAND_BUSY = 0x01;      //0b00000001
    public static final int STATUS_COMMAND_SUCCESSFUL = 0x02;//0b00000010
    public static final int STATUS_COMMAND_FAILURE = 0x03;   //0b00000011
    public static final int STATUS_COMMAND_NO_RESPONSE = 0x04;//0b00000100
    public static final int STATUS_COMMAND_NOT_SUPPORTED = 0x05;//0b00000101
    public static final int STATUS_PROFILE_NOT_SUPPORTED = 0x06;//0b00000110
    public static final int STATUS_TARGET_NOT_SUPPORTED = 0x07;//0b00000111

    public Glitter() {
        // This id differs from serviceUUID: devices are found by this id, while commands go
        // through the service below.
        this.scanningService = "00001812-0000-1000-8000-00805f9b34fb";
        this.serviceUUID = "52401523-F97C-7F90-0E7F-6C6F4E36DB1C";
        this.writeUuid ="52401524-F97C-7F90-0E7F-6C6F4E36DB1C";
        this.readUuid ="52401525-F97C-7F90-0E7F-6C6F4E36DB1C";
        // Read and notify use the same characteristic id.
        this.notifyUuid ="52401525-F97C-7F90-0E7F-6C6F4E36DB1C";
        this.productId = 0x0f2d;
        this.name = "CHROMA WIRELESS ARGB CONTROLLER";
        this.deviceNameResource = R.string.device_name_glitter;
        this.family = "Chroma Wireless";
        this.iconResource = R.drawable.ic_glitter_family_list;
        this.deviceImageResource = R.drawable.ck_ic_glitter_device;
        this.deviceNameImageResource = R.drawable.ct_glitter_header;
        this.deviceNameTileResource = R.drawable.ct_glitter_header_tile;
        this.deviceNameTileResourceLarge = R.drawable.ct_ic_glitter_header_tile_large;
        this.deviceImageResourceConnecting = R.drawable.ic_glitter_connecting;
        this.devicePairingInstruction =  R.string.activate_pairing_mode_desc;
        this.editionResourceId = 0;
        this.notificationsSupport = null;
        this.type = 6;
        this.waveRows = 1;
        this.rows = 1;
        this.waveColumns = 2;
        this.columns = 2;
        this.unpairOnForget = true;
        this.maxMtu =0;
        this.connectionTimeout = 15000L;
        // All four profiles offer the same five effects; a profile added later needs its own entry
        // here at the matching index.
        this.supportedEffects = Arrays.asList(
                Arrays.asList(EffectType.Static, EffectType.BreathingWithFirmare, EffectType.Spectrum, EffectType.WaveFirmware, EffectType.Starlight),
                Arrays.asList(EffectType.Static, EffectType.BreathingWithFirmare, EffectType.Spectrum, EffectType.WaveFirmware, EffectType.Starlight),
                Arrays.asList(EffectType.Static, EffectType.BreathingWithFirmare, EffectType.Spectrum, EffectType.WaveFirmware, EffectType.Starlight),
                Arrays.asList(EffectType.Static, EffectType.BreathingWithFirmare, EffectType.Spectrum, EffectType.WaveFirmware, EffectType.Starlight)
        );
        this.notificationOn = null;
        this.lastChangedZone = 0;
        this.notificationsSupport = null;
        this.supportedProperties = Arrays.asList(
                EffectProperties.PROPERTY_WAVE_DIRECTION, EffectProperties.PROPERTY_WAVE_SPEED_5, EffectProperties.PROPERTY_WAVE_SPEED
        );
        // Sets the initial effect per profile: Spectrum for "All" and the first two ports, and
        // Breathing for the third. Each effect starts from an empty color array.
        this.zones = Arrays.asList(EffectFactory.createSpectrum(new int[0]), EffectFactory.createSpectrum(new int[0]), EffectFactory.createSpectrum(new int[0]), EffectFactory.createBreathing(new int[0]));
        this.profileNameResource = Arrays.asList(
                R.string.profile_all,
                R.string.profile_one,
                R.string.profile_two,
                R.string.profile_three
        );
        // Zone ids follow the same order as the profiles, so profile 2 ("Port 2") maps to 27 and
        // "All" maps to 0x00.
        this.zoneIdResource = Arrays.asList(
                0x00,
                26,
                27,
                28
        );
        // Every profile starts at 255, the largest value an unsigned byte holds.
        this.zoneBrightness = Arrays.asList(255,255,255,255);
        this.profileNames= Arrays.asList("All","Port 1","Port 2","Port 3");
        this.systemPairable=false;
        this.isShared2=false;
        this.isControlledBySynapse = false;
        this.disconnectBleWithClassic = true;
        this.checkInPaired = true;
        // Index 1 in the lists above selects "Port 1", which is zone id 26.
        this.dashboardZoneIndex = 1;

    }

    @Override
    public BluetoothChromaDevice createInstance() {
        return new Glitter();
    }

    public void sendEffect(Effect e, RazerBleAdapter adapter) {
        e.getAdjustedColors();
    }

    @Override
    public ScanFilter createScanFilter() {
        // Filters on scanningService, not serviceUUID, because the scan id and the command service
        // id differ for this device.
        return new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(scanningService)).build();
    }


    @Override
    public byte[][] startupCommands() {
        // Returns null, not an empty array, so any caller has to check for null before iterating.
        return null;
    }

}
