/*
 * Drives a Bluetooth LE lighting device. It connects to the device, bonding it and opening an HID
 * link first when it is not yet bonded. It reads the firmware version, brightness and current
 * effect, and sends effects, brightness, on/off, colour frames, reset and DFU-mode commands. Each
 * MAC address maps to one RazerBleAdapter kept in adapterHashMap, and every operation looks it up
 * again through getAdapterByDevice. Effect, brightness and on/off writes run on executor, return
 * true at once and later store the result with putToDB, while queries block the caller.
 * Notifications on an extra characteristic, subscribed at connect, keep brightness, on/off state,
 * effect and take-over status in step with changes made on the hardware.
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
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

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
import com.daltanor.chromaconfigurator.model.effects.Wheel;
import com.daltanor.commonbluetooth.base.ble.ByteArrayhelper;
import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter;
import com.daltanor.commonbluetooth.base.ble.RazerBleConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Adds device-specific behaviour on top of RazerBluetoothV1Adapter: connection retries and
 * bonding, effect and brightness encoding through the protocol-3 factory, and decoding of the
 * device's effect bytes back into Effect objects.
 */
public class RazerParisAdapter extends RazerBluetoothV1Adapter {


    /**
     * Characteristic subscribed as an extra notification source under the service UUID paired with
     * it in connect; onCharacteristicNotify reacts only to notifications from this characteristic.
     */
    public static final UUID extraConnectionNotificaiton = UUID.fromString("52401526-F97C-7F90-0E7F-6C6F4E36DB1C");

    public RazerParisAdapter(Context context) {
        super(context);
    }

    long connecitonId = 0;
    /**
     * Set at the start of connect and cleared when connect returns normally or its try block
     * catches an exception. While set, sendChromaFrame and sendClearFrame return false without
     * sending, and isConnected reports false. It is volatile because other threads read it while
     * connect blocks.
     */
    volatile boolean isConnecting = false;
    /**
     * HID profile proxy shared by all connects on this instance; the first one delivered is kept,
     * and any later, different proxy is closed in the listener.
     */
    private volatile BluetoothProfile hidProfileProxy;
    /**
     * Synchronized, so connects on one instance run one at a time. It blocks for many seconds: up
     * to three GATT attempts with 4 s pauses between them, then a 4 s wait before the queries.
     * connection_state is set to 0 first and, when the try block runs to the end, ends as 1 or -1.
     * Returns true only when the link was up after the attempts.
     */
    @Override
    public synchronized boolean connect(final ChromaDevice device) {
        isConnecting = true;
        Log.e("glitter", "connect called:" + connecitonId);
        BluetoothChromaDevice btdevice = (BluetoothChromaDevice) device;
        device.connection_state = 0;

        final RazerBleAdapter adapter;
        // One RazerBleAdapter per MAC address, built once with a single retry, the device's own
        // service, read, write and notify UUIDs, and the extra notification characteristic; later
        // connects reuse it.
        if (!adapterHashMap.containsKey(btdevice.macAddress)) {
            Set<Pair<UUID,UUID>> extraNotifChars = new HashSet<>();
            extraNotifChars.add(new Pair<UUID, UUID>(UUID.fromString("52401523-F97C-7F90-0E7F-6C6F4E36DB1C"), extraConnectionNotificaiton));

            RazerBleConfig razerBleConfig = new RazerBleConfig.Builder().setRetries(1).setExtraNotifCharacteristics(extraNotifChars).setReadUUid(UUID.fromString(btdevice.readUuid)).setNotifyUUid(UUID.fromString(btdevice.notifyUuid)).setWriteUUid(UUID.fromString(btdevice.writeUuid)).setServiceUUID(UUID.fromString(btdevice.serviceUUID)).build();
            adapter = new RazerBleAdapter(mContext, razerBleConfig, true);
            adapterHashMap.put(btdevice.macAddress, adapter);
        } else {
            adapter = getAdapterByDevice(device);
        }

        // Already linked: report connected without re-running bonding, the version query or the
        // state queries.
        if(adapter.isConnected(btdevice.macAddress)) {
            device.connection_state = 1;
            isConnecting =false;
            return true;
        }



        // The profile proxy first arrives through the listener callback and is then kept for later
        // connects, so a one-slot array carries it into the Runnable below. The Runnable reads the
        // slot only when it runs on the main thread.
        final BluetoothProfile[] profiles = new BluetoothProfile[]{hidProfileProxy};
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        final BluetoothDevice remoteDevice = btAdapter.getRemoteDevice(((BluetoothChromaDevice) device).macAddress);

        // Asks for the proxy only while none is cached; the listener fills profiles[0]
        // asynchronously.
        if (hidProfileProxy == null)
        btAdapter.getProfileProxy(mContext, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                if (hidProfileProxy == null) {
                    hidProfileProxy = proxy;
                } else if (hidProfileProxy != proxy) {
                    BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
                }
                profiles[0] = hidProfileProxy;
            }

            @Override
            public void onServiceDisconnected(int profile) {
            }
        }, 19);


        BluetoothDevice hidDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(btdevice.macAddress);


        // An unbonded device goes through a bond, unbond, rebond sequence before the GATT connect.
        // The steps are createBond, a 1 s pause, two reflective removeBond calls, createBond
        // again, and after a 2 s pause the reflectively looked-up connect(BluetoothDevice) invoked
        // on the proxy.
        if(!BluetoothAdapter.getDefaultAdapter().getBondedDevices().contains(hidDevice)) {

            hidDevice.createBond();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Each removeBond call goes through reflection, and a failure is only logged, so the
            // sequence always continues to the rebond.
            for(int i =0;i<2;i++)
            try {
                Method m = hidDevice.getClass().getMethod("removeBond", (Class[]) null);
                Object res = m.invoke(hidDevice, (Object[]) null);
                System.out.println("");
            } catch (Exception e) {
                Log.e("removebond", e.getMessage());
            }


            try {
                BluetoothProfile hidProfile = profiles[0];
                hidDevice.createBond();
                final Method connect = BluetoothHidDevice.class.getDeclaredMethod("connect", BluetoothDevice.class);
                connect.setAccessible(true);
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The connect call is posted to the main looper, so it runs after this method has
                // moved on; an exception there is only printed.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Object res = connect.invoke(profiles[0], remoteDevice);
                            System.out.println("");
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
            // Registers this object for connection events and data, which is how
            // onCharacteristicNotify receives the extra notifications.
            adapter.addRazerConnectionListener(this);
            adapter.addRazerDataListener(this);
            try {
                // First of up to three attempts, each with 6000 as timeout and 1 as retries. The
                // next two run only if the link is still down, each after a 4 s pause, and the
                // last passes false as its final flag instead of true.
                adapter.connectToDevice(remoteDevice, 6000, 1, true);
            }catch(Exception e){
                e.printStackTrace();
            }

            try {
                if (!adapter.isConnected(btdevice.macAddress)) {
                    Thread.sleep(4000);
                    adapter.connectToDevice(remoteDevice, 6000, 1, true);
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            try {
                if (!adapter.isConnected(btdevice.macAddress)) {
                    Thread.sleep(4000);
                    adapter.connectToDevice(remoteDevice, 6000, 1, false);
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            System.out.println();
            boolean connected = false;
            // Once linked, it waits 4 s, then reads the firmware version and stores the device. It
            // then reads brightness and the current effect, 100 ms apart. A failed version or
            // effect query is printed and does not stop the connect.
            if (adapter.isConnected(btdevice.macAddress)) {
                Thread.sleep(4000);
                try {
                    byte[] versionCommand = ChromaProtocolHelper.createGetFirmwareVersion();

                    byte[] response = adapter.sendAndWaitFor2ndNotification(btdevice.macAddress, versionCommand, false, 2000);
                    device.version = response[0] + "." + response[1] + "." + response[2] + "." + response[3];
                    device.paddedVersion = paddInt((short)response[0]) + "." + paddInt((short)response[1]) + "."+ paddInt((short)response[2]) + "." +paddInt((short) response[3]);
                    System.out.println("");
                }catch (Exception e){
                    e.printStackTrace();
                }
                device.glitterBeenConnectedTo = true;
                putToDB(device, false);
                Thread.sleep(100);
                    getCurrentBrightness(device);
                Thread.sleep(100);
                try {
                    getCurrentEffect(device);
                }catch(Exception e){
                    e.printStackTrace();
                }
                connected = true;
            }
            // Judged on the live link rather than on connected, so a link that drops during the
            // queries gives -1 while the method still returns true. isConnecting is cleared before
            // the list update, so anything reading isConnected afterwards is no longer held to
            // false by it.
            device.connection_state = adapter.isConnected(btdevice.macAddress) ? 1 : -1;
            isConnecting = false;
            RazerDeviceManager.getInstance().updateListWithDevice((BluetoothChromaDevice) device);

            Log.e("glitter", "success connection");
            return connected;
        } catch (Exception e){
            // An exception in the block, including an interrupted sleep, clears isConnecting and
            // yields false, leaving connection_state as last set.
            e.printStackTrace();
            isConnecting = false;
        }
        return false;
    }

    /**
     * Pads values below 10 with a leading zero, e.g. 7 gives "07" and 12 gives "12".
     */
    protected static String paddInt(short number){
        if(number < 10){
            return "0" + number;
        }
        else{
            return ""+ number;
        }
    }

    /**
     * Milliseconds at the end of each frame or clear frame whose send and pause did not throw.
     */
    long lastChromaFrameSent = 0;


    boolean hasSet =false;
    /**
     * Sends only the first three colours of ff[0], as one frame from
     * createBleChromaFrameColorParis with 3 tries, so ff[0] needs at least three entries. Returns
     * false only while connecting, and true even when the send throws. A 20 ms pause follows each
     * frame.
     */
    @Override
    public boolean sendChromaFrame(ChromaDevice device, int[][] ff, int zoneNeeded) {
        if(isConnecting){
            return false;
        }

        try {

            BluetoothChromaDevice btdevice = (BluetoothChromaDevice) device;
            RazerBleAdapter adapter = getAdapterByDevice(device);

            int[] tosend = new int[3];
            System.arraycopy(ff[0], 0, tosend, 0, 3);
            byte[][] frame = ChromaFirmwareEffectFactoryProtocol3.createBleChromaFrameColorParis(0b0, 0, 0, 2, tosend);
            adapter.sendChunkedData(btdevice.macAddress, frame, false, 3, 0, 1);

            System.out.println("");

            Log.e("ctr", "start0, end3 colors" + Arrays.toString(tosend));


            Thread.sleep(20);
            lastChromaFrameSent = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean sendClearFrame(ChromaDevice device) {
        if(isConnecting){
            return false;
        }

        // Three opaque black ARGB values; the send follows the same path as sendChromaFrame but
        // pauses 35 ms afterwards.
        int[] toClear = new int[]{0xff000000, 0xff000000, 0xff000000};

        try {

            BluetoothChromaDevice btdevice = (BluetoothChromaDevice) device;
            RazerBleAdapter adapter = getAdapterByDevice(device);

            int[] tosend = new int[3];
            System.arraycopy(toClear, 0, tosend, 0, 3);
            byte[][] frame = ChromaFirmwareEffectFactoryProtocol3.createBleChromaFrameColorParis(0b0, 0, 0, 2, tosend);
            adapter.sendChunkedData(btdevice.macAddress, frame, false, 3, 0, 1);

            System.out.println("");

            Log.e("ctr", "start0, end3 colors" + Arrays.toString(tosend));


            Thread.sleep(35);
            lastChromaFrameSent = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Sends the DFU-mode command chunks with 5 tries and 2000 as wait; returns true whenever no
     * exception is thrown, whatever the response holds.
     */
    public boolean switchToDFUMode(ChromaDevice device) {

        try {

            BluetoothChromaDevice btdevice = (BluetoothChromaDevice) device;
            RazerBleAdapter adapter =  getAdapterByDevice(device);


                byte[][] setDfuModeCommand = ChromaProtocolHelper.switchToDfuMode();

                byte[] response = adapter.sendChunkedData(btdevice.macAddress, setDfuModeCommand, false, 5, 2000, 1);
                ByteArrayhelper.toString(response);

                System.out.println("");

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Sends the reset command and waits up to 1800 for the second notification; returns true
     * unless that throws.
     */
    public boolean factoryReset(ChromaDevice device) {
        BluetoothChromaDevice btDevice = (BluetoothChromaDevice)device;
        RazerBleAdapter adapter=  getAdapterByDevice(device);

        try {
            byte[] resetCommand = ChromaProtocolHelper.createFactoryResetParis();
            adapter.sendAndWaitFor2ndNotification(btDevice.macAddress, resetCommand, false, 1800);
            return true;
        }catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * A device reads as disconnected for the whole of a connect, even once its GATT link is up.
     */
    @Override
    public boolean isConnected(ChromaDevice device) {
        return super.isConnected(device) && !isConnecting;

    }

    /**
     * Waits 100 ms before delegating; an interrupt is printed, and the disconnect still happens.
     */
    @Override
    public boolean disconnect(ChromaDevice device) {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return super.disconnect(device);
    }

    /**
     * Sends the bytes as one synchronized command with 6000 as timeout; returns true unless that
     * throws.
     */
    @Override
    public boolean writeRawData(ChromaDevice device, byte[] data) {
        BluetoothChromaDevice btDevice = (BluetoothChromaDevice)device;
        RazerBleAdapter adapter = getAdapterByDevice(btDevice);
        try {
            adapter.sendSchronizedCommandByAddress(btDevice.macAddress, data, 6000);
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Milliseconds when sendStaticEffect last queued an effect. It is volatile because the
     * brightness task reads it on the executor to hold back a write that follows within a second.
     */
    volatile long sendLastStaticEffec = 0;
    /**
     * Returns true at once and does the work on executor; a null effect is accepted with nothing
     * sent. The effect goes to the zone id that zoneIdResource maps from essb.profileTarget. After
     * the send, whether it succeeded or failed, the device's zones become just this effect and are
     * saved.
     */
    @Override
    public boolean sendStaticEffect(final ChromaDevice device, final Effect essb) {
        if (essb == null) {
            return true;
        }

        sendLastStaticEffec = System.currentTimeMillis();

        executor.execute(()-> {

            BluetoothChromaDevice btDevice = (BluetoothChromaDevice) device;
            RazerBleAdapter adapter = getAdapterByDevice(device);

            byte[][] toSend = ChromaFirmwareEffectFactoryProtocol3.createBluetoothFirmwareEffectDataProtocol3(essb, 0x01, device.zoneIdResource.get(essb.profileTarget));

            try {

                int tries = 4;
                int sleep = 2500;

                // This manufacturer, matched in any of three spellings, gets 6 tries with 3000 as
                // wait instead of 4 with 2500.
                if("Huawei".contentEquals(android.os.Build.MANUFACTURER) || "huawei".contentEquals(android.os.Build.MANUFACTURER) || "HUAWEI".contentEquals(android.os.Build.MANUFACTURER)){
                    tries = 6; //for huawei devices
                    sleep = 3000;
                }


                adapter.sendChunkedData(btDevice.macAddress, toSend, false, tries, sleep, 2);
                Log.e("revert", "saved to db" + essb);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("revert", "error saving effect to db" + essb);
            }

            btDevice.zones = Arrays.asList(essb);
            putToDB(btDevice, false);

        });

        return true;
    }


    /**
     * Runs on executor and returns true at once. If an effect was queued less than 1000 ms before
     * the task starts, it first waits 500 ms. E.g. an effect queued at 10000 and the task starting
     * at 10400 gives 11000 > 10400, so it sleeps. On success the level is stored as a single-entry
     * list and the device list and DB are updated; a failure leaves them unchanged.
     */
    @Override
    public boolean sendBrightness(final ChromaDevice device, final int bright, final int zoneId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                long sleep = 500;
                if(sendLastStaticEffec + 1000 > System.currentTimeMillis()){

                    try {
                        Thread.sleep(sleep);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }


                BluetoothChromaDevice btDevice = (BluetoothChromaDevice) device;
                RazerBleAdapter adapter = getAdapterByDevice(device);
                try {

                    byte[][] brightnessPackages = ChromaFirmwareEffectFactoryProtocol3.createBleSetBrightness(1, bright, zoneId);

                    adapter.sendChunkedData(btDevice.macAddress, brightnessPackages, false, 2, 2000, 1);
                    device.zoneBrightness = Arrays.asList(bright);
                    RazerDeviceManager.getInstance().updateListWithDevice((BluetoothChromaDevice) device);
                    putToDB(device, false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return true;
    }

    /**
     * Reads consecutive byte triples from startIndex as red, green and blue, and makes each an
     * opaque colour, stopping after numberOfColors. E.g. bytes FF 00 80 with numberOfColors 1 give
     * Color.argb(255, 255, 0, 128). If the array ends first, the remaining entries stay 0, and
     * numberOfColors 0 returns an empty array.
     */
    public int[] extractColors(byte[] bytes, int startIndex, int numberOfColors) {

        List<Byte> bytesFromColor = new ArrayList<>();
        int[] colors = new int[numberOfColors];
        int current = 0;

        if(numberOfColors == 0){
            return colors;
        }
        for (int i = startIndex; i < bytes.length; i++) {

            bytesFromColor.add(bytes[i]);
            if (bytesFromColor.size() == 3) {
                int color = Color.argb(255, (char)(0xff & bytesFromColor.get(0)),(char) (0xff & bytesFromColor.get(1)),(char) (0xff & bytesFromColor.get(2)));
                colors[current] = color;
                current++;
                bytesFromColor = new ArrayList<>();
                if (current == numberOfColors) {
                    break;
                }
            }
        }

        return colors;
    }

    /**
     * Decodes an effect record. b[0] is the type, b[1] the wheel direction, b[2] a speed code or
     * wheel speed, b[3] a colour count or rotation, and colours start at b[4]. Types 0x01 static,
     * 0x02 breathing, 0x07 starlight, 0x03 or 0x08 spectrum, and 0x04 or 0x0c wheel are
     * recognised. Any other type returns null, which queryAllEffects treats as lighting off.
     */
    public Effect extractEffectFromBytearray(byte[] b){
        if(b[0] == 0x01){
            return EffectFactory.createStaticEffect(extractColors(b,4,1)[0]);
        }

        if(b[0] == 0x02){
            Breathing breathing = EffectFactory.createBreathing(extractColors(b,4,b[3]));
            int rate = 127;
            // Speed code 1 maps to rate 255, code 3 to rate 0, and anything else to 127; starlight
            // and spectrum use the same mapping.
            switch(b[2]){
                case 0x01:
                    rate = 255;
                    break;
                case 0x03:
                    rate = 0;
                    break;
                default:
                    rate = 127;
                    break;
            }
            try{
                breathing.rate =rate;
            }catch(Exception ignored){
            }
            return breathing;
        }

        if(b[0] == 0x07){
            Starlight starlight;
            // A count of 0 gives no colours, 1 gives one, and any other value gives two, read from
            // b[4] onwards.
            switch(b[3]){
                case 0:
                    starlight = EffectFactory.createStartLight(new int[0]);
                    break;
                case 1:
                    starlight = EffectFactory.createStartLight(extractColors(b,4,1));
                    break;
                default:
                    starlight = EffectFactory.createStartLight(extractColors(b,4,2));
                    break;
            }

            int ratee = 127;
            switch(b[2]){
                case 0x01:
                    ratee = 255;
                    break;
                case 0x03:
                    ratee = 0;
                    break;
                default:
                    ratee = 127;
                    break;
            }
            starlight.rate = ratee;
            return starlight;
        }

        if(b[0] == 0x03 || b[0] == 0x08){
            Spectrum spectrum = EffectFactory.createSpectrum(new int[0]);
            int rate = 127;
            switch(b[2]){
                case 0x01:
                    rate = 255;
                    break;
                case 0x03:
                    rate = 0;
                    break;
                default:
                    rate = 127;
                    break;
            }

            try{
                spectrum.rate =rate;
            }catch(Exception ignored){

            }
            return spectrum;
        }

        if(b[0] == 0x04 || b[0] == 0x0c){

            // For the wheel, b[2] is an unsigned speed value compared with 55 rather than a code:
            // e.g. 30 gives rate 255, 55 gives 127 and 200 gives 0.
            int colorCanvas = 0xFF & b[2];
            int rotation = 0;
            try {
                rotation = 0xFF & b[3];
            }catch(Exception e){
                e.printStackTrace();
            }
            // Rotation values 3 and 4 are swapped; every other value passes through unchanged.
            switch (rotation){
                case 0x3:
                    rotation = 4;
                    break;
                case 0x04:
                    rotation = 3;
                    break;
            }
            // Only b[1] equal to 1 means clockwise; every other value means counter-clockwise.
            Wheel.Direction direction = b[1] == 0x01 ? Wheel.Direction.Clockwise : Wheel.Direction.CounterClockwise;

            int rate = 127;
            if (colorCanvas < 55) {
                rate = 255;
            } else if (colorCanvas > 55) {
                rate = 0;
            }

            rate = rate < 0 ? 0 : rate;
            return EffectFactory.createWheel(new int[0], direction, rate, rotation);
        }


        return null;
    }

    /**
     * Blocks for the effect query, waiting up to 2300 for the second notification. Returns null
     * when the query or decoding throws, which getCurrentEffect uses as its signal to retry.
     * Otherwise it returns a list holding the decoded effect, or the stored zones when the type is
     * not recognised.
     */
    public List<Effect> queryAllEffects(ChromaDevice device) {

        List<Effect> possiblyEffects = new ArrayList<>();
        BluetoothChromaDevice btDevice = (BluetoothChromaDevice)device;
        RazerBleAdapter adapter = getAdapterByDevice(device);

                byte[] getEffectCommand = ChromaFirmwareEffectFactory.createBleGetChromaEffect(1, (byte)5);
                try {

                    byte[] effectResponse = adapter.sendAndWaitFor2ndNotification(btDevice.macAddress, getEffectCommand, false, 2300);

                    Effect effect = extractEffectFromBytearray(effectResponse);

                    // If the stored zones are empty, this list holds a single null, which callers
                    // treat as lighting off.
                    if (effect == null  ) {

                        // no known effect means the lighting is off; keep the stored zones
                        btDevice.chromaOn = false;

                        possiblyEffects.addAll(btDevice.zones);
                        if (possiblyEffects.isEmpty()) {
                            possiblyEffects.add(null);
                        }
                    }else{
                        Log.e("effect", "effectResponse" + ByteArrayhelper.toString(effectResponse));
                        possiblyEffects.add(effect);
                    }




                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

        return possiblyEffects;
    }

    /**
     * Tries queryAllEffects up to three times. After a failed try it sleeps 800 ms, plus 1200 ms
     * after the second, so the pauses are 800, 2000 and 800 ms when all three fail. With no answer
     * it falls back to a spectrum effect with no colours. The result replaces device.zones and is
     * saved, and the first element is returned, which is null when the lighting is off and no
     * zones were stored.
     */
    @Override
    public Effect getCurrentEffect(final ChromaDevice device) {

        List<Effect> possiblyEffects = null;

        for(int i =0;i<3;i++) {

            possiblyEffects = queryAllEffects(device);
            if(possiblyEffects != null){
                break;
            }
            try {
                TimeUnit.MILLISECONDS.sleep(800);
                if(i == 1){
                    TimeUnit.MILLISECONDS.sleep(1200);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        if(possiblyEffects == null ){
            possiblyEffects =  Arrays.asList(new Effect[]{EffectFactory.createSpectrum(new int[0])});
        }


        Log.e("revert", "paris adapter. get effect" + possiblyEffects.get(0));
        device.zones = possiblyEffects;
        putToDB(device, false);
        return device.zones.get(0);
    }

    /**
     * Blocks for the brightness query, waiting up to 1600 for the second notification; the first
     * response byte, read unsigned, is the level. If the query fails the level stays 255. Either
     * way it is stored as a single-entry list and saved.
     */
    @Override
    public int getCurrentBrightness(ChromaDevice device) {
        Log.e("glitter", "get brightness called");
        int backlightBrightness = 255;
        BluetoothChromaDevice btDevice = (BluetoothChromaDevice)device;
        byte[] getbacklightBrightness = ChromaFirmwareEffectFactory.createBleGetBrightness(1, 5);
        RazerBleAdapter adapter = getAdapterByDevice(device);
        try {
            byte[] response = adapter.sendAndWaitFor2ndNotification(btDevice.macAddress, getbacklightBrightness, false, 1600);
            backlightBrightness = 0xFF & response[0];
            ByteArrayhelper.toString(response);
            System.out.println("");
        } catch (Exception e) {
            e.printStackTrace();
        }

        device.zoneBrightness = Arrays.asList(backlightBrightness);
        putToDB(device, false);
        return device.zoneBrightness.get(0);
    }

    /**
     * Returns true at once; the on command is sent on executor with 3 tries and 1800 as wait, and
     * chromaOn is set and saved only if the send does not throw.
     */
    @Override
    public boolean onLED(final ChromaDevice _device) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BluetoothChromaDevice btDevice = null;
                try {
                    btDevice = (BluetoothChromaDevice) _device;
                    RazerBleAdapter adapter =  getAdapterByDevice(btDevice);

                    byte[][] onLedCommand;
                    onLedCommand = ChromaProtocolHelper.createSetChromaOFFOn(true);


                    byte[] response = adapter.sendChunkedData(btDevice.macAddress, onLedCommand, false, 3, 1800, 3);
                    if (response.length > 7) {
                        byte responseNotFixed = response[7];
                    }
                    btDevice.chromaOn = true;
                    putToDB(btDevice, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        return true;
    }




    /**
     * Switches lighting off by sending the off effect to zone 5 on executor. chromaOn becomes
     * false and is saved and pushed to the device list only if the send does not throw. Returns
     * true before the send happens.
     */
    @Override
    public boolean offEffect(final ChromaDevice chromaDevice) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                BluetoothChromaDevice btDevice = null;
                try {
                    btDevice = (BluetoothChromaDevice) chromaDevice;
                    RazerBleAdapter adapter = getAdapterByDevice(btDevice);

                    byte[][] offCommand = ChromaFirmwareEffectFactoryProtocol3.createBluetoothFirmwareEffectDataProtocol3(
                            EffectFactory.createOffEffect(), 0x01, 5
                    );


                    byte[] response = adapter.sendChunkedData(btDevice.macAddress, offCommand, false, 3, 1800, 3);
                    if (response.length > 7) {
                        byte responseNotFixed = response[7];
                    }
                    btDevice.chromaOn = false;
                    putToDB(btDevice, false);
                    RazerDeviceManager.getInstance().updateListWithDevice(btDevice);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        return true;
    }
    /**
     * When set, counted down once for each extra notification whose second byte is 0x32.
     */
    CountDownLatch ledCountLatch;

    /**
     * Runs super first, then handles only notifications from the extra characteristic whose gatt
     * maps to a known device. Byte 1 selects the event, and each check runs on its own: 0x35
     * take-over, 0x08 brightness, 0x0C on/off, 0x32 latch count, and 0x3a with byte 0 equal to 5
     * for an effect change. An exception, such as a payload too short for its event, is printed,
     * and the rest of the notification is skipped.
     */
    @Override
    public void onCharacteristicNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] percentageProgress) {
        super.onCharacteristicNotify(gatt, characteristic, percentageProgress);
        if(characteristic.getUuid().equals(extraConnectionNotificaiton)){
            final BluetoothChromaDevice bluetoothChromaDevice = translateBluetoothDevice(gatt);
            if(bluetoothChromaDevice == null){
                return;
            }

            if(bluetoothChromaDevice != null){
                try {



                    // Bytes 2 and 3 equal to 3 then 1 are ignored. Any other 0x35 event marks the
                    // device as taken over and connected, saves it and tells listeners. If those
                    // bytes are missing, the inner catch lets the take-over go ahead.
                    if (percentageProgress[1] == 0x35) {

                        try {
                            if(percentageProgress[2] == 3 && percentageProgress[3] == 1){
                                return;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        bluetoothChromaDevice.isControlledBySynapse = true;
                        bluetoothChromaDevice.connection_state = 1;
                        putToDB(bluetoothChromaDevice, false);
                        RazerDeviceManager.getInstance().updateListWithDevice(bluetoothChromaDevice);
                        sendDeviceTakenOverToAllListeners(bluetoothChromaDevice);
                    }

                    if(percentageProgress[1] == 0x08){ //BRIGHTNESS
                        // The unsigned level in byte 2 is copied to four zones, and listeners
                        // receive it for zone 0x00.
                        int backlightBrightness = 0xFF & percentageProgress[2];
                        bluetoothChromaDevice.zoneBrightness = Arrays.asList(backlightBrightness,backlightBrightness,backlightBrightness,backlightBrightness);
                        putToDB(bluetoothChromaDevice, false);
                        RazerDeviceManager.getInstance().updateListWithDevice(bluetoothChromaDevice);
                        sendDeviceBrightnessChange(bluetoothChromaDevice, 0x00, backlightBrightness);
                    }

                    if(percentageProgress[1] == 0x0C){ // BACKLIGHT ON OFF
                        // Byte 2 is compared as a signed value, so 1 to 127 mean on, and 0 or 0x80
                        // and above mean off. Listeners are told 1000 ms later through uiHandler,
                        // after the state is already saved.
                        boolean on = percentageProgress[2] > 0;
                        if(!on){
                            bluetoothChromaDevice.chromaOn = false;
                        }else{
                            bluetoothChromaDevice.chromaOn = true;
                        }
                        putToDB(bluetoothChromaDevice, false);
                        RazerDeviceManager.getInstance().updateListWithDevice(bluetoothChromaDevice);
                        Log.e("uix", "chroma onoff:" + on);
                        uiHandler.postDelayed(()->sendDeviceOnChromaOff(bluetoothChromaDevice, on),1000);
                    }



                    if (percentageProgress[1] == 0x32) {
                        try {
                            if (ledCountLatch != null) {
                                ledCountLatch.countDown();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Bytes 3 to 14 carry an effect record in the layout
                    // extractEffectFromBytearray reads, so the payload needs at least 15 bytes.
                    // The decoded effect, possibly null, replaces the zones and goes to the device
                    // list and listeners; unlike the other events, it is not saved with putToDB.
                    if (percentageProgress[0] == 0x05 && percentageProgress[1] == 0x3a) {
                        System.out.println("");

                        int pos = 3;
                        byte[] b = new byte[12];
                        System.arraycopy(percentageProgress, pos, b, 0, 12);
                        Effect effect = extractEffectFromBytearray(b);

                        bluetoothChromaDevice.zones = Arrays.asList(effect);
                        Log.e("revert", "from notify update effect" + effect);
                        RazerDeviceManager.getInstance().updateListWithDevice(bluetoothChromaDevice);
                        sendDeviceEffectChangeFromHardware(bluetoothChromaDevice);

                        System.out.println();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
