/*
 * Checks that a scanned BLE device saved twice through SharedResourceUtil ends up as a single
 * AccountManager account. It checks that the device reads back from getList with the address and
 * fields taken from its advertisement. It then checks that removing it by address empties both the
 * list and the account lookup. The ScanRecord is built from raw bytes by calling the hidden
 * parseFromBytes through Robolectric's ReflectionHelpers, then wrapped in a ScanResult for the
 * device constructor.
 */
package com.daltanor.commonbluetooth.base.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.tallavik.android.auth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedResourceUtilTest {

    @Test
    public void savedDeviceComesBackFromTheAccountsOnceAndIsRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        byte[] advertisement = {0x06, (byte) 0xFF, 0x68, 0x15, 0x0F, 0x2D, 0x02};
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, advertisement));
        RazerBluetoothDevice device = new RazerBluetoothDevice(new ScanResult(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C8:2E:47:00:00:01"), record, -50, 0));

        SharedResourceUtil.saveBluetoothDevice(context, device);
        // Saving the same device a second time is what lets the two size checks below prove that
        // saving replaces an existing entry instead of adding another.
        SharedResourceUtil.saveBluetoothDevice(context, device);
        List<RazerBluetoothDevice> list = SharedResourceUtil.getList(context);

        assertEquals(1, list.size());
        assertEquals(1, AccountManager.get(context).getAccountsByType(context.getString(R.string.bluetooth_profile_type)).length);
        RazerBluetoothDevice shared = list.get(0);
        // The expected type, model and edition values are the last three bytes of the
        // advertisement built above.
        assertEquals("C8:2E:47:00:00:01", shared.address);
        assertEquals(0x0F, shared.type);
        assertEquals(0x2D, shared.model);
        assertEquals(2, shared.editionId);

        // The address is passed in lower case although the device was saved in upper case, so
        // removal has to match addresses regardless of case for the list to come back empty.
        SharedResourceUtil.removeByAddress(context, "c8:2e:47:00:00:01");
        assertTrue(SharedResourceUtil.getList(context).isEmpty());
        assertNull(SharedResourceUtil.getAccountByAddress(context, "C8:2E:47:00:00:01"));
    }
}
