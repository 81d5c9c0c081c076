/*
 * Simulates a BLE peripheral on Robolectric's Bluetooth shadows so adapter code can connect,
 * discover, subscribe and exchange bytes without a radio. The constructor enables the default
 * adapter and installs a connection interceptor that builds the GATT service afresh for each
 * connectGatt the app makes. Until that interceptor has run, gatt, notify and events are null, so
 * connect(), notify() and answerWrites() only work after a connection. Without standIn the test
 * reports the connection and scripts replies itself; with standIn, play() reports the connection
 * after a delay and routes writes and notifications between the app and the LightingDevice.
 */
package com.daltanor.commonbluetooth.base.ble;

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

import org.robolectric.RuntimeEnvironment;

import standin.device.LightingDevice;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * Plays a BLE device for tests through Robolectric's GATT shadows: it exposes the service with
 * its write and notify characteristics, accepts a connection, and answers writes with
 * notifications; given the device stand-in (stubs/standin/device), it is a bonded device that
 * takes the app's connections by itself and lets the stand-in answer and raise its events.
 */
public class GattDevice {
    /**
     * adapter() configures the adapter with SERVICE, WRITE and NOTIFY, so the device exposes the
     * same UUIDs it reads; EVENTS is reached only through play().
     */
    public static final UUID SERVICE = UUID.fromString("52401523-F97C-7F90-0E7F-6C6F4E36DB1C");
    public static final UUID WRITE = UUID.fromString("52401524-F97C-7F90-0E7F-6C6F4E36DB1C");
    public static final UUID NOTIFY = UUID.fromString("52401525-F97C-7F90-0E7F-6C6F4E36DB1C");
    public static final UUID EVENTS = UUID.fromString("52401526-F97C-7F90-0E7F-6C6F4E36DB1C");
    /**
     * Put on both notify characteristics; the connect test reads it back to see that the adapter
     * enabled notifications.
     */
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    public final BluetoothDevice device;
    /**
     * Rebuilt by the interceptor on each connection, so these point at the latest connection's
     * characteristics.
     */
    public BluetoothGattCharacteristic notify;
    public BluetoothGattCharacteristic events;
    /**
     * Volatile because connect() polls it from another thread while the interceptor sets it.
     */
    public volatile BluetoothGatt gatt;

    public GattDevice(String address) {
        this.address = address;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        device = bluetooth.getRemoteDevice(address);
        // Runs for each connectGatt on this device and receives the new BluetoothGatt, so
        // everything discovery will find is built here.
        shadowOf(device).setGattConnectionInterceptor(newGatt -> {
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            // Both write types are allowed, so the adapter can write with or without response.
            service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
            notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(notify);
            events = new BluetoothGattCharacteristic(EVENTS, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            events.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(events);
            shadowOf(newGatt).addDiscoverableService(service);
            // Lets the shadow accept the app's request to turn on notifications for both
            // characteristics.
            shadowOf(newGatt).allowCharacteristicNotification(notify);
            shadowOf(newGatt).allowCharacteristicNotification(events);
            gatt = newGatt;
            // Without standIn, nothing reports the connection here; connect() or the test must do
            // it.
            if (standIn != null) play(newGatt);
        });
    }

    /** A bonded device played by the stand-in: it takes each connection the app asks for, or, out of range, fails it with 133 as the stack does. */
    public volatile LightingDevice standIn;
    /**
     * Read by play()'s delayed thread 200 ms after each connection starts, so a change inside that
     * window still takes effect.
     */
    public volatile boolean inRange = true;

    public GattDevice(String address, LightingDevice standIn) {
        this(address);
        this.standIn = standIn;
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Copies the current bonded set before adding, so earlier bonded devices stay bonded and
        // the set holds this device once.
        Set<BluetoothDevice> bonded = new HashSet<>(bluetooth.getBondedDevices());
        bonded.add(device);
        shadowOf(bluetooth).setBondedDevices(bonded);
    }

    /**
     * Captures the app's callback, then puts a wrapper in front of it that forwards connection,
     * discovery, descriptor and MTU events but sends written bytes to standIn.write, so the app
     * gets no onCharacteristicWrite.
     */
    private void play(BluetoothGatt newGatt) {
        BluetoothGattCallback app = shadowOf(newGatt).getGattCallback();
        standIn.radio = (characteristic, value) -> {
            // Any characteristic other than LightingDevice.EVENTS goes out on notify.
            BluetoothGattCharacteristic c = characteristic == LightingDevice.EVENTS ? events : notify;
            // Locking the characteristic stops two sends from overwriting its value between
            // setValue and the app reading it in the callback.
            synchronized (c) {
                c.setValue(value);
                app.onCharacteristicChanged(newGatt, c);
            }
        };
        shadowOf(newGatt).setGattCallback(new BluetoothGattCallback() {
            @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) { app.onConnectionStateChange(g, status, state); }
            @Override public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
            @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { app.onDescriptorWrite(g, d, status); }
            @Override public void onMtuChanged(BluetoothGatt g, int mtu, int status) { app.onMtuChanged(g, mtu, status); }
            @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) { standIn.write(c.getValue()); }
        });
        // The connection is reported 200 ms later on another thread, after connectGatt has
        // returned; an interrupt during the wait reports nothing.
        new Thread(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
            if (inRange) app.onConnectionStateChange(newGatt, BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED);
            else app.onConnectionStateChange(newGatt, 133, BluetoothGatt.STATE_DISCONNECTED);
        }).start();
    }

    public static RazerBleAdapter adapter() {
        // Read UUID is NOTIFY as well, so reads and replies share one characteristic.
        RazerBleConfig config = new RazerBleConfig.Builder().setRetries(1).setServiceUUID(SERVICE)
                .setWriteUUid(WRITE).setNotifyUUid(NOTIFY).setReadUUid(NOTIFY).build();
        return new RazerBleAdapter(RuntimeEnvironment.getApplication(), config, true);
    }

    /** Runs the call on its own thread while the main looper turns, as the app's IO threads do. */
    public static <T> T offMain(Callable<T> call, long millis) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        // Main-looper posts only run when the looper is idled, so a call waiting on them would
        // never finish unless the loop turns it in 50 ms steps until the task ends or millis pass.
        long end = System.currentTimeMillis() + millis;
        while (!task.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        try {
            // If the deadline passed with the task still running, this throws TimeoutException;
            // otherwise it returns the result at once.
            return task.get(1, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            // Unwrapping lets tests catch the call's own exception type, such as
            // BleDeviceTimeoutException.
            throw (Exception) e.getCause();
        }
    }

    /** Connects as the device adapters do; the device accepts the connection once asked. */
    public BluetoothGatt connect(RazerBleAdapter adapter) throws Exception {
        return offMain(() -> {
            // connectToDevice blocks, so it runs on its own thread while this one waits for the
            // interceptor to set gatt.
            FutureTask<BluetoothGatt> task = new FutureTask<>(() -> adapter.connectToDevice(device, 8000, 1, false));
            new Thread(task).start();
            while (gatt == null) Thread.sleep(5);
            // Reports success through the adapter's callback, since without standIn nothing else
            // would; the result is whatever connectToDevice returns, bounded by offMain's 10 s.
            shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED);
            return task.get();
        }, 10000);
    }

    /**
     * Sets the value and calls the callback on the calling thread.
     */
    public void notify(BluetoothGattCallback callback, byte[] value) {
        notify.setValue(value);
        callback.onCharacteristicChanged(gatt, notify);
    }

    /** From now on the device answers every write at once, inside the write, with these notifications. */
    public void answerWrites(Function<byte[], byte[][]> replies) {
        // The adapter's callback is captured before being replaced so replies still reach it; the
        // replacement overrides only onCharacteristicWrite, so other events on this gatt then hit
        // BluetoothGattCallback's empty defaults.
        BluetoothGattCallback adapterCallback = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // Replies are delivered in order before the write returns; an empty array answers
                // nothing.
                for (byte[] reply : replies.apply(c.getValue())) {
                    GattDevice.this.notify(adapterCallback, reply);
                }
            }
        });
    }
}
