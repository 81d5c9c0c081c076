/*
 * Keeps one RazerBleAdapter per device MAC address, creates it on connect and reuses it for every
 * later command to that address, so connect must run before any command for a device. Effect,
 * brightness and off commands are queued on a single-thread executor, so their writes run one
 * after another off the caller's thread. Device records persist in an ObjectBox box and are
 * matched by MAC address, ignoring case. GATT callbacks are mapped back to a stored record through
 * translateBluetoothDevice, and the results fan out to the registered IListeners.
 */
package com.daltanor.chromaconfigurator.adapters.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.daltanor.chromaconfigurator.adapters.IDeviceAdapter;
import com.daltanor.chromaconfigurator.adapters.IListener;
import com.daltanor.chromaconfigurator.constants.C;
import com.daltanor.chromaconfigurator.model.ChromaDevice;
import com.daltanor.chromaconfigurator.model.ChromaFirmwareEffectFactory;
import com.daltanor.chromaconfigurator.model.ChromaProtocolHelper;
import com.daltanor.chromaconfigurator.model.ObjectBox;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice_;
import com.daltanor.chromaconfigurator.model.effects.Effect;
import com.daltanor.commonbluetooth.base.ble.ByteArrayhelper;
import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter;
import com.daltanor.commonbluetooth.base.ble.RazerBleConfig;
import com.daltanor.commonbluetooth.base.ble.RazerBleConnectionListener;
import com.daltanor.commonbluetooth.base.ble.RazerBleDataListener;

import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the device adapter and also as the connection and data listener that it registers on
 * each RazerBleAdapter it creates.
 */
public class RazerBluetoothV1Adapter implements IDeviceAdapter, RazerBleConnectionListener, RazerBleDataListener {

    protected Context mContext;

    /**
     * Keyed by the macAddress string exactly as the device holds it; getAdapterByDevice returns
     * null for an address that connect has not yet seen.
     */
    protected HashMap<String, RazerBleAdapter> adapterHashMap = new HashMap<>();
    /**
     * Bound to the main looper, so listener callbacks posted through it run on the UI thread.
     */
    protected Handler uiHandler = new Handler(Looper.getMainLooper());
    private HashSet<BluetoothChromaDevice> connecting = new HashSet<>();
    /**
     * The notify methods iterate a copy of this list, so a listener may add or remove listeners
     * during its own callback without breaking the loop.
     */
    protected List<IListener> listeners = Collections.synchronizedList(new ArrayList<IListener>());

    protected final ThreadPoolExecutor executor;

    public RazerBluetoothV1Adapter(Context context) {
        // Keeps the application context rather than the caller's, because the BLE adapters built
        // from it are kept for the life of this object.
        mContext = context.getApplicationContext();
        bluetoothChromaDeviceBox = ObjectBox.get().boxFor(BluetoothChromaDevice.class);
        // With capacity 6 and one worker thread, at most seven commands are pending at once (one
        // running, six waiting); an eighth is discarded.
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(6);
        // Single worker thread; commands that do not fit in the queue are silently dropped
        executor = new ThreadPoolExecutor(1, 1, 5000, TimeUnit.MILLISECONDS, workQueue);
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
    }

    protected Box<BluetoothChromaDevice> bluetoothChromaDeviceBox;

    /**
     * Fetches the box again from the store that ObjectBox.get() currently returns; this is needed
     * if that store has been replaced since construction.
     */
    public void reInitObjectBox() {
        bluetoothChromaDeviceBox = ObjectBox.get().boxFor(BluetoothChromaDevice.class);
    }

    /**
     * Duplicates, judged by equals, are ignored, so a listener registered twice is still called
     * once per event.
     */
    public void addListener(IListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(IListener listener) {
        listeners.remove(listener);
    }

    /**
     * Static, so it is shared by every adapter instance; 0 means enableBluetooth has never been
     * called.
     */
    public static volatile long lastEnabledBluetooth = 0;

    public boolean enableBluetooth() {
        // A null default adapter means the phone has no Bluetooth hardware.
        if (BluetoothAdapter.getDefaultAdapter() == null) return false;
        lastEnabledBluetooth = System.currentTimeMillis();
        return BluetoothAdapter.getDefaultAdapter().enable();
    }

    // Treated as ready for a short grace period right after enabling
    public boolean isBluetoothReady() {
        if (BluetoothAdapter.getDefaultAdapter() == null) return false;
        // For example, if enable was called at time t and isEnabled is still false, this returns
        // true at t+1500 ms and false at t+2500 ms.
        return BluetoothAdapter.getDefaultAdapter().isEnabled() || (System.currentTimeMillis() - lastEnabledBluetooth) < 2000;
    }

    public List<BluetoothChromaDevice> getSavedDevices() {
        return bluetoothChromaDeviceBox.getAll();
    }


    public boolean hasSavedDevices() {
        // Loads every record just to test whether any exist.
        return bluetoothChromaDeviceBox.getAll().size() > 0;
    }

    public ArrayList<ScanResult> scanAllChromaDevice() {
        return RazerBluetoothScanner.scanChromaDevices();
    }

    public void stopScanImmediately() {
        RazerBluetoothScanner.stopScanImeadately();
    }


    /**
     * Only records the device in the connecting set.
     */
    public void prepareForConnection(BluetoothChromaDevice device) {
        connecting.add(device);
    }

    @Override
    public boolean connect(ChromaDevice device) {
        if (device == null) {
            return false;
        }
        BluetoothChromaDevice ble_device = (BluetoothChromaDevice) device;
        RazerBleAdapter adapter;
        if (!adapterHashMap.containsKey(ble_device.macAddress)) {

            // The config is built only when the address is first seen; later calls reuse the
            // stored adapter even if the device's UUIDs have changed.
            RazerBleConfig config = new RazerBleConfig.Builder()
                    .setNotifyUUid(UUID.fromString(((BluetoothChromaDevice) device).notifyUuid))
                    .setReadUUid(UUID.fromString(((BluetoothChromaDevice) device).readUuid))
                    .setWriteUUid(UUID.fromString(((BluetoothChromaDevice) device).writeUuid))
                    .setServiceUUID(UUID.fromString(((BluetoothChromaDevice) device).serviceUUID))
                    .build();
            adapter = new RazerBleAdapter(mContext, config, true);
            adapter.addRazerConnectionListener(this);
            adapterHashMap.put(ble_device.macAddress, adapter);

        } else {
            adapter = getAdapterByDevice(device);
        }

        BluetoothDevice bdevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(((BluetoothChromaDevice) device).macAddress);
        try {
            adapter.addRazerConnectionListener(this);
            // If the adapter is already connected, no connection attempt is made and no initial
            // effect is sent.
            if (!adapter.isConnected(ble_device.macAddress)) {
                adapter.connectToDevice(bdevice, 4000, 1, false);
                // Queues the first zone's effect right after connecting; an empty zones list
                // throws here, and connect then returns false.
                sendStaticEffect(ble_device, ble_device.zones.get(0));

            }


            System.out.println();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean disconnect(ChromaDevice device) {
        BluetoothChromaDevice ble_device = (BluetoothChromaDevice) device;
        if (adapterHashMap.containsKey(ble_device.macAddress)) {
            RazerBleAdapter adapter = getAdapterByDevice(device);

            adapter.closeConnections();
            return true;
        } else {
            try {
                for (RazerBleAdapter adapter : adapterHashMap.values()) {
                    if (adapter.isConnected(ble_device.macAddress) || adapter.isConnecting(ble_device.macAddress)) {
                        adapter.closeConnections();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        }


        return false;
    }

    @Override
    public boolean writeRawData(ChromaDevice device, byte[] data) {

        BluetoothChromaDevice ble_device = (BluetoothChromaDevice) device;
        RazerBleAdapter adapter = getAdapterByDevice(ble_device);
        try {
            adapter.sendSchronizedCommandByAddress(ble_device.macAddress, data, 6000);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public RazerBleAdapter getAdapterByDevice(ChromaDevice device) {
        // The cast throws ClassCastException for a device that is not a BluetoothChromaDevice.
        return adapterHashMap.get(((BluetoothChromaDevice) device).macAddress);
    }

    @Override
    public boolean sendStaticEffect(ChromaDevice device, Effect effect) {
        if(effect!=null){
            executor.execute(()->{
                BluetoothChromaDevice ble_device = (BluetoothChromaDevice) device;
                // The effect bytes are built on the worker thread, so a failure here surfaces as
                // an uncaught exception in the task rather than in the caller.
                byte[] bytes = ChromaFirmwareEffectFactory.createBluetoothFirmwareEffectData(effect);
                RazerBleAdapter adapter = getAdapterByDevice(device);
                try {
                    adapter.sendSchronizedCommandByAddress(ble_device.macAddress, bytes, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        return true;
    }

    @Override
    public boolean sendBrightness(final ChromaDevice device, final int brightness, final int zone) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BluetoothChromaDevice ble_device = (BluetoothChromaDevice) device;
                byte[] bytes = ChromaFirmwareEffectFactory.createBleSetBrightness(1, brightness, 0);
                RazerBleAdapter adapter = getAdapterByDevice(device);
                try {
                    ByteArrayhelper.toString(bytes);
                    adapter.sendSchronizedCommandByAddress(ble_device.macAddress, bytes, 0);
                    putToDB(device, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return true;
    }

    @Override
    public int getCurrentBrightness(ChromaDevice device) {
        // Reads the cached value for zone 0 rather than asking the hardware.
        return device.zoneBrightness.get(0);
    }

    @Override
    public boolean isConnected(ChromaDevice device) {
        // With no adapter for the address, the device counts as neither connected nor connecting.
        RazerBleAdapter adapter = getAdapterByDevice(device);
        if (adapter == null) {
            return false;
        }
        return adapter.isConnected(((BluetoothChromaDevice) device).macAddress);
    }

    @Override
    public boolean isConnecting(ChromaDevice device) {
        RazerBleAdapter adapter = getAdapterByDevice(device);
        if (adapter == null) {
            return false;
        }
        return adapter.isConnecting(((BluetoothChromaDevice) device).macAddress);
    }

    /**
     * When the box is empty, the device's id is set to 100 before storing. Matching is by MAC,
     * ignoring case. An existing record is updated in place and keeps its id, so this path stores
     * at most one record per address. A device with an id but no record was removed (forgotten),
     * and is not stored again.
     */
    @Override
    public long putToDB(ChromaDevice device, boolean instant ) {
        BluetoothChromaDevice bluetoothDevice = (BluetoothChromaDevice) device;
        BluetoothChromaDevice ble_localDevieOld = bluetoothChromaDeviceBox.query().equal(BluetoothChromaDevice_.macAddress, bluetoothDevice.macAddress, QueryBuilder.StringOrder.CASE_INSENSITIVE).build().findFirst();
        if (ble_localDevieOld == null && device.id != 0) {
            return device.id;
        }
        if (bluetoothChromaDeviceBox.isEmpty()) {
            device.id = 100;
        }
        long ID = 0;
        // Example: a stored record with id 100 and an upper-case MAC, and a device passed with the
        // lower-case MAC and id 0. The stored record is updated from the device and 100 is
        // returned; the passed device's id stays 0.
        if (ble_localDevieOld != null) {
            ID = ble_localDevieOld.id;
            ble_localDevieOld.updateFrom(bluetoothDevice);

            bluetoothChromaDeviceBox.put(ble_localDevieOld);
        } else {
            ID = bluetoothChromaDeviceBox.put(bluetoothDevice);
        }
        return ID;
    }

    @Override
    public boolean removeFromDb(ChromaDevice device) {
        try {
            bluetoothChromaDeviceBox.remove(device.id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String macAddress = ((BluetoothChromaDevice) device).macAddress;
            BluetoothChromaDevice bleDeviceFind = bluetoothChromaDeviceBox.query().
                    equal(BluetoothChromaDevice_.macAddress,
                            macAddress, QueryBuilder.StringOrder.CASE_INSENSITIVE)
                    .build().findFirst();
            if (bleDeviceFind != null) {
                bluetoothChromaDeviceBox.remove(bleDeviceFind);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The first stored device with this product id, or null.
     */
    @Override
    public ChromaDevice getByProductId(int productId) {
        return bluetoothChromaDeviceBox.query().equal(BluetoothChromaDevice_.productId, productId).build().findFirst();
    }

    @Override
    public boolean offEffect(ChromaDevice chromaDevice) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BluetoothChromaDevice ble_device = (BluetoothChromaDevice) chromaDevice;
                // Builds and sends two packets, with first arguments 1 and 2, 200 ms apart on the
                // worker thread. Only when both succeed is chromaOn set to false and the record
                // saved; an exception or interrupt skips both steps.
                RazerBleAdapter adapter = getAdapterByDevice(chromaDevice);
                byte[] bytes = ChromaFirmwareEffectFactory.createBleSetEffectOff(1, 10);
                try {
                    ByteArrayhelper.toString(bytes);
                    adapter.sendSchronizedCommandByAddress(ble_device.macAddress, bytes, 0);
                    Thread.sleep(200);
                    bytes = ChromaFirmwareEffectFactory.createBleSetEffectOff(2, 10);
                    ByteArrayhelper.toString(bytes);
                    adapter.sendSchronizedCommandByAddress(ble_device.macAddress, bytes, 0);
                    ble_device.chromaOn = false;
                    putToDB(ble_device, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return true;
    }

    // Looks up the saved device for the GATT address and upcasts it to its supported device class
    public BluetoothChromaDevice translateBluetoothDevice(BluetoothGatt gatt) {
        // Returns null when the box is empty or the GATT has no device.
        if(!bluetoothChromaDeviceBox.isEmpty() && gatt!=null && gatt.getDevice()!=null){
            BluetoothChromaDevice bindDevice = bluetoothChromaDeviceBox.query().equal(BluetoothChromaDevice_.macAddress, gatt.getDevice().getAddress(), QueryBuilder.StringOrder.CASE_INSENSITIVE).build().findFirst();
            for (BluetoothChromaDevice device : C.supportedBluetoothDevice) {
                try {
                    // If no stored record matches the address, bindDevice is null and this line
                    // throws on each pass; the exception is caught and logged, and the method
                    // returns null.
                    if (bindDevice.productId == device.productId) {
                        // An editionId of -1 in the supported list matches any edition. Otherwise
                        // the editions must be equal, and the first matching entry wins.
                        if (device.editionId == -1 || device.editionId == bindDevice.editionId) {
                            BluetoothChromaDevice clone = (BluetoothChromaDevice) device.createInstance().cloneAndUpcast(bindDevice);
                            System.out.println("");
                            return clone;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bindDevice;
        }

        return null;
    }

    @Override
    public void onConnected(BluetoothGatt gatt) {
        BluetoothChromaDevice device = translateBluetoothDevice(gatt);
    }

    /**
     * Unlike the other notify methods, this calls listeners directly on the thread that raised the
     * event instead of posting to the UI thread.
     */
    void sendDisconnectToAllListeners(ChromaDevice device) {
        for (IListener listener : new ArrayList<>(listeners)) {
            if (listener != null) {
                listener.onChromaDisconnected(device);
            }
        }
    }

    void sendDeviceTakenOverToAllListeners(ChromaDevice device) {

        for (IListener listener : new ArrayList<>(listeners)) {
            if (listener != null) {
                // Each posted lambda captures its own listener, so the copy taken above decides
                // which listeners receive the event.
                uiHandler.post(() -> listener.onDeviceTakeOver(device));
            }
        }
    }

    void sendDeviceBrightnessChange(ChromaDevice device, int brightness, int zone) {
        for (IListener listener : new ArrayList<>(listeners)) {
            if (listener != null) {
                uiHandler.post(() -> listener.onDeviceBrightnessChange(device, brightness, zone));
            }
        }
    }

    void sendDeviceOnChromaOff(ChromaDevice device, boolean on) {
        for (IListener listener : new ArrayList<>(listeners)) {
            if (listener != null) {
                uiHandler.post(() -> listener.onDeviceChromaOFFOn(device, on));
            }
        }
    }

    void sendDeviceEffectChangeFromHardware(ChromaDevice device) {
        for (IListener listener : new ArrayList<>(listeners)) {
            if (listener != null) {
                uiHandler.post(() -> listener.onDeviceEffectChange(device));
            }
        }
    }


    @Override
    public void onDisconnected(BluetoothGatt gatt) {
        // Addresses with no stored record give null, and no listener is told.
        BluetoothChromaDevice device = translateBluetoothDevice(gatt);
        if(device==null){
            return;
        }

        sendDisconnectToAllListeners(device);
        // In this class getOtherPair returns null, so for a paired device listeners receive a
        // second disconnect call with null.
        if (device.isPair) {
            sendDisconnectToAllListeners(getOtherPair(device));
        }
    }

    @Override
    public void onCharacteristicNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        System.out.println("");
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, byte[] value) {

    }

    @Override
    public void onServicesDiscovered() {

    }

    @Override
    public void onException(Exception e) {

    }

    @Override
    public void onMtuChange(BluetoothGatt gatt, int mut) {

    }

    @Override
    public void onLogs(String log, final boolean testLog) {

    }

    @Override
    public Effect getCurrentEffect(ChromaDevice device) {
        return  null;
    }

    @Override
    public ChromaDevice getOtherPair(ChromaDevice device) {
        return null;
    }

    @Override
    public boolean sendStaticEffectWithoutFilter(BluetoothChromaDevice device, Effect effectStatic) {
        return false;
    }

    @Override
    public boolean sendChromaFrame(ChromaDevice device, int[][] colours, int zone) {
        return false;
    }

    @Override
    public boolean onLED(ChromaDevice device) {
        return false;
    }

    @Override
    public boolean sendClearFrame(ChromaDevice device) {
        return false;
    }

    @Override
    public boolean toggleOnOff(boolean on) {
        return false;
    }

    public boolean takeOver(BluetoothChromaDevice bluetoothdevice) {
        // Up to three attempts. The first attempt that does not throw ends the loop, whatever the
        // response, and an attempt that throws waits 500 ms before retrying; an interrupt during
        // that wait stops retrying.
        boolean success = false;

        for (int i = 0; i < 3; i++) {
            try {
                RazerBleAdapter adapter = getAdapterByDevice(bluetoothdevice);
                byte[][] takeOver = ChromaProtocolHelper.createSetBleActiveConnection8Bytes();

                byte[] response = adapter.sendChunkedData(bluetoothdevice.macAddress,takeOver,false, 3,1800,3);
                // Success needs at least 8 bytes with byte 7 equal to 2. For example, an 8-byte
                // reply ending in 2 gives true and isControlledBySynapse false, while a 5-byte
                // reply gives false and isControlledBySynapse true.
                success = response.length>7?response[7]==2:false;
                bluetoothdevice.isControlledBySynapse = !success;
                // The record is saved after each attempt that gets a reply; if all three attempts
                // throw, nothing is saved and false is returned.
                putToDB(bluetoothdevice, false);
                break;
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                    Thread.sleep(500);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    break;
                }
            }
        }
        return success;
    }
}
