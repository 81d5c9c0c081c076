/*
 * Each test gets a fresh GattDevice without standIn and a fresh adapter, connects through
 * peer.connect, scripts the device with answerWrites, and calls the adapter's blocking command
 * methods through offMain so main-looper work keeps running. Results are checked against the
 * returned bytes and the bytes the shadow last saw written.
 */
package com.daltanor.commonbluetooth.base.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.ref.Reference;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * RazerBleAdapter against Robolectric's GATT shadows, with GattDevice playing the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RazerBleAdapterTest {
    /**
     * Only this address is ever connected; the timeout test uses another address to exercise the
     * not-connected path.
     */
    private static final String ADDRESS = "C8:2E:47:00:00:01";

    private GattDevice peer;
    private RazerBleAdapter adapter;
    private BluetoothGatt gatt;
    /**
     * What connectToDevice returned, compared with gatt, the device's own view of the same
     * connection.
     */
    private BluetoothGatt connectedGatt;

    @Before
    public void setUp() {
        peer = new GattDevice(ADDRESS);
        adapter = GattDevice.adapter();
    }

    /**
     * Must come before answerWrites or peer.notify, which need peer.gatt set.
     */
    private void connect() throws Exception {
        connectedGatt = peer.connect(adapter);
        gatt = peer.gatt;
    }

    @Test
    public void connectSubscribesToNotificationsAndTellsListeners() throws Exception {
        final BluetoothGatt[] told = new BluetoothGatt[1];
        // The adapter holds its listeners weakly: the test keeps this one, as an app's screen does.
        RazerBleConnectionListener listener = new RazerBleConnectionListener() {
            public void onConnected(BluetoothGatt g) { told[0] = g; }
            public void onDisconnected(BluetoothGatt g) { }
            public void onServicesDiscovered() { }
            public void onMtuChange(BluetoothGatt g, int mtu) { }
            public void onException(Exception e) { }
            public void onLogs(String logs, boolean major) { }
        };
        adapter.addRazerConnectionListener(listener);

        connect();
        // Runs anything the adapter posted to the main looper before the listener and state are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(gatt, connectedGatt);
        assertTrue(adapter.isConnected(ADDRESS));
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, peer.notify.getDescriptor(GattDevice.CCCD).getValue());
        assertEquals(gatt, told[0]);
        Reference.reachabilityFence(listener);
    }

    @Test
    public void replyIsTheNotificationStartingWithTheCommandsFirstByteEvenWhenItComesAtOnce() throws Exception {
        connect();
        // Trace: command {05 01} gets {07 00} then {05 00 2A}; the first notification doesn't
        // start with 05, so the reply is the second.
        peer.answerWrites(cmd -> new byte[][]{{0x07, 0x00}, {cmd[0], 0x00, 0x2A}});

        byte[] reply = GattDevice.offMain(() -> adapter.sendSchronizedCommandByAddress(ADDRESS, new byte[]{0x05, 0x01}, 1000), 3000);

        assertArrayEquals(new byte[]{0x05, 0x00, 0x2A}, reply);
        assertArrayEquals(new byte[]{0x05, 0x01}, shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void replyToAnotherCommandDoesNotDropAWaitingCommand() throws Exception {
        connect();
        BluetoothGattCallback adapterCallback = shadowOf(gatt).getGattCallback();
        // Only 0x06 gets a reply; 0x05 gets none, so the first command stays waiting.
        peer.answerWrites(cmd -> cmd[0] == 0x06 ? new byte[][]{{0x06, 0x00}} : new byte[0][]);

        // The reply ends the wait: the time-out only bounds a failing run, so it leaves room for a loaded machine.
        FutureTask<byte[]> waiting = new FutureTask<>(() -> adapter.sendSchronizedCommandByAddress(ADDRESS, new byte[]{0x05}, 30000));
        new Thread(waiting).start();
        while (shadowOf(gatt).getLatestWrittenBytes() == null) Thread.sleep(5);
        // offMain turns the main looper for both commands while this one runs.
        byte[] other = GattDevice.offMain(() -> adapter.sendSchronizedCommandByAddress(ADDRESS, new byte[]{0x06}, 1000), 30000);
        // The 0x06 reply ended only its own command.
        assertFalse(waiting.isDone());
        // A late reply for 0x05 sent straight to the adapter's callback.
        peer.notify(adapterCallback, new byte[]{0x05, 0x01});

        assertArrayEquals(new byte[]{0x06, 0x00}, other);
        assertArrayEquals(new byte[]{0x05, 0x01}, waiting.get(30, TimeUnit.SECONDS));
    }

    @Test
    public void commandWithoutReplyTimesOutAndUnknownDeviceIsNotConnected() throws Exception {
        connect();
        // Each reply starts with the command's first byte plus one, e.g. 05 gets 06, so no reply
        // ever matches.
        peer.answerWrites(cmd -> new byte[][]{{(byte) (cmd[0] + 1)}});

        long start = System.currentTimeMillis();
        try {
            GattDevice.offMain(() -> adapter.sendSchronizedCommandByAddress(ADDRESS, new byte[]{0x05}, 300), 3000);
            fail("no reply, no time-out");
        } catch (BleDeviceTimeoutException expected) {
            // Elapsed time of at least 300 ms shows the adapter waited out the full timeout.
            assertTrue(System.currentTimeMillis() - start >= 300);
        }
        try {
            // Called on the test thread without offMain: an unknown address fails before any
            // write, with the same exception type.
            adapter.sendSchronizedCommandByAddress("C8:2E:47:00:00:02", new byte[]{0x05}, 300);
            fail("sent to a device that is not connected");
        } catch (BleDeviceTimeoutException expected) {
            assertEquals("not connected", expected.getMessage());
        }
    }

    @Test
    public void acknowledgementAskingForMoreReturnsTheNextNotification() throws Exception {
        connect();
        byte[] result = new byte[]{0x11, 0x22, 0x33};
        // 0x01 gets an acknowledgement ending in 0x02 then result; any other command gets one
        // ending in 0x00 then result.
        peer.answerWrites(cmd -> cmd[0] == 0x01
                ? new byte[][]{{0x01, 0, 0, 0, 0, 0, 0, 0x02}, result}
                : new byte[][]{{cmd[0], 0, 0, 0, 0, 0, 0, 0x00}, result});

        assertArrayEquals(result, GattDevice.offMain(() -> adapter.sendAndWaitFor2ndNotification(ADDRESS, new byte[]{0x01}, false, 1000), 3000));
        // After an acknowledgement ending in 0x00 the call returns null even though a second
        // notification follows.
        assertEquals(null, GattDevice.offMain(() -> adapter.sendAndWaitFor2ndNotification(ADDRESS, new byte[]{0x03}, false, 1000), 3000));
        assertTrue(Arrays.equals(new byte[]{0x03}, shadowOf(gatt).getLatestWrittenBytes()));
    }
}
