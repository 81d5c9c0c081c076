/*
 * Talks to Razer Chroma peripherals over USB for the adapter interface the rest of the app uses. A
 * broadcast receiver handles attach, detach and permission results. Attach and a granted
 * permission run findUsbDevicesAndConnect, which opens a connection and claims an interface for
 * each supported Razer device; detach closes and forgets them. Every command goes through sendData
 * or getData, which find the open connection by the device's product id and issue a USB control
 * transfer with parameters taken from the device model. Effect and brightness writes are queued on
 * one worker thread, while reads and frames run on the caller's thread; known devices are stored
 * in an ObjectBox box, and a listener hears of attached and removed devices.
 */
package com.daltanor.chromaconfigurator.adapters.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.daltanor.chromaconfigurator.adapters.IDeviceAdapter;
import com.daltanor.chromaconfigurator.adapters.IListener;
import com.daltanor.chromaconfigurator.constants.C;
import com.daltanor.chromaconfigurator.model.ChromaDevice;
import com.daltanor.chromaconfigurator.model.ChromaFirmwareEffectFactory;
import com.daltanor.chromaconfigurator.model.ChromaProtocolHelper;
import com.daltanor.chromaconfigurator.model.ObjectBox;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice;
import com.daltanor.chromaconfigurator.model.devices.usb.RequireUsbPermissionException;
import com.daltanor.chromaconfigurator.model.devices.usb.UsbChromaDevice;
import com.daltanor.chromaconfigurator.model.devices.usb.UsbChromaDevice_;
import com.daltanor.chromaconfigurator.model.effects.Effect;
import com.daltanor.chromaconfigurator.model.effects.EffectFactory;
import com.daltanor.commonbluetooth.base.ble.ByteArrayhelper;

import io.objectbox.Box;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RazerUsbAdapter implements IDeviceAdapter {

    public static final int INTERFACE_INDEX_KEYBOARD = 2;
    public static final int INTERFACE_INDEX_MOUSE = 3;

    public Context mContext;
    private boolean mCheckPermission;
    private Handler uiHandler;
    //key is USBDevice.toString()
    private volatile HashMap<String, UsbDeviceConnection> connectionHashMap;
    /**
     * Claimed interface per device, under the same toString key as connectionHashMap; an entry
     * exists only when claimInterface succeeded.
     */
    private volatile HashMap<String, UsbInterface> interfaceHashMap;
    /**
     * The same connections keyed by product id as a decimal string, which is how sendData and
     * getData find them; every access locks on the map itself. Two attached devices with one
     * product id share a key, so the later put replaces the earlier entry.
     */
    private volatile HashMap<String, UsbDeviceConnection> usbConnectionByUsbKey;
    private volatile HashMap<String, String> usbSerialByInterface;
    private volatile HashMap<Integer, ChromaDevice> hashMap;
    private UsbManager usbManager;
    /**
     * Synchronized list of devices; detach removes from it and each scan that finds Razer devices
     * clears it.
     */
    private final List<UsbDevice> usbDevice;
    private final PendingIntent permissionIntent;
    /**
     * Held weakly and read on whatever thread fires the event, hence volatile.
     */
    volatile WeakReference<IListener> mlistener;
    /**
     * Single worker for effect and brightness writes, so queued writes run in the order they were
     * submitted.
     */
    private final ThreadPoolExecutor executor;

    static final String RAZER_USB_PERMISSION = "com.daltanor.chroma.USB_PERMISSION";

    /**
     * The box field is already set from ObjectBox.get() before this body runs, and usbState is
     * registered here, so attach, detach and permission events reach this instance from
     * construction on.
     */
    public RazerUsbAdapter(Context context, boolean checkPermission) {
        mContext = context.getApplicationContext();

        mCheckPermission = checkPermission;
        uiHandler = new Handler(Looper.getMainLooper());
        connectionHashMap = new HashMap<>();
        interfaceHashMap = new HashMap<>();
        usbConnectionByUsbKey = new HashMap<>();
        usbSerialByInterface = new HashMap<>();
        hashMap = new HashMap<>();
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        usbDevice = Collections.synchronizedList(new ArrayList<UsbDevice>());
        permissionIntent = createPermissionIntent(mContext);
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(RAZER_USB_PERMISSION);
        // Not exported; the permission PendingIntent targets this package, so its broadcast still
        // arrives.
        mContext.registerReceiver(usbState, filter, Context.RECEIVER_NOT_EXPORTED);
        // With one task running and three waiting, DiscardPolicy drops any further
        // sendStaticEffect or sendBrightness work without error, although the caller was already
        // given true.
        LinkedBlockingQueue<Runnable> linkedBlockingQueue =new LinkedBlockingQueue<>(3);
        executor = new ThreadPoolExecutor(1,1,400,TimeUnit.MILLISECONDS,linkedBlockingQueue);
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
    }

    /**
     * Registered without a handler, so it runs on the main thread and the USB reads done by the
     * scan and by translateToUsbChromaDevice block it for at least 10 ms each.
     */
    BroadcastReceiver usbState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // A permission result counts only when EXTRA_PERMISSION_GRANTED is true; a denial
            // matches neither branch and is ignored.
            if(UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action) ||
                    (RAZER_USB_PERMISSION.equalsIgnoreCase(action)
                            && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)))
            {
                try {
                    // Rescans every attached device, not only this one; a missing permission on
                    // any of them throws, which skips the database update below and is only
                    // printed.
                    findUsbDevicesAndConnect(mCheckPermission);
                    UsbChromaDevice usbChromaDevice = translateToUsbChromaDevice(device);
                    if(usbChromaDevice != null)
                    {
                        // Passing isConnected true makes putToDB call the listener's
                        // onChromaDeviceAttached.
                        putToDB(usbChromaDevice,true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            else if(UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action))
            {
                usbDevice.remove(device);
                // Both toString-keyed entries and the product-id entry are dropped before the
                // interface is released and the connection closed, so later sends for this product
                // id find no connection.
                UsbDeviceConnection detachedConnection = connectionHashMap.remove(device.toString());
                String key = createKeyFromUsbDeviceOrChromaDevice(device);
                try {
                    synchronized (usbConnectionByUsbKey) {
                        usbConnectionByUsbKey.remove(key);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                UsbInterface detachedInterface = interfaceHashMap.remove(device.toString());
                if(detachedConnection != null)
                {
                    if(detachedInterface != null)
                        detachedConnection.releaseInterface(detachedInterface);
                    detachedConnection.close();
                }
                // The connection is gone by now, so the serial read inside
                // translateToUsbChromaDevice fails and is swallowed; the listener receives the
                // stored record or a fresh model.
                usbRecentlyDettached(device);

            }
        }
    };

    /**
     * Request code 0 with a fixed action, so every permission request shares this one
     * PendingIntent. It is mutable so the system can add the device and the grant to it.
     */
    public static PendingIntent createPermissionIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0,
                new Intent(RAZER_USB_PERMISSION).setPackage(context.getPackageName()),
                PendingIntent.FLAG_MUTABLE);
    }

    private BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                findUsbDevicesAndConnect(true);
            } catch (RequireUsbPermissionException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Both sides reduce to the product id as a decimal string, so a UsbDevice and its ChromaDevice
     * meet on one key; for example product id 0x0203 gives "515". Any other type falls through to
     * one constant key shared by all of them.
     */
    private String createKeyFromUsbDeviceOrChromaDevice(Object device)
    {
        if(device instanceof UsbDevice) {
            return "" + ((UsbDevice) device).getProductId();
        }
        if(device instanceof  ChromaDevice)
        {
            return "" + ((ChromaDevice) device).productId;
        }
        return "";
    }

    /**
     * Every database method in this class reads or writes this one box.
     */
    private Box<UsbChromaDevice> boxForUsbChroma = ObjectBox.get().boxFor(UsbChromaDevice.class);

    @Override
    public ChromaDevice getByProductId(int productId) {
        return boxForUsbChroma.query().equal(UsbChromaDevice_.productId,productId).build().
                findFirst();
    }

    /**
     * Same query as getByProductId, typed as UsbChromaDevice.
     */
    public UsbChromaDevice getFromDBByProductId(int productid)
    {
        return boxForUsbChroma.query().equal(UsbChromaDevice_.productId,productid).build().
                findFirst();
    }

    @Override
    public long putToDB(ChromaDevice device,boolean isConnected) {
        long id = boxForUsbChroma.put((UsbChromaDevice)device);
        if(isConnected && mlistener != null && mlistener.get() != null)
        {
            mlistener.get().onChromaDeviceAttached((UsbChromaDevice)device);
        }
        return id;
    }

    /**
     * Asynchronous: the answer comes later as a RAZER_USB_PERMISSION broadcast handled by
     * usbState, so true only means the request was made.
     */
    public boolean requestPermission(UsbDevice device) {
        usbManager.requestPermission(device,permissionIntent);
        return true;
    }

    @Override
    public boolean removeFromDb(ChromaDevice device) {
        // Removes by the record's id, not by product id.
        return boxForUsbChroma.remove(device.id);
    }


    @Override
    public boolean sendStaticEffect(ChromaDevice chromaDevice, Effect effect) {

        // Returns true at once from the caller's thread, so true says nothing about delivery. The
        // zones list is replaced only when the transfer moved the whole buffer.
        executor.execute(()->
        {
            byte[] data = ChromaFirmwareEffectFactory.createFirmwareEffectData(effect);
            log("send static effect" + effect.toString());
            if(sendData((UsbChromaDevice) chromaDevice,data))
            {
                chromaDevice.zones = Arrays.asList(effect);
            }
        });
        return true;

    }

    @Override
    public boolean offEffect(ChromaDevice device) {
        // The result of sendClearFrame is ignored; this always reports true.
        sendClearFrame(device);
        return true;
    }

    @Override
    public boolean sendClearFrame(ChromaDevice device) {
        // Runs synchronously on the caller's thread, unlike static effects.
        byte[] data = ChromaFirmwareEffectFactory.offLights();
        log("send clear frame");
        return sendData((UsbChromaDevice)device,data);
    }

    @Override
    public boolean sendChromaFrame(ChromaDevice device,int[][] data,int version) {

        boolean success = true;
        // One transfer per row: row i is sent with row index i and columns 0 to its last index.
        // For a 6x22 grid that is six calls, each createChromaFrame(i, 0, 21, row). A failed row
        // does not stop later rows; the result is true only if all succeeded, and an empty grid
        // gives true with no transfer.
        for(int i = 0; i < data.length; i++)
        {
            int[] rows = data[i];
            byte[] colorData = ChromaProtocolHelper.createChromaFrame(i,0,rows.length - 1,rows);
            log("send chroma frame");
            success &= sendData((UsbChromaDevice)device,colorData);
        }


        return success;
    }

    @Override
    public boolean sendBrightness(ChromaDevice device, int brightness, int zone) {

        // Queued like static effects; zoneBrightness is set before the transfer and stays set even
        // if the transfer fails.
        executor.execute(()->
        {
            byte[] data = ChromaFirmwareEffectFactory.createBrightnessComand(brightness,true);
            device.zoneBrightness = Arrays.asList(brightness);
            log("send brightness");
            sendData((UsbChromaDevice)device,data);
        });
        return true;
    }

    private void log(String msg)
    {
        Log.i("razerusb",msg);
    }

    @Override
    public boolean isConnected(ChromaDevice device) {
        // Checks every attached USB device, not only those with an open connection, and matches on
        // product id alone.
        if(usbManager.getDeviceList().isEmpty())
            return false;
        HashMap<String, UsbDevice> list = usbManager.getDeviceList();
        for(String key : list.keySet())
        {
            UsbDevice usbDevice = list.get(key);
            if(usbDevice.getProductId() == device.productId)
                return true;
        }
        return false;
    }

    public boolean hasPermission(int productid)
    {
        // Reports the permission of the first attached device with this product id; false when
        // none matches.
        for(String key : usbManager.getDeviceList().keySet())
        {
            UsbDevice device = usbManager.getDeviceList().get(key);
            if(device.getProductId() == productid)
                return usbManager.hasPermission(device);
        }
        return false;
    }

    public boolean somethingConnected()
    {
        Log.e("usbDevices","somethingconnected:" + usbManager.getDeviceList());
        Log.e("usbDevices",String.format("somethingconnectedSize:%d",usbManager.getDeviceList().size()));
        // Counts any attached USB device, Razer or not.
        return usbManager.getDeviceList().size() > 0;
    }

    /**
     * Lists only devices that have an open connection under their product-id key. Each is
     * translated, which talks to the device, then saved with isConnected false so no listener
     * callback fires; an exception skips that device.
     */
    public List<UsbChromaDevice> getConnectedChromaDevices()
    {
        List<UsbChromaDevice> list = new ArrayList<>();

        for(String key : usbManager.getDeviceList().keySet())
        {
            UsbDevice d = usbManager.getDeviceList().get(key);
            String _key = createKeyFromUsbDeviceOrChromaDevice(d);
            try {
                boolean hasConnection;
                synchronized (usbConnectionByUsbKey) {
                    hasConnection = usbConnectionByUsbKey.containsKey(_key);
                }
                if(hasConnection)
                {
                    UsbChromaDevice device = translateToUsbChromaDevice(d);
                    if(device != null)
                    {
                        putToDB(device,false);
                        list.add(device);
                    }

                }
            } catch (Exception e) {
            }
        }


        return list;
    }

    private UsbChromaDevice translateToUsbChromaDevice(UsbDevice d)
    {
        // Matches on product id only, so the first stored record with that id is the one reused.
        UsbChromaDevice existinUsbDevice = boxForUsbChroma.query()
                .equal(UsbChromaDevice_.productId, d.getProductId()).build()
                .findFirst();
        // An existing record is reused and only its serial is refreshed. A new record gets
        // version, serial and MID; a failed read leaves those fields unset. A product id that is
        // not a USB model gives null.
        ChromaDevice model = C.createInstanceByUsbProductId(d.getProductId());
        if(!(model instanceof UsbChromaDevice))
            return null;
        if (existinUsbDevice == null) {
            UsbChromaDevice device = (UsbChromaDevice) model;
            device.version = d.getVersion();
            try {
                // Both reads need a connection registered under this product id, which
                // findUsbDevicesAndConnect sets up beforehand.
                device.serial = getSerial(device);
                device.midCode = getMid(device);
            } catch (Exception e) {
            }

            return device;
        }
        else {
            // The stored record is copied into the model class, which holds what is not stored.
            existinUsbDevice = (UsbChromaDevice) model.cloneAndUpcast(existinUsbDevice);
            try {
                existinUsbDevice.serial = getSerial(existinUsbDevice);
            } catch (Exception e) {
            }

            return existinUsbDevice;
        }
    }

    @Override
    public Effect getCurrentEffect(ChromaDevice device)
    {
        byte[]data = ChromaProtocolHelper.createGetCurrentEffectData();
        log("get current effect");
        UsbChromaDevice usbChromaDevice = (UsbChromaDevice)device;
        // The write result is not checked; after a 10 ms pause a fresh request buffer is sent as
        // the read and overwritten in place by the response.
        sendData(usbChromaDevice,data);
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        data = ChromaProtocolHelper.createGetCurrentEffectData();
        // getData throws RuntimeException when no connection exists; a failed read is not checked,
        // so the buffer may still hold the request bytes when parsed.
        getData(usbChromaDevice,data);
        log("reponseData:" + ByteArrayhelper.toString(data));
        return EffectFactory.createEffectFromData(data);
    }

    public byte[] getMid(ChromaDevice device)
    {
        byte[] data = ChromaProtocolHelper.createGetMIDData();
        log("get MID");
        UsbChromaDevice usbChromaDevice = (UsbChromaDevice)device;
        sendData(usbChromaDevice,data);
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        byte[] bytes = ChromaProtocolHelper.createGetMIDData();
        getData(usbChromaDevice,bytes);
        log("reponseData:" + ByteArrayhelper.toString(bytes));
        // The MID is the six response bytes at offsets 8 to 13, so the response buffer must be at
        // least 14 bytes long.
        byte[] mid = {bytes[8],bytes[9],bytes[10],bytes[11],bytes[12],bytes[13]};
        log("mid:" + ByteArrayhelper.toString(mid));
        return mid;
    }

    public String getSerial(ChromaDevice device)
    {
        byte[] data = ChromaProtocolHelper.createGeSerialData();
        log("get MID");
        UsbChromaDevice usbChromaDevice = (UsbChromaDevice)device;
        sendData(usbChromaDevice,data);
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        byte[] bytes = ChromaProtocolHelper.createGeSerialData();
        getData(usbChromaDevice,bytes);
        log("reponseData:" + ByteArrayhelper.toString(bytes));
        // Takes the 16 response bytes at offsets 8..23 and decodes them with the platform default
        // charset.
        byte[] serial = new byte[16];
        System.arraycopy(bytes,8,serial,0,serial.length);
        log("mid:" + ByteArrayhelper.toString(serial));
        return new String(serial);
    }

    @Override
    public int getCurrentBrightness(ChromaDevice device) {
        byte[]data = ChromaProtocolHelper.createGetCurrentBrightnessData();
        log("get current brightness");
        UsbChromaDevice usbChromaDevice = (UsbChromaDevice)device;
        sendData(usbChromaDevice,data);
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        data = ChromaProtocolHelper.createGetCurrentBrightnessData();
        getData(usbChromaDevice,data);
        log("reponseData:" + ByteArrayhelper.toString(data));
        // Brightness is the unsigned byte at offset 10, giving 0 to 255; a stored byte of -1 reads
        // as 255.
        return data[10] & 0xff;
    }

    public void setListener(IListener usbConnectionListener)
    {
        // Only a weak reference is kept, so the caller must hold the listener strongly; once it is
        // collected, attach and remove callbacks stop without error.
        mlistener = new WeakReference<IListener>(usbConnectionListener);
    }

    private void usbRecentlyDettached(UsbDevice device) {

       UsbChromaDevice usbChromaDevice = translateToUsbChromaDevice(device);
       // Product ids without a USB model give null and no callback.
       if(usbChromaDevice == null)
           return;
        if (mlistener != null && mlistener.get() != null) {
            mlistener.get().onChromaDeviceRemoved(usbChromaDevice);
        }
    }

    /**
     * Synchronized on the adapter, so the receiver and other callers never scan at the same time
     * and the maps are not changed mid-scan.
     */
    public synchronized void findUsbDevicesAndConnect(boolean hasPermission) throws RequireUsbPermissionException {

        log("serviceConnect");

        // With no USB devices at all the two toString-keyed maps are emptied and the scan ends.
        if(usbManager.getDeviceList().size() == 0)
        {
            interfaceHashMap.clear();
            connectionHashMap.clear();
            return;
        }

        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        ArrayList<UsbDevice> razerDevices = new ArrayList<>();
        for (String deviceName : deviceList.keySet()) {
            UsbDevice device = deviceList.get(deviceName);
            // Only devices whose manufacturer string contains "razer" in any case are considered;
            // a null manufacturer excludes the device.
            if (device.getManufacturerName() != null && device.getManufacturerName().toLowerCase().contains("razer")) {
                razerDevices.add(device);
            }
        }

        if (razerDevices.isEmpty()) {
            log("serviceConnect: no connected razer device");
            connectionHashMap.clear();
            interfaceHashMap.clear();
            return;
        }
        usbDevice.clear();
        for (UsbDevice device : razerDevices)
        {
            String key = device.toString();
            // Devices that already have a connection are skipped, including ones whose interface
            // claim failed earlier, so that claim is not retried until the device detaches and the
            // entry is removed.
            if(connectionHashMap.containsKey(key))
            {
                continue;
            }
            try {
                // A Razer device with no USB model is logged and skipped without opening it.
                if (!(C.createInstanceByUsbProductId(device.getProductId()) instanceof UsbChromaDevice)) {
                    Log.e("chroma", "not supported device" + device.toString());
                    continue;
                }
                UsbDeviceConnection connection = null;
                try {
                    // A missing permission is asked for. It and a failed openDevice both end up as a
                    // null connection and are reported as RequireUsbPermissionException.
                    if (!usbManager.hasPermission(device)) {
                        requestPermission(device);
                        throw new RequireUsbPermissionException(device);
                    }

                    connection = usbManager.openDevice(device);
                }
                catch (Exception e)
                {
                    // connection stays null and is reported as missing permission below
                }
                if (connection == null) {
                    throw new RequireUsbPermissionException(device);
                }
                // The connection is registered under both keys: product id for sendData and
                // getData, toString for the detach handler and the skip check above.
                String __key = createKeyFromUsbDeviceOrChromaDevice(device);

                synchronized (usbConnectionByUsbKey) {
                    usbConnectionByUsbKey.put(__key,connection);
                }
                connectionHashMap.put(device.toString(), connection);
            } catch (Exception e) {
                e.printStackTrace();
                // A permission failure ends the whole scan and propagates to the caller, leaving
                // later devices unopened; any other failure skips only this device.
                if(e instanceof RequireUsbPermissionException)
                    throw e;
                continue;
            }

            if(!connectionHashMap.containsKey(key) || interfaceHashMap.containsKey(device.toString()))
            {
                continue;
            }
            // A fresh model instance supplies the interface index and force flag; with force true,
            // claimInterface first detaches any kernel driver bound to that interface.
            UsbChromaDevice usbChromaDevice = (UsbChromaDevice) C.createInstanceByUsbProductId(device.getProductId());

            boolean force = usbChromaDevice.isUsbChromaInterfaceForceClaim();
            UsbInterface usbInterface = device.getInterface(usbChromaDevice.getUsbChromaInterfaceToClaim());
            // A missing interface or a refused claim leaves the connection open and registered by
            // product id, so transfers can still be attempted.
            if(usbInterface != null && connectionHashMap.get(device.toString())
                    .claimInterface(usbInterface,force))
            {
                    interfaceHashMap.put(device.toString(), usbInterface);
            }
            else
            {
                System.out.println("");
                log("nothing to claim. didnt match criteria");
            }
        }

    }

    /**
     * Host-to-device control transfer using the model's request type, request, value and index;
     * timeout 0 waits with no limit. True only when the whole buffer was transferred, so a
     * negative error code or a short transfer gives false, and a missing connection gives false
     * without touching the device.
     */
    private boolean sendData(UsbChromaDevice chromaDevice, byte[] data)
    {
        UsbDeviceConnection connection = getUsbConnectionByChromaDevice(chromaDevice);
        if(connection == null)
        {
            Log.e("connection" , "no usb connection ");
            return false;
        }
        log("device:" + chromaDevice.getName());
        log("requestType:set");
        log("controlTransferType:" +  chromaDevice.getUsbChromaControlTransferRequestType());
        log("controlTransferRequest:" +chromaDevice.getUsbChromaControlTransferRequest());
        log("controlTransferValue:" + chromaDevice.getUsbChromaControlTransferValue());
        log("controlTransferIndex:" + chromaDevice.getUsbChromaControlTransferIndex());
        log("requestData:" + ByteArrayhelper.toString(data));

        int result = connection.controlTransfer(
                chromaDevice.getUsbChromaControlTransferRequestType(),
                chromaDevice.getUsbChromaControlTransferRequest(),
                chromaDevice.getUsbChromaControlTransferValue(),
                chromaDevice.getUsbChromaControlTransferIndex(),
                data,
                data.length,
                0);
        return result == data.length;
    }

    /**
     * Reads into data in place, overwriting the request bytes, using the model's get request type
     * and request but the same value and index as writes. Unlike sendData it throws when no
     * connection exists, so callers wrapped in try blocks see that as a failed read.
     */
    private boolean getData(UsbChromaDevice chromaDevice, byte[] data)
    {
        UsbDeviceConnection connection = getUsbConnectionByChromaDevice(chromaDevice);
        if(connection == null)
        {
            throw new RuntimeException("connection not set");
        }
        log("device:" + chromaDevice.getName());
        log("requestType:get");
        log("GetcontrolTransferType:" +  chromaDevice.getUsbChromaGetControlTransferRequestType());
        log("GetcontrolTransferRequest:" +chromaDevice.getUsbChromaGetControlTransferRequest());
        log("controlTransferValue:" + chromaDevice.getUsbChromaControlTransferValue());
        log("controlTransferIndex:" + chromaDevice.getUsbChromaControlTransferIndex());
        log("requestData:" + ByteArrayhelper.toString(data));

        int result = connection.controlTransfer(
                chromaDevice.getUsbChromaGetControlTransferRequestType(),
                chromaDevice.getUsbChromaGetControlTransferRequest(),
                chromaDevice.getUsbChromaControlTransferValue(),
                chromaDevice.getUsbChromaControlTransferIndex(),
                data,
                data.length,
                0);
        return result == data.length;
    }

    /**
     * Product-id lookup under the map's lock; null when the device was never opened or has since
     * detached.
     */
    private UsbDeviceConnection getUsbConnectionByChromaDevice(ChromaDevice device)
    {
       synchronized (usbConnectionByUsbKey) {
           return usbConnectionByUsbKey.get(createKeyFromUsbDeviceOrChromaDevice(device));
       }
    }

    /**
     * The operations from here on are not carried out over USB: each returns false, except
     * getOtherPair, which returns null.
     */
    @Override
    public boolean toggleOnOff(boolean onOff)
    {
        return false;
    }

    @Override
    public boolean onLED(ChromaDevice chromaDevice) {
        return false;
    }

    @Override
    public boolean sendStaticEffectWithoutFilter(BluetoothChromaDevice chromaDevice, Effect effect) {
        return false;
    }


    @Override
    public ChromaDevice getOtherPair(ChromaDevice device) {
        return null;
    }

    @Override
    public boolean isConnecting(ChromaDevice chromaDevice) {
        return false;
    }

    @Override
    public boolean connect(ChromaDevice chromaDevice) {
        return false;
    }

    @Override
    public boolean disconnect(ChromaDevice chromaDevice) {
        return false;
    }

    @Override
    public boolean writeRawData(ChromaDevice chromaDevice, byte[] request) {
        return false;
    }
}
