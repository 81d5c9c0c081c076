package com.daltanor.commonbluetooth.base.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.tallavik.android.auth.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The Bluetooth devices shared between apps: one AccountManager account per device, of the type
 * named by R.string.bluetooth_profile_type, with the device's data as user data.
 */
public class SharedResourceUtil {
    static final String KEY_LAST_CONNECTED = "lastConnected";

    private static String accountType(Context context) {
        return context.getString(R.string.bluetooth_profile_type);
    }

    public static List<RazerBluetoothDevice> getList(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        List<RazerBluetoothDevice> devices = new ArrayList<>();
        for (Account account : accountManager.getAccountsByType(accountType(context))) {
            devices.add(new RazerBluetoothDevice(accountManager, account));
        }
        return devices;
    }

    /**
     * The account whose "address" matches, ignoring case; null when there is none.
     */
    public static Account getAccountByAddress(Context context, String address) {
        AccountManager accountManager = AccountManager.get(context);
        for (Account account : accountManager.getAccountsByType(accountType(context))) {
            String saved = accountManager.getUserData(account, RazerBluetoothDevice.KEY_ADDRESS);
            if (saved != null && saved.equalsIgnoreCase(address)) {
                return account;
            }
        }
        return null;
    }

    public static void removeByAddress(Context context, String address) {
        Account account = getAccountByAddress(context, address);
        if (account != null) {
            AccountManager.get(context).removeAccountExplicitly(account);
        }
    }

    /**
     * Adds the device, or updates its data when its address is already saved.
     */
    public static void saveBluetoothDevice(Context context, RazerBluetoothDevice device) {
        AccountManager accountManager = AccountManager.get(context);
        Bundle data = new Bundle();
        data.putString(RazerBluetoothDevice.KEY_ADDRESS, device.address);
        data.putString(RazerBluetoothDevice.KEY_DATA, device.encodedManufacturerData());

        Account account = getAccountByAddress(context, device.address);
        if (account == null) {
            accountManager.addAccountExplicitly(new Account(device.address, accountType(context)), null, data);
            return;
        }
        for (String key : data.keySet()) {
            accountManager.setUserData(account, key, data.getString(key));
        }
    }

    /**
     * Records the time this app last connected the device.
     */
    public static void updateConnection(Context context, String address) {
        Account account = getAccountByAddress(context, address);
        if (account != null) {
            AccountManager.get(context).setUserData(account, KEY_LAST_CONNECTED, String.valueOf(System.currentTimeMillis()));
        }
    }
}
