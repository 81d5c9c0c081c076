/*
 * Drives one Bluetooth LE lighting device per MAC address through a cached RazerBleAdapter.
 * connect builds or reuses that adapter and may bond and open an HID link first. It then retries
 * the GATT connection and reads the firmware version, control state, on/off state, per-zone
 * brightness and per-zone effects into the device object, saving each with putToDB. Write commands
 * (static effect, brightness, on/off) are queued on executor and return true at once, while read
 * methods block on sendAndWaitFor2ndNotification. Notifications on extraConnectionNotificaiton
 * update the device from changes made on the hardware side and release the latch that ledCount
 * waits on.
 */
package com.daltanor.chromaconfigurator.adapters.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothHidDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.util.SparseIntArray;

import com.daltanor.chromaconfigurator.model.ChromaDevice;
import com.daltanor.chromaconfigurator.model.ChromaFirmwareEffectFactory;
import com.daltanor.chromaconfigurator.model.ChromaFirmwareEffectFactoryProtocol3;
import com.daltanor.chromaconfigurator.model.ChromaProtocolHelper;
import com.daltanor.chromaconfigurator.model.RazerDeviceManager;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice;
import com.daltanor.chromaconfigurator.model.effects.Breathing;
import com.daltanor.chromaconfigurator.model.effects.Effect;
import com.daltanor.chromaconfigurator.model.effects.EffectFactory;
import com.daltanor.chromaconfigurator.model.effects.Spectrum;
import com.daltanor.chromaconfigurator.model.effects.Starlight;
import com.daltanor.chromaconfigurator.model.effects.Wave;
import com.daltanor.commonbluetooth.base.ble.ByteArrayhelper;
import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter;
import com.daltanor.commonbluetooth.base.ble.RazerBleConfig;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Adds connection setup, control takeover and release, zone-aware effect and brightness commands,
 * and parsing of effect packets on top of the V1 Bluetooth adapter. Zones are addressed by the IDs
 * 0, 26, 27 and 28, which map to indices 0 to 3 of zoneBrightness and zones.
 */
public class RazerGlitterAdapter extends RazerBluetoothV1Adapter {

    long connecitonId=0;
    /**
     * Set by ledCount the first time the init response reports status 2. After that, later
     * ledCount calls wait for the LED count without checking the init response again.
     */
    boolean hasSet = false;
    /**
     * Written by the profile ServiceListener callback and read by connect on another thread, hence
     * volatile; cleared when the profile service disconnects.
     */
    volatile BluetoothProfile hidProxy;

    public RazerGlitterAdapter(Context context) {
        super(context);
    }

    /**
     * UUID of the additional notify characteristic registered in connect. onCharacteristicNotify
     * handles only notifications arriving on this characteristic.
     */
    public static final UUID extraConnectionNotificaiton = UUID.fromString("52401526-F97C-7F90-0E7F-6C6F4E36DB1C");
    /**
     * Synchronized so that two connect calls cannot interleave the bonding, connect retries and
     * initial reads for a device. Returns the connected flag taken right after the retries, while
     * connection_state is set from a fresh check at the end: 1 if connected, -1 if not. It stays 0
     * if an exception escapes first.
     */
    @Override
    synchronized public boolean connect(ChromaDevice device) {
        Log.e("glitter","connect called:"+connecitonId);
        boolean connected = false;
        BluetoothChromaDevice glitter = (BluetoothChromaDevice)device;
        // 0 marks "connecting" until the final isConnected check at the end of the method
        // overwrites it.
        device.connection_state = 0;

        RazerBleAdapter currentAdapter=null;
        // One adapter per MAC address is created and cached in adapterHashMap, so later lookups
        // through getAdapterByDevice return the same instance. The config registers the extra
        // notify characteristic alongside the device's own read, write and notify UUIDs.
        if(adapterHashMap.containsKey(glitter.macAddress)==false){
            Set<Pair<UUID, UUID>> extraNotifs = new HashSet<>();
            extraNotifs.add(new Pair<>(UUID.fromString("52401523-F97C-7F90-0E7F-6C6F4E36DB1C"),extraConnectionNotificaiton));
            RazerBleConfig config = new RazerBleConfig.Builder().setRetries(1).setExtraNotifCharacteristics(extraNotifs).setReadUUid(UUID.fromString(glitter.readUuid)).setNotifyUUid(UUID.fromString(glitter.notifyUuid)).setWriteUUid(UUID.fromString(glitter.writeUuid)).setServiceUUID(UUID.fromString(glitter.serviceUUID)).build();
            currentAdapter = new RazerBleAdapter(mContext,config,true);
            adapterHashMap.put(glitter.macAddress,currentAdapter);
        }else{
            currentAdapter = getAdapterByDevice(device);
        }
        // Already connected through the cached adapter, so bonding, connecting and the initial
        // state reads are all skipped.
        if(currentAdapter.isConnected(glitter.macAddress)){
            device.connection_state = 1;
            return true;
        }

        // A one-element array lets the anonymous listener store the proxy into a variable captured
        // from this method.
        BluetoothProfile[] profiles = new BluetoothProfile[1];
        BluetoothAdapter adapterBT = BluetoothAdapter.getDefaultAdapter();
        adapterBT.getRemoteDevice(((BluetoothChromaDevice)device).macAddress);
        profiles[0] = hidProxy;
        // getProfileProxy delivers the HID_DEVICE proxy asynchronously to onServiceConnected,
        // which fills both hidProxy and profiles[0]. It is requested only when no proxy has been
        // cached yet.
        if(hidProxy == null) adapterBT.getProfileProxy(mContext, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                hidProxy = proxy;
                profiles[0] = proxy;
            }

            @Override
            public void onServiceDisconnected(int profile) {
                hidProxy = null;
            }
        }, BluetoothProfile.HID_DEVICE);


        final BluetoothDevice deviceBTsppDevice2 = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(glitter.macAddress);

        // Runs only for a device that is not bonded yet. It creates a bond, waits 1 s, and calls
        // removeBond twice through reflection. It then bonds again, waits 2 s, and posts an HID
        // connect to the main thread.
        if(!BluetoothAdapter.getDefaultAdapter().getBondedDevices().contains(deviceBTsppDevice2)){
            deviceBTsppDevice2.createBond();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            for(int z=0 ;z< 2;z++){
                try {
                    Method m2 = deviceBTsppDevice2.getClass().getMethod("removeBond", (Class[]) null);
                    m2.invoke(deviceBTsppDevice2, (Object[]) null);
                    System.out.println();
                } catch (Exception e) {
                    Log.e("removebond", String.valueOf(e.getMessage()));
                }
            }


            try {
                BluetoothProfile proxy = profiles[0];
                deviceBTsppDevice2.createBond();
                // BluetoothHidDevice.connect is looked up and made accessible by reflection. It is
                // invoked on the main looper with the proxy held in profiles[0] at the moment the
                // Runnable runs.
                Method m = BluetoothHidDevice.class.getDeclaredMethod("connect",BluetoothDevice.class);
                final  Method finalM = m;
                finalM.setAccessible(true); // Make the method callable
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            finalM.invoke(profiles[0], deviceBTsppDevice2);
                            System.out.println();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }



        }


        try {
            // Registers this adapter for connection and data callbacks before connecting, so that
            // notifications such as those handled in onCharacteristicNotify are routed here.
            currentAdapter.addRazerConnectionListener(this);
            currentAdapter.addRazerDataListener(this);

            try {
                // Up to three connection attempts are made. The second and third run only if the
                // device is still not connected, each after a 4 s pause, and the third passes
                // false as the last argument. Exceptions from each attempt are only printed, so
                // the next check still runs.
                currentAdapter.connectToDevice(deviceBTsppDevice2, 6000, 1, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                boolean isConnected = currentAdapter.isConnected(glitter.macAddress);
                if (!isConnected){
                    Thread.sleep(4000);
                    currentAdapter.connectToDevice(deviceBTsppDevice2, 6000, 1, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                boolean isConnected = currentAdapter.isConnected(glitter.macAddress);
                if(!isConnected){
                    Thread.sleep(4000);
                    currentAdapter.connectToDevice(deviceBTsppDevice2, 6000, 1, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            System.out.println();

            connected = currentAdapter.isConnected(glitter.macAddress);
            if(connected){

                Thread.sleep(4000);
                try {
                    byte[] currentFirmwareVersion = ChromaProtocolHelper.createGetFirmwareVersion();
                    byte[] firmwareVersionResponse = currentAdapter.sendAndWaitFor2ndNotification(glitter.macAddress, currentFirmwareVersion, false,2000);

                    device.version = firmwareVersionResponse[0]+"."+firmwareVersionResponse[1]+"."+firmwareVersionResponse[2]+"."+firmwareVersionResponse[3];

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // At most two takeover attempts (i = 1, 2). An exception sleeps i*100 ms, so 100
                // ms and then 200 ms, while a false result goes straight to the next attempt. The
                // device is saved inside the loop only on success.
                for (int i=1; i<3;i++) {
                    try{

                        boolean success = updateSynapseConnectionState(glitter);
                        if(success){
                            putToDB(device, false);
                            System.out.println();
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Thread.sleep(i*100);
                    }
                }
                // Set and saved whether or not the takeover above succeeded.
                glitter.glitterBeenConnectedTo = true;
                putToDB(glitter, false);

                // State reads run in this order with 100 ms gaps: on/off, all zone brightnesses,
                // then all zone effects. Each one writes the device and saves it.
                Thread.sleep(100);
                updateDeviceOFFOnState(device);
                Thread.sleep(100);
                getCurrentBrightness(device);
                Thread.sleep(100);
                try{
                    getCurrentEffect(device);
                }catch (Exception ee){
                    ee.printStackTrace();
                }

            }
            device.connection_state = currentAdapter.isConnected(glitter.macAddress) ? 1 : -1;

            RazerDeviceManager.getInstance().updateListWithDevice((BluetoothChromaDevice) device);
            Log.e("glitter","success connection");
            return connected;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Sends the multi-packet DFU command. It returns true whenever sendChunkedData does not throw;
     * the response is only formatted, and its status is not checked.
     */
    public boolean switchToDFUMode(ChromaDevice device) {
        try {
            BluetoothChromaDevice bluetoothdevice = (BluetoothChromaDevice) device;
            RazerBleAdapter adapter = getAdapterByDevice(device);
            byte[][] takeOver = ChromaProtocolHelper.switchToDfuMode();

            byte[] response = adapter.sendChunkedData(bluetoothdevice.macAddress,takeOver,false, 5,2000,1);

            ByteArrayhelper.toString(response);
            System.out.println();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns true if the factory-reset command is sent and a response arrives without an
     * exception; the response content is not inspected.
     */
    public boolean factoryReset(ChromaDevice device) {
        BluetoothChromaDevice bluetoothdevice = (BluetoothChromaDevice) device;

        RazerBleAdapter adapter = getAdapterByDevice(device);
        try {

            byte[] command = ChromaProtocolHelper.createFactoryReset();
            adapter.sendAndWaitFor2ndNotification(bluetoothdevice.macAddress,command,false,1800);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isConnected(ChromaDevice device) {
        return super.isConnected(device);
    }

    @Override
    public boolean disconnect(ChromaDevice chromaDevice) {
        BluetoothChromaDevice glitterDevice = (BluetoothChromaDevice) chromaDevice;

        releaseConnection(glitterDevice);

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        boolean disconnect =  super.disconnect(chromaDevice);
        return disconnect;
    }

    /**
     * Reads the on/off state: a first response byte greater than zero marks the device on, and
     * zero marks it off. The result is saved; an exception leaves chromaOn unchanged.
     */
    public void updateDeviceOFFOnState(ChromaDevice device) {
        try {
            BluetoothChromaDevice bluetoothdevice = (BluetoothChromaDevice) device;
            RazerBleAdapter adapter = getAdapterByDevice(device);
            byte[] getCurrentOnOFF = ChromaProtocolHelper.createGetChromaOnOFF();
            byte[] getCurrentOnOFFresponse = adapter.sendAndWaitFor2ndNotification(bluetoothdevice.macAddress, getCurrentOnOFF, false,1800);

            boolean isOn = getCurrentOnOFFresponse[0] > 0;
            bluetoothdevice.chromaOn = isOn;

            putToDB(bluetoothdevice, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Created by ledCount just before it waits, and counted down by onCharacteristicNotify when a
     * notification of type 0x32 arrives.
     */
    CountDownLatch ledCountLatch;
    /**
     * Returns three 16-bit counts, or null. It sends the init command; if byte 7 of the response
     * is 2, or hasSet is already true, it waits up to 5 s for the 0x32 notification. The result of
     * await is not checked, so a timeout also proceeds. After a further 300 ms it queries the
     * count. A response with bytes 2..7 = 00 14 00 08 00 00 yields {20, 8, 0}.
     */
    public int[] ledCount(ChromaDevice device) {
        try {


            BluetoothChromaDevice bluetoothdevice = (BluetoothChromaDevice) device;
            RazerBleAdapter adapter = getAdapterByDevice(device);
            byte[][] initNotification = ChromaProtocolHelper.initiateLedCount(true);

            byte[] response =    adapter.sendChunkedData(bluetoothdevice.macAddress, initNotification, false, 5, 2000,1);

            ByteArrayhelper.toString(response);


            if (hasSet || (response[7] == 2)) {
                hasSet = true;
                ledCountLatch = new CountDownLatch(1);
                ledCountLatch.await(5000, TimeUnit.MILLISECONDS);

                Thread.sleep(300);
                byte[] bytes = ChromaProtocolHelper.createGetLEDCount();
                byte[] ledcount = adapter.sendAndWaitFor2ndNotification(bluetoothdevice.macAddress, bytes, false, 1800);


                ByteArrayhelper.toString(ledcount);
                try {
                    // Each pair of bytes is read as a signed big-endian short, so bytes 2..3, 4..5
                    // and 6..7 give the three entries in order. A response shorter than 8 bytes
                    // throws, is caught, and the method returns null.
                    return new int[]{
                            ByteBuffer.wrap(new byte[]{ledcount[2], ledcount[3]}).order(ByteOrder.BIG_ENDIAN).getShort(),
                            ByteBuffer.wrap(new byte[]{ledcount[4], ledcount[5]}).order(ByteOrder.BIG_ENDIAN).getShort(),
                            ByteBuffer.wrap(new byte[]{ledcount[6], ledcount[7]}).order(ByteOrder.BIG_ENDIAN).getShort()};

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            System.out.println();
            System.out.println();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Queries which connection controls the device and takes control when needed. Returns true
     * when control is already held or takeOver succeeds. An invalid reply (null, fewer than 8
     * bytes, or byte 7 not 2) sleeps 1 s and returns false, which lets the loop in connect retry.
     */
    public boolean updateSynapseConnectionState(ChromaDevice device) {
        BluetoothChromaDevice bluetoothdevice = (BluetoothChromaDevice) device;
        RazerBleAdapter adapter = getAdapterByDevice(device);

        try {
            byte[] response = null;
            byte[] createGetActiveConnection = ChromaProtocolHelper.createGetActiveConnection();
            response = adapter.sendAndWaitFor2ndNotification(bluetoothdevice.macAddress, createGetActiveConnection, false,1800);

            if(response == null || response.length<8 || response[7]!=2){
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
            boolean controlledBySynapaseCOnnectionState = false;
            ByteArrayhelper.toStringFlat(response);

            // Bytes 0 and 1 equal to 3 and 1 mean this connection is the active one, so
            // isControlledBySynapse becomes false. For example, {3,1,…,2} saves and returns true
            // without takeOver, while {0,…,2} goes on to takeOver.
            controlledBySynapaseCOnnectionState = response[0] == 3 && response[1] == 1;
            bluetoothdevice.isControlledBySynapse = !controlledBySynapaseCOnnectionState;
            if(!(response[0]==0) && controlledBySynapaseCOnnectionState){
                putToDB(bluetoothdevice, false);
                return true;
            }else{
                // takeOver is inherited. Only a successful takeover flips isControlledBySynapse to
                // false and saves; otherwise the method falls through and returns false.
                boolean success = takeOver(bluetoothdevice);
                if(success){
                    bluetoothdevice.isControlledBySynapse = false;
                    putToDB(bluetoothdevice, false);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }



    /**
     * Sends the raw bytes synchronously to the device's MAC address, passing 6000 to the adapter.
     * It returns false only when the send throws.
     */
    @Override
    public boolean writeRawData(ChromaDevice device, byte[] rawData) {
        boolean success = false;
        BluetoothChromaDevice highResChromaDevice = (BluetoothChromaDevice) device;
        RazerBleAdapter adapter = getAdapterByDevice(highResChromaDevice);
        try {
            adapter.sendSchronizedCommandByAddress(highResChromaDevice.macAddress, rawData, 6000);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }


    /**
     * The loop body runs once. Success means byte 7 of the chunked response is 2, and
     * isControlledBySynapse is set to the opposite of that. On an exception it sleeps 500 ms and
     * returns false without saving the device.
     */
    public boolean releaseConnection(BluetoothChromaDevice bluetoothdevice) {
        boolean success = false;

        for (int i = 0; i < 1; i++) {
            try {
                RazerBleAdapter adapter = getAdapterByDevice(bluetoothdevice);
                byte[][] takeOver = ChromaProtocolHelper.createReleaseConnection();

                byte[] response = adapter.sendChunkedData(bluetoothdevice.macAddress,takeOver,false, 3,1500,3);
                success = response[7]==2;
                bluetoothdevice.isControlledBySynapse = !success;
                putToDB(bluetoothdevice, false);
                return success;
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                    Thread.sleep(500);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return success;
    }


    /**
     * Time of the last accepted static effect, in milliseconds since the epoch. sendBrightness
     * reads it from the executor thread, hence volatile.
     */
    volatile long sendLastStaticEffec=0;
    /**
     * Always returns true, even for a null effect, which is ignored. The real work runs on
     * executor: if the device is marked off it is first switched on and saved. The effect is then
     * built for store 1 and for the zone ID that zoneIdResource maps to effect.profileTarget.
     */
    @Override
    public boolean sendStaticEffect(ChromaDevice device, Effect effect) {

        if(effect!=null){
            sendLastStaticEffec=System.currentTimeMillis();
            executor.execute(() -> {
                BluetoothChromaDevice highResChromaDevice = (BluetoothChromaDevice) device;
                if(!highResChromaDevice.chromaOn){
                    try{
                        RazerBleAdapter adapter = getAdapterByDevice(highResChromaDevice);
                        byte[][] setLightOn = ChromaProtocolHelper.createSetChromaOFFOn(true);
                        adapter.sendChunkedData(highResChromaDevice.macAddress, setLightOn,false,3,3000,3);

                        highResChromaDevice.chromaOn = true;
                        putToDB(highResChromaDevice, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                int storeIndex = 1;

                RazerBleAdapter currentAdapter = getAdapterByDevice(device);
                byte[][] dataToSend = ChromaFirmwareEffectFactoryProtocol3.createBluetoothFirmwareEffectDataProtocol3(effect, storeIndex,device.zoneIdResource.get(effect.profileTarget));
                try {

                    // Build.MANUFACTURER is compared against three casings of one manufacturer
                    // name. That case passes 6 and 2000 to sendChunkedData instead of 4 and 1700;
                    // other arguments are the same.
                    if("Huawei".contentEquals(Build.MANUFACTURER) || "huawei".contentEquals(Build.MANUFACTURER) || "HUAWEI".contentEquals(Build.MANUFACTURER)  ){
                        currentAdapter.sendChunkedData(highResChromaDevice.macAddress, dataToSend, false, 6, 2000,2);
                    }else{
                        currentAdapter.sendChunkedData(highResChromaDevice.macAddress, dataToSend, false, 4, 1700,2);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            });

        }

        return true;
    }

    /**
     * Always returns true; the command runs later on executor. If a static effect was queued less
     * than 1000 ms earlier, it first waits 500 ms so the two commands are spaced on the link.
     */
    @Override
    public boolean sendBrightness(ChromaDevice device, int brightness, int zone) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if(System.currentTimeMillis()-sendLastStaticEffec<1000){
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                BluetoothChromaDevice highResChromaDevice = (BluetoothChromaDevice) device;
                RazerBleAdapter adapter = getAdapterByDevice(device);

                try {
                    int store =1;
                    int flag=2;
                    int zoneId = zone;
                    byte[][] dataToSend = ChromaFirmwareEffectFactoryProtocol3.createBleSetBrightness(store,brightness, zoneId);
                    byte[] response   =    adapter.sendChunkedData(highResChromaDevice.macAddress,dataToSend,false, flag,2000,1);
                    // Zone 0 sets all four entries. Zones 26, 27 and 28 replace only index 1, 2 or
                    // 3, e.g. zone 27 at 128 turns [a,b,c,d] into [a,b,128,d]. Any other zone
                    // leaves the list unchanged, though the command has already been sent. The
                    // partial cases need zoneBrightness to hold four entries.
                    if(zone==0){
                        device.zoneBrightness = Arrays.asList(brightness,brightness,brightness,brightness);
                    }else if(zone ==26){
                        device.zoneBrightness = Arrays.asList(device.zoneBrightness.get(0),brightness,device.zoneBrightness.get(2),device.zoneBrightness.get(3));
                    }else if(zone ==27){
                        device.zoneBrightness = Arrays.asList(device.zoneBrightness.get(0),device.zoneBrightness.get(1),brightness,device.zoneBrightness.get(3));
                    }else if(zone ==28){
                        device.zoneBrightness = Arrays.asList(device.zoneBrightness.get(0),device.zoneBrightness.get(1),device.zoneBrightness.get(2),brightness);
                    }
                    RazerDeviceManager.getInstance().updateListWithDevice((BluetoothChromaDevice)device);
                    putToDB(device, false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return true;
    }

    /**
     * Reads consecutive RGB triplets from data starting at index from and turns each into an
     * opaque ARGB int; bytes are masked to 0..255. For example, data[4..6] = FF 00 80 at from 4
     * gives argb(255,255,0,128). It stops after count colors or at the end of data, and unfilled
     * slots stay 0. A count of 0 returns an empty array.
     */
    public int[] extractColors(byte[] data, int from, int count){

        List<Byte> buffer = new ArrayList<Byte>();
        int[] colors = new int[count];
        if(count == 0){
            return colors;
        }
        int currentColor = 0;
        int alpha = 255;
        int currentElement = from;
        while(currentElement < data.length){
            buffer.add(data[currentElement]);
            if(buffer.size() == 3){
                colors[currentColor] = Color.argb(alpha, 0xff & (int)(buffer.get(0).byteValue()), 0xff & (int)(buffer.get(1).byteValue()), 0xff & (int)(buffer.get(2).byteValue()));
                currentColor++;
                buffer = new ArrayList<Byte>();
                if(currentColor == count){
                    break;
                }
            }
            currentElement++;
        }
        return colors;
    }

    /**
     * Byte 0 selects the effect type: 0 gives static red, 1 static, 2 breathing, 3 spectrum, 4
     * wave, 7 starlight, and any other value gives null. Byte 2 is a speed code; for types 2, 3
     * and 7 code 1 maps to rate 255, code 3 to rate 0, and anything else to 127. Colors start at
     * byte 4.
     */
    public Effect extractEffectFromBytearray(byte[] effectPackageResponse){

        Effect currentEffect=null;
        switch(effectPackageResponse[0]){
            case 0:{
                currentEffect = EffectFactory.createStaticEffect(Color.RED);
                break;
            }
            case 1:{
                int[] colors = extractColors(effectPackageResponse, 4, 1);
                currentEffect = EffectFactory.createStaticEffect(colors[0]);
                break;
            }
            case 2:{//breathing
                // For breathing, byte 3 is the color count. Each color takes three bytes from
                // index 4 onward.
                int[] colors = extractColors(effectPackageResponse, 4, effectPackageResponse[3]);
                currentEffect = EffectFactory.createBreathing(colors);
                int rate = 127;
                if(effectPackageResponse[2]==1){
                    rate=255;
                }else if(effectPackageResponse[2]==3) {
                    rate=0;
                }
                // The cast is guarded, so if the factory returns a different effect type the rate
                // is left at its default.
                try{
                    ((Breathing)currentEffect).rate = rate;
                }catch (Exception e){
                }

                break;
            }
            case 3:{//spectrum
                currentEffect = EffectFactory.createSpectrum(new int[]{});
                int rate = 127;
                if(effectPackageResponse[2]==1){
                    rate=255;
                }else if(effectPackageResponse[2]==3) {
                    rate=0;
                }
                try{
                    ((Spectrum)currentEffect).rate = rate;
                }catch (Exception e){
                }

                break;
            }
            case 4:{
                SparseIntArray colors= new SparseIntArray();
                // For wave, byte 2 is read unsigned and mapped to the third argument of
                // createWaveStatic in bands: up to 15 gives 255, up to 25 gives 191, up to 40
                // keeps 127, and up to 55 gives 63. Anything above clamps to 0, so 30 gives 127
                // and 60 gives 0.
                int speed = effectPackageResponse[2] & 0xFF;
                int direction = 0;
                try{
                    direction =  effectPackageResponse[3]& 0xFF;
                }catch (Exception e){e.printStackTrace();}
                // Values 3 and 4 of byte 3 are swapped before being passed as the last argument to
                // createWaveStatic. Byte 1 equal to 1 selects LeftToRight; any other value selects
                // RightToLeft.
                if(direction == 3){
                    direction = 4;
                }else if(direction ==4){
                    direction = 3;
                }
                int brightness =127;
                if(speed<=15){
                    brightness =255;
                }else if(speed<=25){
                    brightness = 191;
                }else if(speed<=40){

                }else if(speed<=55){
                    brightness = 63;
                }else{
                    brightness = -1;
                }

                brightness = brightness<0?0:brightness;
                currentEffect = EffectFactory.createWaveStatic(new int[]{},effectPackageResponse[1]==1? Wave.Direction.LeftToRight :Wave.Direction.RightToLeft,brightness ,direction);

                break;
            }
            case 7:{
                Starlight starLight;
                // For starlight, byte 3 selects how many colors follow: 0 means none, 1 means one,
                // and 2 or any other value reads two colors from byte 4.
                switch(effectPackageResponse[3]){
                    case 0:{
                        starLight = EffectFactory.createStartLight(new int[]{});
                        break;
                    }
                    case 1:{
                        int[] colors = extractColors(effectPackageResponse, 4, 1);
                        starLight = EffectFactory.createStartLight(colors);
                        break;
                    }
                    case 2:
                    default:{
                        int[] colors = extractColors(effectPackageResponse, 4, 2);
                        starLight = EffectFactory.createStartLight(colors);
                        break;
                    }
                }

                int rate = 127;
                if(effectPackageResponse[2]==1){
                    rate=255;
                }else if(effectPackageResponse[2]==3) {
                    rate=0;
                }
                starLight.rate = rate;
                currentEffect = starLight;
                break;
            }
            default:{

            }
        }
        return currentEffect;
    }

    /**
     * Returns one entry per zone that answered, in zone order, with store index 1. A zone whose
     * request or parse throws is skipped, so the list can be shorter than zones, while an unknown
     * type adds null and still counts. Pauses between zones grow as 50, 100, 150 ms, and there is
     * none after the last zone.
     */
    public List<Effect> queryAllEffects(ChromaDevice device, byte[] zones){

        BluetoothChromaDevice bluetoothdevice = (BluetoothChromaDevice) device;
        RazerBleAdapter currentAdapter = getAdapterByDevice(device);
        ArrayList<Effect> currentEffects = new ArrayList<>();
        int currentZone = 0;
        while (currentZone < zones.length) {



            try {
                int storeIndex = 1;
                byte[] dataToSend = ChromaFirmwareEffectFactory.createBleGetChromaEffect(storeIndex, zones[currentZone]);
                byte[] effectPackageResponse = currentAdapter.sendAndWaitFor2ndNotification(bluetoothdevice.macAddress, dataToSend, false, 2300);
                Effect currentEffect = extractEffectFromBytearray(effectPackageResponse);
                currentEffects.add(currentEffect);
                Log.e("effect", "effectResponse" + ByteArrayhelper.toString(effectPackageResponse));
            } catch (Exception e) {
                e.printStackTrace();
            }

            currentZone++;
            if (currentZone < zones.length) {

                try {
                    int sleepMil = 50 + ((currentZone - 1) * 50);
                    Thread.sleep(sleepMil);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

        return currentEffects;
    }

    /**
     * Queries the four zones 0, 26, 27 and 28 up to three times, with a 2 s pause before the third
     * try, until four results come back. The last result is stored in device.zones even if short.
     * Returns the zone 0 entry; an empty list makes get(0) throw.
     */
    @Override
    public Effect getCurrentEffect(ChromaDevice device) {

        byte[] zones = {0, 26, 27, 28};
        List<Effect> zoneEffects = queryAllEffects(device,zones);
        if(zoneEffects==null || zoneEffects.size()<4){
            zoneEffects = queryAllEffects(device,zones);
        }
        if(zoneEffects==null || zoneEffects.size()<4){
            try{
                Thread.sleep(2000);
            }catch (Exception e){
                e.printStackTrace();
            }
            zoneEffects = queryAllEffects(device,zones);
        }
        device.zones = zoneEffects;
        putToDB(device, false);
        return device.zones.get(0);

    }

    /**
     * Reads brightness for zones 0, 26, 27 and 28 into indices 0 to 3, matching the index mapping
     * in sendBrightness. Each value is the first response byte read as unsigned, so 0xC0 gives
     * 192. A zone whose request fails keeps its default of 255. It sleeps 300 ms after each of the
     * first three successful reads, then saves and returns the zone 0 value.
     */
    @Override
    public int getCurrentBrightness(ChromaDevice device) {
        Log.e("glitter","get brightness called");
        BluetoothChromaDevice bluetoothdevice = (BluetoothChromaDevice) device;
        byte[] zones = {0, 26, 27, 28};

        int kbBrightness=255;
        int sideLeftBrightness=255;
        int sideRightBrightness=255;
        int logoBrightness=255;
        int zoneBrightness[] = {kbBrightness,sideLeftBrightness,sideRightBrightness,logoBrightness};

        for(int i=0; i<zones.length;i++){

            byte[] brightness = ChromaFirmwareEffectFactory.createBleGetBrightness(1, zones[i]);
            RazerBleAdapter adapter =getAdapterByDevice(device);
                try {
                    byte[] getResponse =    adapter.sendAndWaitFor2ndNotification(bluetoothdevice.macAddress,brightness,false,1600);

                    zoneBrightness[i] = 0xFF&getResponse[0];
                    ByteArrayhelper.toString(getResponse);
                    if(i<3){
                        Thread.sleep(300);
                    }
                    System.out.println();

                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        device.zoneBrightness = Arrays.asList(zoneBrightness[0], zoneBrightness[1], zoneBrightness[2], zoneBrightness[3]);
        putToDB(device, false);

        return device.zoneBrightness.get(0);
    }

    /**
     * Always returns true; the on command runs on executor. chromaOn is set true and saved after
     * the send returns. If the send throws, chromaOn keeps its previous value.
     */
    @Override
    public boolean onLED(ChromaDevice chromaDevice) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    BluetoothChromaDevice bluetoothdevice = (BluetoothChromaDevice) chromaDevice;
                    RazerBleAdapter adapter = getAdapterByDevice(bluetoothdevice);
                    byte[][] setLightOn = ChromaProtocolHelper.createSetChromaOFFOn(true);

                    byte[] response = adapter.sendChunkedData(bluetoothdevice.macAddress, setLightOn,false,3,1800,3);
                    boolean succes = response.length>=8?response[7]==2:false;


                    bluetoothdevice.chromaOn = true;
                    putToDB(bluetoothdevice, false);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return true;
    }

    /**
     * Same flow as onLED with the off command. It marks the device off, saves it, and also
     * refreshes it in RazerDeviceManager's list.
     */
    @Override
    public boolean offEffect(ChromaDevice chromaDevice) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    BluetoothChromaDevice bluetoothdevice = (BluetoothChromaDevice) chromaDevice;
                    RazerBleAdapter adapter = getAdapterByDevice(bluetoothdevice);
                    byte[][] setLightOn = ChromaProtocolHelper.createSetChromaOFFOn(false);

                    byte[] response = adapter.sendChunkedData(bluetoothdevice.macAddress, setLightOn,false,3,1800,3);
                    boolean succes = response.length>=8?response[7]==2:false;


                    bluetoothdevice.chromaOn = false;
                    putToDB(bluetoothdevice, false);


                    RazerDeviceManager.getInstance().updateListWithDevice((BluetoothChromaDevice) chromaDevice);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return true;
    }

    /**
     * Lets the parent handle the notification first. Only notifications on
     * extraConnectionNotificaiton for a known device are handled here, and byte 1 gives the
     * notification type. A response too short for the bytes a type reads throws an exception,
     * which the outer catch prints.
     */
    @Override
    public void onCharacteristicNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] response) {
        super.onCharacteristicNotify(gatt, characteristic, response);

        if (characteristic.getUuid().equals(extraConnectionNotificaiton)) {
            BluetoothChromaDevice bluetoothdevice = translateBluetoothDevice(gatt);
            if (bluetoothdevice == null) {
                return;
            }
            if (bluetoothdevice != null) {
                try {
                    // Type 0x35 marks the device as controlled by another connection, unless bytes
                    // 2 and 3 are 3 and 1. It saves the device, refreshes the list and tells the
                    // listeners. If bytes 2 and 3 are missing, the inner catch lets the marking
                    // proceed.
                    if (response[1] == 0x35) {
                        try {
                            if (response[2] == 3 && response[3] == 1) {
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        bluetoothdevice.isControlledBySynapse = true;
                        bluetoothdevice.connection_state = 1;
                        putToDB(bluetoothdevice, false);
                        RazerDeviceManager.getInstance().updateListWithDevice(bluetoothdevice);
                        sendDeviceTakenOverToAllListeners(bluetoothdevice);
                    }
                    // Type 0x08 carries a single unsigned brightness in byte 2. It is applied to
                    // all four zones, and each zone index 0 to 3 is reported to the listeners.
                    if (response[1] == 0x08) {
                        int brightnessValue = 0xFF & response[2];

                        bluetoothdevice.zoneBrightness = Arrays.asList(brightnessValue, brightnessValue, brightnessValue, brightnessValue);
                        putToDB(bluetoothdevice, false);
                        RazerDeviceManager.getInstance().updateListWithDevice(bluetoothdevice);
                        sendDeviceBrightnessChange(bluetoothdevice, 0, brightnessValue);
                        sendDeviceBrightnessChange(bluetoothdevice, 1, brightnessValue);
                        sendDeviceBrightnessChange(bluetoothdevice, 2, brightnessValue);
                        sendDeviceBrightnessChange(bluetoothdevice, 3, brightnessValue);
                    }
                    // Type 0x0C sets chromaOn from byte 2 being greater than zero and saves it.
                    // The listener callback is posted on uiHandler with a 1000 ms delay.
                    if (response[1] == 0x0C) {
                        boolean on_off = response[2] > 0;
                        if (!on_off) {
                            bluetoothdevice.chromaOn = false;
                        } else {
                            bluetoothdevice.chromaOn = true;
                        }
                        putToDB(bluetoothdevice, false);
                        RazerDeviceManager.getInstance().updateListWithDevice(bluetoothdevice);

                        Log.e("uix","chroma onoff:"+on_off);
                        uiHandler.postDelayed(() -> sendDeviceOnChromaOff(bluetoothdevice, on_off),1000);
                    }

                    // Type 0x32 releases the latch that ledCount is waiting on, if one has been
                    // created.
                    if (response[1] == 0x32) {
                        try {
                            if (ledCountLatch != null) {
                                ledCountLatch.countDown();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // Type 0x3A carries an effect packet starting at byte 3. The 13 bytes copied
                    // need a response of at least 16 bytes; they are parsed with
                    // extractEffectFromBytearray and the result is applied to all four zones. This
                    // path refreshes the list and notifies listeners but does not save the device
                    // with putToDB.
                    if (response[1] == 0x3A) {//dynamic effect
                        System.out.println();

                        byte[] effectBytes = new byte[13];
                        System.arraycopy(response, 3, effectBytes, 0, effectBytes.length);

                        Effect currentEffect = extractEffectFromBytearray(effectBytes);
                        bluetoothdevice.zones = Arrays.asList(currentEffect,currentEffect,currentEffect,currentEffect);
                        RazerDeviceManager.getInstance().updateListWithDevice(bluetoothdevice);
                        sendDeviceEffectChangeFromHardware(bluetoothdevice);
                        System.out.println();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
