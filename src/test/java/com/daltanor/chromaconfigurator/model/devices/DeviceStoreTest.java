/*
 * Round-trips entities through the app's ObjectBox store. Objects are put, the store is closed and
 * reopened by restart, and then they are read back through the generated query properties in the
 * underscore classes. open and close wrap every test, and restart runs them in that same order.
 * The checks cover ids, field values, defaults, null values, sorting, updates and removal.
 */
package com.daltanor.chromaconfigurator.model.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.daltanor.chromaconfigurator.model.ObjectBox;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice_;
import com.daltanor.chromaconfigurator.model.devices.razerphone.RazerPhone2;
import com.daltanor.chromaconfigurator.model.devices.usb.UsbChromaDevice;
import com.daltanor.chromaconfigurator.model.devices.usb.UsbChromaDevice_;
import com.daltanor.chromaconfigurator.model.notifications.ChromaNotification;
import com.daltanor.chromaconfigurator.model.notifications.ChromaNotification_;
import com.daltanor.chromaconfigurator.model.notifications.NotificationType;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's store (ObjectBox.init, MyObjectBox and the generated cursors) and its reads after a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceStoreTest {
    @Before
    public void open() {
        ObjectBox.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        ObjectBox.get().close();
    }

    /**
     * After this, reads go through the store opened again by ObjectBox.init.
     */
    private void restart() {
        close();
        open();
    }

    @Test
    public void devicesAreStoredFoundAndReadBackAfterRestart() {
        UsbChromaDevice usb = new UsbChromaDevice();
        usb.productId = 0x0226;
        usb.serial = "PM1234";
        usb.notificationsSupport = Arrays.asList(NotificationType.NOTIFICATION_SMS, NotificationType.NOTIFICATION_ALARM);
        // usb.id was 0, so put assigns a new id and writes it back into the object.
        long usbId = ObjectBox.get().boxFor(UsbChromaDevice.class).put(usb);
        assertEquals(usbId, usb.id);
        BluetoothChromaDevice ble = new BluetoothChromaDevice();
        // An id set before put is kept, as the reads after restart check with 100 and 80.
        ble.id = 100;
        ble.macAddress = "AA:BB:CC:DD:EE:01";
        ble.productId = 7;
        ObjectBox.get().boxFor(BluetoothChromaDevice.class).put(ble);
        RazerPhone2 phone = new RazerPhone2();
        phone.id = 80;
        phone.chromaOn = true;
        ObjectBox.get().boxFor(RazerPhone2.class).put(phone);

        restart();
        Box<UsbChromaDevice> usbBox = ObjectBox.get().boxFor(UsbChromaDevice.class);
        UsbChromaDevice usbRead = usbBox.query().equal(UsbChromaDevice_.productId, 0x0226).build().findFirst();
        assertEquals(usbId, usbRead.id);
        assertEquals("PM1234", usbRead.serial);
        assertEquals(usb.notificationsSupport, usbRead.notificationsSupport);
        // profileNames was never set, yet it reads back as the single-entry list "All".
        assertEquals(Arrays.asList("All"), usbRead.profileNames);
        // A query with no match makes findFirst return null.
        assertNull(usbBox.query().equal(UsbChromaDevice_.productId, 0x0227).build().findFirst());
        // The lower-case MAC still finds the upper-case one that was stored, because the
        // comparison is CASE_INSENSITIVE.
        BluetoothChromaDevice bleRead = ObjectBox.get().boxFor(BluetoothChromaDevice.class).query()
                .equal(BluetoothChromaDevice_.macAddress, "aa:bb:cc:dd:ee:01", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .build().findFirst();
        assertEquals(100, bleRead.id);
        assertEquals(7, bleRead.productId);
        // isShared2 was never set and reads back as null rather than a default value.
        assertNull(bleRead.isShared2);
        RazerPhone2 phoneRead = ObjectBox.get().boxFor(RazerPhone2.class).query().build().findFirst();
        assertEquals(80, phoneRead.id);
        assertTrue(phoneRead.chromaOn);
        // remove returns true because the id existed. After it, the box is empty and get returns
        // null.
        assertTrue(usbBox.remove(usbId));
        assertTrue(usbBox.isEmpty());
        assertNull(usbBox.get(usbId));
    }

    @Test
    public void notificationsAreReadNewestFirstAfterRestart() {
        Box<ChromaNotification> box = ObjectBox.get().boxFor(ChromaNotification.class);
        ChromaNotification older = new ChromaNotification();
        older.packageName = "com.example.mail";
        older.createdAt = new Date(1000);
        older.on = false;
        older.speed = 0.25;
        ChromaNotification newer = new ChromaNotification();
        newer.createdAt = new Date(2000);
        newer.on = null;
        long olderId = box.put(older);
        long newerId = box.put(newer);
        // Ids are positive and increase in put order.
        assertTrue(olderId > 0 && newerId > olderId);
        older.color = 0xff00ff;
        // Putting an object that already has an id updates that same row, so the id is unchanged
        // and the count stays 2.
        assertEquals(olderId, box.put(older));
        assertEquals(2, box.count());

        restart();
        box = ObjectBox.get().boxFor(ChromaNotification.class);
        List<ChromaNotification> newestFirst = box.query()
                .order(ChromaNotification_.createdAt, QueryBuilder.DESCENDING).build().find();
        assertEquals(2, newestFirst.size());
        assertEquals(new Date(2000), newestFirst.get(0).createdAt);
        // A null Boolean survives the restart as null, not as false.
        assertNull(newestFirst.get(0).on);
        assertNull(newestFirst.get(0).packageName);
        ChromaNotification read = newestFirst.get(1);
        assertEquals("com.example.mail", read.packageName);
        assertEquals(0xff00ff, read.color);
        // A delta of 0 means the double must come back exactly.
        assertEquals(0.25, read.speed, 0);
        assertFalse(read.on);
        assertTrue(box.remove(read));
        assertEquals(1, box.getAll().size());
    }
}
