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

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * Plays a BLE device for tests through Robolectric's GATT shadows: it exposes the service with
 * its write and notify characteristics, accepts a connection, and answers writes with
 * notifications.
 */
public class GattDevice {
    public static final UUID SERVICE = UUID.fromString("52401523-F97C-7F90-0E7F-6C6F4E36DB1C");
    public static final UUID WRITE = UUID.fromString("52401524-F97C-7F90-0E7F-6C6F4E36DB1C");
    public static final UUID NOTIFY = UUID.fromString("52401525-F97C-7F90-0E7F-6C6F4E36DB1C");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    public final BluetoothDevice device;
    public BluetoothGattCharacteristic notify;
    public volatile BluetoothGatt gatt;

    public GattDevice(String address) {
        this.address = address;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        device = bluetooth.getRemoteDevice(address);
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
    }

    public static RazerBleAdapter adapter() {
        RazerBleConfig config = new RazerBleConfig.Builder().setRetries(1).setServiceUUID(SERVICE)
                .setWriteUUid(WRITE).setNotifyUUid(NOTIFY).setReadUUid(NOTIFY).build();
        return new RazerBleAdapter(RuntimeEnvironment.getApplication(), config, true);
    }

    /** Runs the call on its own thread while the main looper turns, as the app's IO threads do. */
    public static <T> T offMain(Callable<T> call, long millis) throws Exception {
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
    public BluetoothGatt connect(RazerBleAdapter adapter) throws Exception {
        return offMain(() -> {
            FutureTask<BluetoothGatt> task = new FutureTask<>(() -> adapter.connectToDevice(device, 8000, 1, false));
            new Thread(task).start();
            while (gatt == null) Thread.sleep(5);
            shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED);
            return task.get();
        }, 10000);
    }

    public void notify(BluetoothGattCallback callback, byte[] value) {
        notify.setValue(value);
        callback.onCharacteristicChanged(gatt, notify);
    }

    /** From now on the device answers every write at once, inside the write, with these notifications. */
    public void answerWrites(Function<byte[], byte[][]> replies) {
        BluetoothGattCallback adapterCallback = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                for (byte[] reply : replies.apply(c.getValue())) {
                    GattDevice.this.notify(adapterCallback, reply);
                }
            }
        });
    }
}
