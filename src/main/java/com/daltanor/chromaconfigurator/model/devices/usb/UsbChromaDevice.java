/*
 * Models a Chroma device reached over USB, with fixed zone lists set up in the constructor. The
 * protected fields hold the request type, request, value, index and interface numbers for setting
 * and reading over control transfers. Getters expose them to the code that talks to the hardware,
 * and subclasses can change them. Connection state is asked from the RazerDeviceManager singleton
 * on each isConnected call.
 */
package com.daltanor.chromaconfigurator.model.devices.usb;

import android.content.Context;

import com.daltanor.chromaconfigurator.R;
import com.daltanor.chromaconfigurator.model.ChromaDevice;
import com.daltanor.chromaconfigurator.model.RazerDeviceManager;
import com.daltanor.chromaconfigurator.model.effects.EffectFactory;

import java.util.Arrays;

public class UsbChromaDevice extends ChromaDevice {
    public byte[] midCode;
    protected int usbChromaControlTransferRequestType = 33;
    protected int usbChromaControlTransferRequest = 9;
    protected int usbChromaControlTransferValue = 0x0300;
    /**
     * Index and interface are left at Java's default of 0 unless a subclass assigns them.
     */
    protected int usbChromaControlTransferIndex;
    protected int usbChromaInterfaceToClaim;
    protected int usbChromaGetControlTransferRequestType = 0xA1;
    protected int usbChromaGetControlTransferRequest = 0x01; // GetReport message
    protected boolean usbChromaInterfaceForceClaim = false;

    public int getUsbChromaControlTransferIndex() {
        return usbChromaControlTransferIndex;
    }

    public int getUsbChromaControlTransferRequest() {
        return usbChromaControlTransferRequest;
    }

    public int getUsbChromaControlTransferRequestType() {
        return usbChromaControlTransferRequestType;
    }

    /**
     * Each list comes from Arrays.asList, so it is fixed-size: entries can be replaced with set
     * but not added or removed, and each list here stays one entry long.
     */
    public UsbChromaDevice() {
        // positive connection state means connected
        this.connection_state = 1;
        // A USB device is lit as one zone, "All", with zone id 0x00.
        this.profileNameResource = Arrays.asList(R.string.profile_all);
        this.profileNames = Arrays.asList("All");
        this.zoneIdResource = Arrays.asList(0x00);
        // The spectrum effect is built from an empty int array, so no colours are passed in.
        this.zones = Arrays.asList(EffectFactory.createSpectrum(new int[0]));
        this.zoneBrightness = Arrays.asList(255);
        this.deviceNameResource = R.string.device_name_usb;
        this.deviceNameTileResource = R.drawable.ct_ic_usb_name_tile;
        this.deviceNameTileResourceLarge = R.drawable.ct_ic_usb_name_tile_large;
    }

    public int getUsbChromaControlTransferValue() {
        return usbChromaControlTransferValue;
    }

    public int getUsbChromaInterfaceToClaim() {
        return usbChromaInterfaceToClaim;
    }

    public boolean isUsbChromaInterfaceForceClaim() {
        return usbChromaInterfaceForceClaim;
    }

    public int getUsbChromaGetControlTransferRequest() {
        return usbChromaGetControlTransferRequest;
    }

    public int getUsbChromaGetControlTransferRequestType() {
        return usbChromaGetControlTransferRequestType;
    }
    
    @Override
    public boolean isConnected(Context context) {
        // Overwrites connection_state with 1 or -1 from the manager's answer, so the field holds
        // the last check rather than the constructor's initial 1.
        connection_state=RazerDeviceManager.getInstance().isConnected(this) ? 1 : -1;
        return connection_state > 0;
    }

    @Override
    public boolean isConnecting(Context context) {
        // Never reports a connection in progress.
        return false;
    }

}
