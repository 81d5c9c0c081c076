/*
 * Describes one wireless charger model as a BluetoothChromaDevice by filling inherited fields in
 * its constructor. These fields cover the service and characteristic ids, the product id, the
 * effects and zones offered for each of its two profiles, and the profile names. The overrides
 * only build objects from that state: a fresh copy, a scan filter on the service id, and a null
 * startup command set.
 */
package com.daltanor.chromaconfigurator.model.devices.bluetooth.chargers;

import android.bluetooth.le.ScanFilter;
import android.os.ParcelUuid;

import com.daltanor.chromaconfigurator.R;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice;
import com.daltanor.chromaconfigurator.model.effects.EffectFactory;
import com.daltanor.chromaconfigurator.model.effects.EffectProperties;
import com.daltanor.chromaconfigurator.model.effects.EffectType;

import java.util.Arrays;

public class Audrey extends BluetoothChromaDevice {


    /**
     * Command status codes numbered 0 through 7, the same set that Glitter and Paris declare.
     */
    public static final int STATUS_NEW_COMMAND = 0x00;       //0b00000000
    public static final int STATUS_COMMAND_BUSY = 0x01;      //0b00000001
    public static final int STATUS_COMMAND_SUCCESSFUL = 0x02;//0b00000010
    public static final int STATUS_COMMAND_FAILURE = 0x03;   //0b00000011
    public static final int STATUS_COMMAND_NO_RESPONSE = 0x04;//0b00000100
    public static final int STATUS_COMMAND_NOT_SUPPORTED = 0x05;//0b00000101
    public static final int STATUS_PROFILE_NOT_SUPPORTED = 0x06;//0b00000110
    public static final int STATUS_TARGET_NOT_SUPPORTED = 0x07;//0b00000111


    public Audrey() {
        // The scanning service and the GATT service share one id here, so filtering on either
        // field matches the same devices.
        this.scanningService = "52401523-f97c-7f90-0e7f-6c6f4e36db1c";
        this.serviceUUID = "52401523-f97c-7f90-0e7f-6c6f4e36db1c";
        this.readUuid ="52401525-f97c-7f90-0e7f-6c6f4e36db1c";
        this.writeUuid ="52401524-f97c-7f90-0e7f-6c6f4e36db1c";
        this.productId = 0x092A;
        this.name = "Wireless Charger";
        this.notificationsSupport = null;
        this.type = 6;

        // Two effect lists, one per profile. zones, profileNames and profileNameResource below
        // also hold two entries each, so adding a profile means extending all of them together.
        this.supportedEffects = Arrays.asList(
                Arrays.asList(EffectType.Static, EffectType.WaveFirmware, EffectType.Starlight, EffectType.Spectrum,EffectType.Breathing),
                Arrays.asList(EffectType.Static, EffectType.WaveFirmware, EffectType.Starlight, EffectType.Spectrum,EffectType.Breathing)

        );
        this.notificationOn = null;
        this.notificationsSupport = null;
        this.systemPairable=true;


        this.supportedProperties = Arrays.asList(
                EffectProperties.PROPERTY_WAVE_DIRECTION
        );
        this.zones =  Arrays.asList(EffectFactory.createSpectrum(new int[]{0}), EffectFactory.createSpectrum(new int[]{0}));

        profileNames= Arrays.asList("Standby","Charging");
        profileNameResource = Arrays.asList(
                R.string.profile_primary,
                R.string.profile_secondary
        );
    }

    @Override
    public BluetoothChromaDevice createInstance() {
        return new Audrey();
    }

    @Override
    public ScanFilter createScanFilter() {
        // Builds the filter from serviceUUID; it equals scanningService in this class, unlike the
        // lighting devices.
        return new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(serviceUUID)).build();
    }


    @Override
    public byte[][] startupCommands() {
        // Returns null, not an empty array, so a caller must check before iterating.
        return null;
    }
}
