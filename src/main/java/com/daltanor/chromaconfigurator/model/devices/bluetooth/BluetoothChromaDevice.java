/*
 * Holds the stored state of a Bluetooth Chroma device and is persisted as an ObjectBox entity.
 * That state covers its MAC address, GATT UUID strings, pairing and role flags, and connection
 * settings. The static helpers work on colon-separated hex MAC strings: trimMac masks the fourth
 * octet so that isRelated can match addresses differing only there, and plusOne steps the sixth
 * octet. The MAC is the device's identity: equals compares it ignoring case, and toString and
 * createKey embed it. isConnected reads connection_state, which the constructor sets to -1, while
 * isConnecting asks RazerDeviceManager only when the adapter is on.
 */
package com.daltanor.chromaconfigurator.model.devices.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanFilter;
import android.content.Context;

import com.daltanor.chromaconfigurator.model.ChromaDevice;
import com.daltanor.chromaconfigurator.model.RazerDeviceManager;
import com.daltanor.commonbluetooth.base.model.RazerBluetoothDevice;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Transient;

import java.util.Locale;

@Entity
public class BluetoothChromaDevice extends ChromaDevice {

    /**
     * equals dereferences this field, so it must be non-null whenever equals gets past
     * super.equals.
     */
    public String macAddress;
    public int lastRssi;

    public int ble_version = 1;

    public String serviceUUID = "";
    public String scanningService= "";
    public String writeUuid = "";
    public String readUuid = "";
    public String notifyUuid = "";
    /**
     * This is the standard Client Characteristic Configuration Descriptor UUID (0x2902) from the
     * Bluetooth specification, and it is stored with the other UUID strings.
     */
    public String NOTIFY_DESCRIPTOR = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Null means not yet known, and the cursor then writes no value for this field.
     */
    public Boolean isShared2 = null;
    public long connectionTimeout = 6000;
    public boolean isPair = false;

    public boolean isPrimary = false;
    public boolean isLeft = false;
    public boolean isStandalone = false;
    public boolean systemPairable = false;

    public boolean disconnectBleWithClassic = false;

    public boolean unpairOnForget = false;

    @Transient
    public Boolean checkInPaired = null;

    public int maxMtu = 0;


    @Transient
    public RazerBluetoothDevice razerBluetoothDevice;

    // Zeroes the fourth octet so that related addresses compare equal
    public static String trimMac(String manifestMacAddress) {
        String[] split = manifestMacAddress.split(":");
        int macAddressInt[] = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            macAddressInt[i] = Integer.parseInt(split[i], 16);
        }
        // Index 3 is the fourth octet, so input with fewer than four parts throws
        // ArrayIndexOutOfBoundsException, and a non-hex part throws NumberFormatException.
        // Example: "aa:bb:cc:dd:ee:ff" becomes "AA:BB:CC:00:EE:FF".
        macAddressInt[3] = 0x00;

        StringBuffer sb = new StringBuffer();
        for (int i = 0 ; i < macAddressInt.length ; i++){
            sb.append(":").append(String.format("%02X", macAddressInt[i]));
        }
        // Each octet was written with a leading colon, so the first character is dropped.
        String result = sb.toString().substring(1);
        return result;
    }

    /**
     * Adds one to the sixth octet and returns uppercase hex, so the input needs six octets.
     * Example: "aa:bb:cc:dd:ee:0f" gives "AA:BB:CC:DD:EE:10", and "..:ff" wraps to "..:00".
     */
    public static String plusOne(String macAddress){
        String[] addressSplit = macAddress.split(":");
        int macAddressInt[] = new int[addressSplit.length];
        for (int i = 0; i < addressSplit.length; i++) {
            macAddressInt[i] = Integer.parseInt(addressSplit[i], 16);
        }
        macAddressInt[5] += 1;
        if (macAddressInt[5] > 255){
            macAddressInt[5] = 0x00;
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0 ; i < macAddressInt.length ; i++){
            sb.append(String.format("%02X", macAddressInt[i])).append(":");
        }
        String result = sb.toString();
        // Each octet was followed by a colon, so the trailing one is cut off.
        return result.substring(0, result.length() - 1);
    }

    /**
     * Case is ignored, so "AA:BB:CC:01:EE:FF" and "aa:bb:cc:02:ee:ff" are related. A null argument
     * throws NullPointerException inside trimMac.
     */
    public static boolean isRelated(String mac1, String mac2) {

        return trimMac(mac1).equalsIgnoreCase(trimMac(mac2));
    }


    /**
     * Returns null here, as do takeOverCommand and createScanFilter, so callers must accept null
     * unless a subclass returns a value.
     */
    public byte[][] startupCommands() {
        return null;
    };

    public byte[][] takeOverCommand() {
        return null;
    };

    public ScanFilter createScanFilter() {
        return null;
    };

    @Override
    public String toString() {

        return name + " [" + macAddress + "]";
    }

    public BluetoothChromaDevice createInstance() {
        return new BluetoothChromaDevice();
    }

    /**
     * Example: productId 3 with MAC AA:BB:CC:DD:EE:FF gives "productId:3,mac:AA:BB:CC:DD:EE:FF",
     * and a null MAC appears as "null".
     */
    public String createKey() {
        String result = "productId:" + productId + ",mac:" + macAddress;
        return result;
    }

    @Override
    public boolean isConnected(Context context) {
        // Only a positive state counts as connected, so both the constructor's -1 and 0 mean not
        // connected.
        return connection_state > 0;
    }

    public void setGRSByt(byte data) {
    }

    // Bit 0: left, bit 1: standalone, bit 2: primary (each set when the bit is 0)
    public void setGrs(byte data) {
        try {
            // Example: data 0x05 has bits 0 and 2 set, which gives isLeft false, isPrimary false
            // and isStandalone true.
            isLeft = ((byte)(data << 7) >> 7) == 0x0;
            isPrimary = ((byte)(data << 5) >> 7) == 0x0;
            isStandalone = ((byte)(data << 6) >> 7) == 0x0;

            System.out.println("");
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println();
    }


    public BluetoothChromaDevice() {
        super();
        // The -1 makes a new device report not connected.
        this.connection_state = -1;

        this.languageTag = Locale.getDefault().toLanguageTag();
    }

    @Override
    public boolean equals(Object o) {
        // If super.equals fails, two Bluetooth devices still match when their MACs are equal
        // ignoring case, whatever their other fields hold.
        if(super.equals(o))
            return true;
        if(o == null) return false;

        if(o instanceof BluetoothChromaDevice){
            return this.macAddress.equalsIgnoreCase(((BluetoothChromaDevice) o).macAddress);
        }
        return false;
    }

    @Override
    public boolean isConnecting(Context context) {
        // With no adapter, or with Bluetooth switched off, this returns false without consulting
        // the manager.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter != null && bluetoothAdapter.isEnabled()){
            return RazerDeviceManager.getInstance().isConnecting(this);
        }
        return false;
    }

}
