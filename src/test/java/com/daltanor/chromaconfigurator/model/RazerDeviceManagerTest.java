/*
 * Checks that RazerDeviceManager, on startup, lists two kinds of devices: one saved directly in
 * ObjectBox, and one shared through an Android account of the bluetooth_profile_type. Each must
 * map to its model class. The store must also end up holding both devices. forgetManager clears
 * the singleton after each test, so the next initialize starts afresh.
 */
package com.daltanor.chromaconfigurator.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.Bundle;
import android.util.Base64;

import com.daltanor.chromaconfigurator.R;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Glitter;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Paris;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RazerDeviceManagerTest {

    @After
    public void forgetManager() {
        // Clears the static instance field by reflection, because the manager is otherwise kept
        // for the whole JVM.
        ReflectionHelpers.setStaticField(RazerDeviceManager.class, "instance", null);
    }

    @Test
    public void savedAndAccountSharedDevicesAreListedAtStart() {
        Application app = RuntimeEnvironment.getApplication();
        ObjectBox.init(app);
        Glitter saved = new Glitter();
        saved.macAddress = "C0:00:00:00:00:01";
        ObjectBox.get().boxFor(BluetoothChromaDevice.class).put(saved);
        Bundle shared = new Bundle();
        shared.putString("address", "C0:00:00:00:00:02");
        // The account's Bundle carries the address and Base64 manufacturer data. Its first two
        // bytes, 0x0F 0x36, match the product id 0x0F36 that BleDeviceJobsTest saves for Paris,
        // and this device must come back as a Paris.
        shared.putString("manufacturerData", Base64.encodeToString(new byte[]{0x0F, 0x36, 0, 0}, Base64.NO_WRAP));
        AccountManager.get(app).addAccountExplicitly(
                new Account("C0:00:00:00:00:02", app.getString(R.string.bluetooth_profile_type)), null, shared);

        RazerDeviceManager.initialize(app);
        // initialize alone does not fill the list; queryAllDevices does the loading.
        RazerDeviceManager.getInstance().queryAllDevices();

        // Keying by MAC makes the checks independent of list order.
        Map<String, ChromaDevice> byAddress = new HashMap<>();
        for (ChromaDevice device : RazerDeviceManager.getInstance().getAllChromaDevice()) {
            byAddress.put(((BluetoothChromaDevice) device).macAddress, device);
        }
        assertEquals(2, byAddress.size());
        assertTrue(byAddress.get("C0:00:00:00:00:01") instanceof Glitter);
        assertTrue(byAddress.get("C0:00:00:00:00:02") instanceof Paris);
        // Only one device was put directly, so a count of two means the account-shared device was
        // stored as well.
        assertEquals(2, ObjectBox.get().boxFor(BluetoothChromaDevice.class).getAll().size());
    }
}
