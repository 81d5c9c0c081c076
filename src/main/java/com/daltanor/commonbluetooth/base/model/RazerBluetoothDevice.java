/*
 * A serializable device record built from a BLE scan result or from an AccountManager account's
 * user data. Both constructors pass their bytes to setManufacturerData, which parses them the same
 * way. The raw bytes are kept, so encodedManufacturerData can write them back as Base64 under
 * KEY_DATA, which the account constructor decodes again.
 */
package com.daltanor.commonbluetooth.base.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.bluetooth.le.ScanResult;
import android.util.Base64;
import android.util.SparseArray;

import java.io.Serializable;

/**
 * A Bluetooth device as shared between apps. The manufacturer data of its advertisement holds
 * [0] the product type (class), [1] the model and [2] the edition.
 */
public class RazerBluetoothDevice implements Serializable {
    /**
     * These are the user-data keys of the account; SharedResourceUtil reads and writes them as
     * well.
     */
    static final String KEY_ADDRESS = "address";
    static final String KEY_DATA = "manufacturerData";

    public String address;
    public int type;
    public byte model;
    public byte[] rawManufacturerData;
    public int editionId;

    public RazerBluetoothDevice(ScanResult result) {
        address = result.getDevice().getAddress();
        SparseArray<byte[]> data = result.getScanRecord() != null ? result.getScanRecord().getManufacturerSpecificData() : null;
        // Only the first manufacturer entry is used. With no scan record or no entries the data is
        // null and the parsed fields stay 0.
        setManufacturerData(data != null && data.size() > 0 ? data.valueAt(0) : null);
    }

    public RazerBluetoothDevice(AccountManager accountManager, Account account) {
        address = accountManager.getUserData(account, KEY_ADDRESS);
        String raw = accountManager.getUserData(account, KEY_DATA);
        setManufacturerData(raw != null ? Base64.decode(raw, Base64.NO_WRAP) : null);
    }

    private void setManufacturerData(byte[] data) {
        rawManufacturerData = data;
        // type and model need at least two bytes and editionId a third. Shorter data leaves those
        // fields at 0 but is still stored raw.
        if (data != null && data.length > 1) {
            // Masking reads the byte as unsigned, so 0xF0 gives 240 rather than -16; model stays a
            // signed byte.
            type = data[0] & 0xff;
            model = data[1];
        }
        if (data != null && data.length > 2) {
            editionId = data[2] & 0xff;
        }
    }

    String encodedManufacturerData() {
        return rawManufacturerData != null ? Base64.encodeToString(rawManufacturerData, Base64.NO_WRAP) : null;
    }
}
