/*
 * Sends lighting commands to paired Bluetooth LE units on top of the V2 adapter and tracks their
 * awake and controlled-by-Synapse state. Effect changes go to the primary unit of a related group
 * found in the device manager. Breathing effects are delayed 800 ms on a shared background
 * handler, while other effects are sent at once. Each send first tries to wake the unit when
 * deviceAwake is false, then makes up to two attempts, treating a zero at reply byte 3 as success.
 * connect reads the version, wakes the unit, stores it, then reads control state and the current
 * effect in that order.
 */
package com.daltanor.chromaconfigurator.adapters.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.daltanor.chromaconfigurator.model.ChromaBLEV2FirmwareEffectFactory;
import com.daltanor.chromaconfigurator.model.ChromaDevice;
import com.daltanor.chromaconfigurator.model.RazerDeviceManager;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice;
import com.daltanor.chromaconfigurator.model.effects.Breathing;
import com.daltanor.chromaconfigurator.model.effects.Effect;
import com.daltanor.chromaconfigurator.model.effects.EffectFactory;
import com.daltanor.chromaconfigurator.model.effects.Offeffect;
import com.daltanor.chromaconfigurator.model.effects.StaticEffect;
import com.daltanor.chromaconfigurator.model.effects.Wave;
import com.daltanor.commonbluetooth.base.ble.BleDeviceTimeoutException;
import com.daltanor.commonbluetooth.base.ble.ByteArrayhelper;
import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class RazerBluetoothNoaT2Adapter extends RazerBluetoothV2Adapter {
    /**
     * Set by wakeUpIfAsleep and by notifications with header 0x20 0x02; while false, every effect
     * send first tries to wake the unit.
     */
    private boolean deviceAwake = false;
    /**
     * Payload of the last effect the unit acknowledged. It is written only after a zero status
     * reply, and it is held per adapter instance rather than per device.
     */
    private byte[] lastEffectData = new byte[] {};

    public RazerBluetoothNoaT2Adapter(Context context) {
        super(context);
        // delayHandler is static, so each new adapter replaces the handler shared by all
        // instances. It runs on backgroundThread, which the static initializer has already started
        // before any constructor runs.
        delayHandler = new Handler(backgroundThread.getLooper());
    }

    public static byte[] createGetGRS(){
        byte[] grsData;
        grsData = new byte[]{};
        return grsData;
    }

    @Override
    public boolean sendStaticEffectWithoutFilter(BluetoothChromaDevice device, Effect effect) {
        RazerBleAdapter bleAdapter = getAdapterByDevice(device);

        if(!deviceAwake) {
            wakeUpIfAsleep(device, 1);
        }

        byte[] data = ChromaBLEV2FirmwareEffectFactory.getIstance().createBluetoothFirmwareEffectSwitchDataNoa(effect);

        // Two attempts, each given a 150 ms timeout and 2 retries inside the BLE adapter. A
        // non-zero status waits 100 ms only after the first attempt; an exception such as a
        // timeout or a reply shorter than 4 bytes moves on with no wait.
        for (int i =0; i<2; i++) {
            try {
                byte[] returnData = bleAdapter.sendSchronizedCommandByAddress(device.macAddress, data, 150, 2, "sending static effect:"+effect.toString());
                if(returnData[3] ==0) {
                    Log.e("sendEffect", "success"+ ByteArrayhelper.toStringFlat(returnData));
                    lastEffectData =  data;
                    return true;
                } else {
                    Log.e("sendEffect", "failed"+ ByteArrayhelper.toStringFlat(returnData));
                    if(i< 1) {
                        Log.e("sendEffect", "failed sleeping. buds might be busy");
                        Thread.sleep(100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return false;

    }
    /**
     * Used by sendStaticEffect for non-breathing effects and by delaySendRunnable for breathing,
     * so it can run on the caller's thread or on the background thread.
     */
    private boolean sendEffect(BluetoothChromaDevice device, Effect effect) {
        RazerBleAdapter bleAdapter = getAdapterByDevice(device);

        if(!deviceAwake) {
            wakeUpIfAsleep(device, 1);
        }

        byte[] data = ChromaBLEV2FirmwareEffectFactory.getIstance().createBluetoothFirmwareEffectSwitchDataNoa(effect);

        // An identical payload returns true with no BLE traffic. Because the cache is not keyed by
        // device, the same effect sent to a different unit is also skipped.
        if(Arrays.equals(lastEffectData, data)) {
            Log.e("sendEffect", "same data");
            return true;
        }

        for (int i =0; i<2; i++) {
            try {
                byte[] returnData = bleAdapter.sendSchronizedCommandByAddress(device.macAddress, data, 150, 2, "sending static effect:"+effect.toString());
                if(returnData[3] ==0) {
                    Log.e("sendEffect", "success"+ ByteArrayhelper.toStringFlat(returnData));
                    lastEffectData =  data;
                    return true;
                } else {
                    Log.e("sendEffect", "failed"+ ByteArrayhelper.toStringFlat(returnData));
                    if(i< 1) {
                        Log.e("sendEffect", "failed sleeping. buds might be busy");
                        Thread.sleep(100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * Returns the first Bluetooth device in the manager's list that isRelated reports as related
     * to this MAC and that has isPrimary set; returns null if none matches.
     */
    private BluetoothChromaDevice getPrimary(BluetoothChromaDevice device){
        for(ChromaDevice chromaDevice : RazerDeviceManager.getInstance().devices) {
            if (!(chromaDevice instanceof BluetoothChromaDevice)) {
                continue;
            }
            if(BluetoothChromaDevice.isRelated(device.macAddress, ((BluetoothChromaDevice) chromaDevice).macAddress)) {
                if(((BluetoothChromaDevice) chromaDevice).isPrimary) {
                    return  ((BluetoothChromaDevice) chromaDevice);
                }
            }
        }
        return null;
    }
    private static Handler delayHandler;

    private static HandlerThread backgroundThread;
    /**
     * Pending breathing effect and its target primary. They are written by sendStaticEffect and
     * read by delaySendRunnable on the background thread.
     */
    private Effect toApply;
    private BluetoothChromaDevice lastDevice;

    static {
        backgroundThread = new HandlerThread("background");
        backgroundThread.start();
        // now you have a looper!
    }


    /**
     * Runs 800 ms after the last breathing request; only the most recently stored effect and
     * device are sent.
     */
    private Runnable delaySendRunnable = new Runnable() {
        @Override
        public void run() {
            if(lastDevice != null && toApply != null) {
                sendEffect(lastDevice, toApply);
            }
        }
    };

    @Override
    public boolean sendStaticEffect(ChromaDevice device, Effect effect) {
        // Cancelling first means any new request within the 800 ms window replaces a pending
        // breathing send. For example, choosing breathing and then static 300 ms later sends only
        // the static effect.
        delayHandler.removeCallbacks(delaySendRunnable);
        BluetoothChromaDevice primaryDevice = getPrimary((BluetoothChromaDevice) device);
        if(primaryDevice != null) {
            // Breathing returns true before anything is transmitted, so a failure of the delayed
            // send is never reported to the caller.
            if(effect instanceof Breathing) {
                toApply = effect;
                lastDevice = primaryDevice;
                Log.e("effect", "effect apply");
                delayHandler.postDelayed(delaySendRunnable, 800);
                return true;
            }  else {
                return sendEffect(primaryDevice, effect);
            }
        }
        // false means no primary unit related to this device was found in the manager's list.
        return false;
    }

    @Override
    public int getCurrentBrightness(ChromaDevice device) {
        // Reads reply byte 3 as an unsigned level and falls back to 255 when the command throws.
        RazerBleAdapter bleAdapter = getAdapterByDevice(device);
        byte[] data = ChromaBLEV2FirmwareEffectFactory.getIstance().createGetCurrentBrightness();
        byte[] returnData;
        try {
            returnData = bleAdapter.sendSchronizedCommandByAddress(((BluetoothChromaDevice) device).macAddress, data, 300, 2, "sending get brightness");

        } catch (Exception e) {
            e.printStackTrace();
            return 255;
        }

        byte value = returnData[3];
        // Masking turns the signed byte into 0–255; for example a raw byte of -128 (0x80) yields
        // 128.
        int tempInt = value & 0xFF;
        return tempInt;
    }

    /**
     * Sends the command, then clears isControlledBySynapse and persists the device. If the send
     * throws, the flag is left untouched and false is returned.
     */
    public boolean takeOver(BluetoothChromaDevice device) {
        try {
            byte[] data;
                data = new byte[]{};

            RazerBleAdapter bleAdapter = getAdapterByDevice(device);
                bleAdapter.sendSchronizedCommandByAddress(((BluetoothChromaDevice) device).macAddress,data, 300, 2, "set_audio_source");
                device.isControlledBySynapse =false;
            putToDB(device, false);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    @Override
    public void onCharacteristicNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] data) {

        try {
            if(data != null ) {
                // Here byte 3 is compared signed: 0x90 reads as -112 and marks the unit not
                // controlled. The awake check below masks with 255, so the same 0x90 (144) counts
                // as awake.
                if( data.length == 4 && data[0] == (byte)0x63 && data[1] == (byte)0x2) {

                    BluetoothChromaDevice otherDevice = translateBluetoothDevice(gatt);

                    if (otherDevice != null) {
                        otherDevice.isControlledBySynapse = data[3] <= 0 ? false : true;
                        putToDB(otherDevice, false);
                        RazerDeviceManager.getInstance().updateListWithDevice(otherDevice);
                        // Listeners hear only about units that report being controlled, not about
                        // units that were released.
                        if(otherDevice.isControlledBySynapse){
                            sendDeviceTakenOverToAllListeners(otherDevice);
                        }
                    }
                }
            }} catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(data != null
                    && data.length == 4 && (int)(data[0] & 255) == 0x20 && (int)(data[1] & 255) == 0x2) {
                deviceAwake = ((int) (data[3] & 255)) <= 0 ? false : true;
            }} catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Returns true whenever the send does not throw; the reply status is not inspected.
     */
    private boolean sendOffEffect(BluetoothChromaDevice device) {
        RazerBleAdapter bleAdapter = getAdapterByDevice(device);

        byte[] data = ChromaBLEV2FirmwareEffectFactory.getIstance().createOffEffectData();
        try {
            bleAdapter.sendSchronizedCommandByAddress(((BluetoothChromaDevice) device).macAddress, data, 300, 2, "sending static chroma off");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean offEffect(ChromaDevice device) {
        sendOffEffect( (BluetoothChromaDevice)device);
        return true;
    }

    @Override
    public ChromaDevice getOtherPair(ChromaDevice device) {
        return null;
    }

    @Override
    public boolean sendChromaFrame(ChromaDevice device, int[][] matrix, int interval) {
        return false;
    }


    @Override
    public boolean toggleOnOff(boolean onOffState) {
        return true;
    }

    /**
     * Copies the unit's current effect into chromaOn and zones. An off effect or a failed read
     * stores a single spectrum zone as a placeholder. The adapter registers as a data listener
     * only when the read succeeds.
     */
    private boolean updateCurrentEffect(BluetoothChromaDevice device) {
        RazerBleAdapter bleAdapter = getAdapterByDevice(device);

        Log.e("RazerBleAdapter", "data isPrimary"+device.isPrimary + " mac:"+ device.macAddress);
        Effect effect = getCurrentEffect(device);
        if(effect != null) {
            if(effect instanceof Offeffect) {
                device.chromaOn = false;
                device.zones = new ArrayList<>();
                device.zones.add(EffectFactory.createSpectrum(new int[]{}));
            } else {
                device.chromaOn = true;
                device.zones = new ArrayList<>();
                device.zones.add(effect);
            }
            bleAdapter.addRazerDataListener(this);
            putToDB(device, false);
            return true;
        }
        device.zones = new ArrayList<>();
        device.zones.add(EffectFactory.createSpectrum(new int[]{}));
        putToDB(device, false);
        return false;
    }

    /**
     * Returns whether the read worked, not the state itself. The state goes into
     * isControlledBySynapse, where a positive signed byte 3 means controlled.
     */
    private boolean getCurrentSynapseConnectionState(BluetoothChromaDevice device) {
        RazerBleAdapter bleAdapter = getAdapterByDevice(device);
        try {
            byte[] returnData = bleAdapter.sendSchronizedCommandByAddress(device.macAddress,new byte[]{}, 300, 1);
            byte stateOn = returnData[3];
            device.isControlledBySynapse = stateOn>0? true: false;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reply byte 3 above zero marks the unit awake. Exactly zero triggers a second command with 3
     * retries and a 100 ms pause, after which the unit is assumed awake. A negative byte leaves
     * the flag false with no second command, and any exception sets it false.
     */
    public void wakeUpIfAsleep(ChromaDevice device, int retries){
        RazerBleAdapter bleAdapter = getAdapterByDevice(device);
        byte[] data = new byte[]{};
        try {
            byte[] returnData = bleAdapter.sendSchronizedCommandByAddress(((BluetoothChromaDevice) device).macAddress, data, 300, retries);
            byte value = returnData[3];
            deviceAwake =  value>0?true: false;
            if(value == 0) {
                bleAdapter.sendSchronizedCommandByAddress(((BluetoothChromaDevice) device).macAddress, new byte[]{}, 300, 3);
                TimeUnit.MILLISECONDS.sleep(100);
                deviceAwake = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            deviceAwake =  false;
        }
    }
    @Override
    public boolean connect(ChromaDevice device) {
        // After the base connect succeeds, pauses of 200 ms and 300 ms surround the MTU change to
        // maxMtu; any failure there is logged and the sequence continues.
        if(super.connect(device)) {
            RazerBleAdapter bleAdapter = getAdapterByDevice(device);

            try {
                Thread.sleep(200);
                bleAdapter.changeMtu(((BluetoothChromaDevice) device).maxMtu);
                Thread.sleep(300);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                byte[] data;
                    data = new byte[]{};


                 byte[] returnData = bleAdapter.sendSchronizedCommandByAddress(((BluetoothChromaDevice) device).macAddress,data, 300, 2, "sending get version");
                device.version  =  returnData[3] + "." + returnData[4] + "." + returnData[5] + "." + returnData[6];
                System.out.println("");
            }catch (Exception e) {
                e.printStackTrace();
            }

            // Waking with 3 retries comes before the state and effect reads, which would otherwise
            // hit a sleeping unit.
            wakeUpIfAsleep(device, 3);

            putToDB(device, false);

            getCurrentSynapseConnectionState((BluetoothChromaDevice) device);
            updateCurrentEffect((BluetoothChromaDevice) device);


            System.out.println("");
            // Reports success whenever the base connect worked, even if the version, wake or state
            // reads failed.
            return true;
        }

        return false;
    }

    /**
     * Groups bytes from position onward into RGB triples and builds opaque colors, stopping after
     * colors_amount colors or at the end of data. Entries with no complete triple stay 0. For
     * example, bytes FF 00 80 at position 4 give Color.argb(255, 255, 0, 128).
     */
    public int[] extractColors(byte[] data, int position, int colors_amount) {
        int[] result;
        ArrayList<Byte> tempRgb = new ArrayList<>();
        result = new int[colors_amount];
        if(colors_amount==0) {
            return result;
        }
        int colorID = 0;
        for (int i = position; i < data.length; i++) {
            tempRgb.add(data[i]);
            if (tempRgb.size() == 3) {
                result[colorID] = Color.argb(255, (int) (tempRgb.get(0) & 255), (int) (tempRgb.get(1) & 255), (int) (tempRgb.get(2) & 255));
                tempRgb = new ArrayList<>();
                colorID++;
                if (colorID == colors_amount) {
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Decodes reply byte 3 as the effect type: 0 off, 1 static, 2 breathing, 3 spectrum, 4 wave.
     * Any other value, or a timeout, returns null.
     */
    @Override
    public Effect getCurrentEffect(ChromaDevice device) {
        RazerBleAdapter bleAdapter = getAdapterByDevice(device);
        byte[] data = ChromaBLEV2FirmwareEffectFactory.getIstance().createGetCurrentEffectCommand();
        byte[] returnData;
        Effect effect = null;
        try {

            returnData = bleAdapter.sendSchronizedCommandByAddress(((BluetoothChromaDevice) device).macAddress, data, 300, 3);
            try {
                // Sends a second command to refresh zoneBrightness as a one-element list; a
                // failure here does not affect the effect decode.
                device.zoneBrightness =  Arrays.asList(getCurrentBrightness(device));
            } catch (Exception e) {
            }
            byte effectNumber = returnData[3];
            if (effectNumber == 0) {//off
                return EffectFactory.createOffEffect();

            } else
            if (effectNumber == 1) { //StaticEffect
                effect = EffectFactory.createStaticEffect(extractColors(returnData, 4, 1)[0]);
                ((StaticEffect) effect).intensities = new int[]{255};
                System.out.println("");
                return effect;
            } else
            if (effectNumber == 2) {// breathing
                int amount;
                try {
                    // Byte 2 gives the number of bytes after the type byte, each color taking 3 of
                    // them. For example, 7 gives (7-1)/3 = 2 colors and 4 gives 1.
                    amount = (int) (returnData[2]  -1)/3;
                } catch (Exception e) {
                    e.printStackTrace();
                    amount =0;
                }

                // Counts other than 1 or 2 keep whatever default intensities createBreathing sets.
                if(amount>0) {
                    effect =   (effect = (Breathing) EffectFactory.createBreathing(extractColors(returnData, 4, amount)));
                    if (amount == 2) {
                        ((Breathing) effect).intensities = new int[]{255, 255};
                    } else
                    if (amount == 1) {
                        ((Breathing) effect).intensities = new int[]{255};
                    }
                } else {
                    effect =   EffectFactory.createBreathing(new int[]{});
                }
                System.out.println("");
            } else
            if (effectNumber == 3) {//Spectrum
                effect = EffectFactory.createSpectrum(new int[]{});
                return effect;
            } else
            if (effectNumber == 4) {//wave_static
                byte direction;
                try {
                    direction = returnData[5];
                } catch (Exception e) {
                    e.printStackTrace();
                    direction = 0;
                }
                // A direction byte of 1 means left to right; every other value, including 0 from a
                // short reply, means right to left.
                effect = EffectFactory.createWaveStatic( new int[]{}, direction==1?Wave.Direction.LeftToRight: Wave.Direction.RightToLeft, 0, 0);
            }
        }
        catch(BleDeviceTimeoutException ignored) {

        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
        return effect;
    }

    @Override
    public boolean sendClearFrame(ChromaDevice device) {

        // No device-specific behaviour; defers entirely to the V2 adapter.
        return super.sendClearFrame(device);
    }




    @Override
    public boolean sendBrightness(ChromaDevice device, int brightness, int zone) {
        RazerBleAdapter bleAdapter = getAdapterByDevice(device);
        // Scales by 255 and back, so the ends of the range map to themselves: 0 gives 0 and 255
        // gives 255.
        int brightnessInt = (int)((brightness / 255.0f )*255);
        byte[] data = ChromaBLEV2FirmwareEffectFactory.getIstance().createSetCurrentBrightness(brightnessInt);

        try {
            bleAdapter.sendSchronizedCommandByAddress(((BluetoothChromaDevice) device).macAddress, data, 300, 2, "sending get brightness");
            device.zoneBrightness = Arrays.asList(brightness);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
