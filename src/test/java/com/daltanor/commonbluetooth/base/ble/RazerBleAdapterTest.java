package com.daltanor.commonbluetooth.base.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * RazerBleAdapter against Robolectric's GATT shadows; the test plays the device: it exposes the
 * service, and answers each write with notifications on the notify characteristic.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RazerBleAdapterTest {
    private static final UUID SERVICE = UUID.fromString("52401523-F97C-7F90-0E7F-6C6F4E36DB1C");
    private static final UUID WRITE = UUID.fromString("52401524-F97C-7F90-0E7F-6C6F4E36DB1C");
    private static final UUID NOTIFY = UUID.fromString("52401525-F97C-7F90-0E7F-6C6F4E36DB1C");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final String ADDRESS = "C8:2E:47:00:00:01";

    private RazerBleAdapter adapter;
    private BluetoothDevice device;
    private BluetoothGattCharacteristic notify;
    private volatile BluetoothGatt gatt;
    private BluetoothGatt connectedGatt;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        device = bluetooth.getRemoteDevice(ADDRESS);
        shadowOf(device).setGattConnectionInterceptor(newGatt -> {
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
            notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(notify);
            shadowOf(newGatt).addDiscoverableService(service);
            shadowOf(newGatt).allowCharacteristicNotification(notify);
            gatt = newGatt;
        });
        RazerBleConfig config = new RazerBleConfig.Builder().setRetries(1).setServiceUUID(SERVICE)
                .setWriteUUid(WRITE).setNotifyUUid(NOTIFY).setReadUUid(NOTIFY).build();
        adapter = new RazerBleAdapter(app, config, true);
    }

    /** Runs the call on its own thread while the main looper turns, as the app's IO threads do. */
    private static <T> T offMain(Callable<T> call, long millis) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        long end = System.currentTimeMillis() + millis;
        while (!task.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        try {
            return task.get(1, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    /** Connects as the device adapters do; the device accepts the connection once asked. */
    private void connect() throws Exception {
        connectedGatt = offMain(() -> {
            FutureTask<BluetoothGatt> task = new FutureTask<>(() -> adapter.connectToDevice(device, 8000, 1, false));
            new Thread(task).start();
            while (gatt == null) Thread.sleep(5);
            shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED);
            return task.get();
        }, 10000);
    }

    private void notifyFromDevice(BluetoothGattCallback callback, byte[] value) {
        notify.setValue(value);
        callback.onCharacteristicChanged(gatt, notify);
    }

    /** From now on the device answers every write at once, inside the write, with these notifications. */
    private void answerWrites(Function<byte[], byte[][]> replies) {
        BluetoothGattCallback adapterCallback = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                for (byte[] reply : replies.apply(c.getValue())) {
                    notifyFromDevice(adapterCallback, reply);
                }
            }
        });
    }

    @Test
    public void connectSubscribesToNotificationsAndTellsListeners() throws Exception {
        final BluetoothGatt[] told = new BluetoothGatt[1];
        adapter.addRazerConnectionListener(new RazerBleConnectionListener() {
            public void onConnected(BluetoothGatt g) { told[0] = g; }
            public void onDisconnected(BluetoothGatt g) { }
            public void onServicesDiscovered() { }
            public void onMtuChange(BluetoothGatt g, int mtu) { }
            public void onException(Exception e) { }
            public void onLogs(String logs, boolean major) { }
        });

        connect();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(gatt, connectedGatt);
        assertTrue(adapter.isConnected(ADDRESS));
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, notify.getDescriptor(CCCD).getValue());
        assertEquals(gatt, told[0]);
    }

    @Test
    public void replyIsTheNotificationStartingWithTheCommandsFirstByteEvenWhenItComesAtOnce() throws Exception {
        connect();
        answerWrites(cmd -> new byte[][]{{0x07, 0x00}, {cmd[0], 0x00, 0x2A}});

        byte[] reply = offMain(() -> adapter.sendSchronizedCommandByAddress(ADDRESS, new byte[]{0x05, 0x01}, 1000), 3000);

        assertArrayEquals(new byte[]{0x05, 0x00, 0x2A}, reply);
        assertArrayEquals(new byte[]{0x05, 0x01}, shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void replyToAnotherCommandDoesNotDropAWaitingCommand() throws Exception {
        connect();
        BluetoothGattCallback adapterCallback = shadowOf(gatt).getGattCallback();
        answerWrites(cmd -> cmd[0] == 0x06 ? new byte[][]{{0x06, 0x00}} : new byte[0][]);

        FutureTask<byte[]> waiting = new FutureTask<>(() -> adapter.sendSchronizedCommandByAddress(ADDRESS, new byte[]{0x05}, 3000));
        new Thread(waiting).start();
        while (shadowOf(gatt).getLatestWrittenBytes() == null) Thread.sleep(5);
        byte[] other = offMain(() -> adapter.sendSchronizedCommandByAddress(ADDRESS, new byte[]{0x06}, 1000), 3000);
        notifyFromDevice(adapterCallback, new byte[]{0x05, 0x01});

        assertArrayEquals(new byte[]{0x06, 0x00}, other);
        assertArrayEquals(new byte[]{0x05, 0x01}, waiting.get(3, TimeUnit.SECONDS));
    }

    @Test
    public void commandWithoutReplyTimesOutAndUnknownDeviceIsNotConnected() throws Exception {
        connect();
        answerWrites(cmd -> new byte[][]{{(byte) (cmd[0] + 1)}});

        long start = System.currentTimeMillis();
        try {
            offMain(() -> adapter.sendSchronizedCommandByAddress(ADDRESS, new byte[]{0x05}, 300), 3000);
            fail("no reply, no time-out");
        } catch (BleDeviceTimeoutException expected) {
            assertTrue(System.currentTimeMillis() - start >= 300);
        }
        try {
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
        answerWrites(cmd -> cmd[0] == 0x01
                ? new byte[][]{{0x01, 0, 0, 0, 0, 0, 0, 0x02}, result}
                : new byte[][]{{cmd[0], 0, 0, 0, 0, 0, 0, 0x00}, result});

        assertArrayEquals(result, offMain(() -> adapter.sendAndWaitFor2ndNotification(ADDRESS, new byte[]{0x01}, false, 1000), 3000));
        assertEquals(null, offMain(() -> adapter.sendAndWaitFor2ndNotification(ADDRESS, new byte[]{0x03}, false, 1000), 3000));
        assertTrue(Arrays.equals(new byte[]{0x03}, shadowOf(gatt).getLatestWrittenBytes()));
    }
}
