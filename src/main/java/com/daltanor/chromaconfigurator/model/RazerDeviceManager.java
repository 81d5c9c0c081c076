/*
 * Keeps one process-wide list of Chroma devices and sends most device operations to the adapter
 * registered for the device's product ID. initialize must run once before getInstance returns
 * anything but null. The constructor builds the adapters, fills the static product-ID map and
 * starts USB discovery. queryAllDevices rebuilds the shared list from connected USB devices, the
 * phone's LEDs, saved Bluetooth records, account-shared records and system-connected input
 * devices. Save and remove keep the adapter database, home-screen shortcuts, shared account
 * records and the list in step. A Bluetooth pair is represented by its primary member for
 * shortcuts and connection state.
 */
package com.daltanor.chromaconfigurator.model;

import android.accounts.AccountManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Looper;
import android.util.Pair;
import android.util.SparseArray;

import com.daltanor.chromaconfigurator.R;
import com.daltanor.chromaconfigurator.adapters.IDeviceAdapter;
import com.daltanor.chromaconfigurator.adapters.bluetooth.RazerBluetoothScanner;
import com.daltanor.chromaconfigurator.adapters.bluetooth.RazerBluetoothV1Adapter;
import com.daltanor.chromaconfigurator.adapters.bluetooth.RazerBluetoothV2Adapter;
import com.daltanor.chromaconfigurator.adapters.bluetooth.RazerGlitterAdapter;
import com.daltanor.chromaconfigurator.adapters.bluetooth.RazerMaeAdapter;
import com.daltanor.chromaconfigurator.adapters.bluetooth.RazerParisAdapter;
import com.daltanor.chromaconfigurator.adapters.internal.InternalAdapter;
import com.daltanor.chromaconfigurator.adapters.usb.RazerUsbAdapter;
import com.daltanor.chromaconfigurator.constants.C;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice;
import com.daltanor.chromaconfigurator.model.devices.razerphone.RazerPhone2;
import com.daltanor.chromaconfigurator.model.devices.usb.UsbChromaDevice;
import com.daltanor.chromaconfigurator.model.effects.Effect;
import com.daltanor.chromaconfigurator.utils.ShortcutHelper;
import com.daltanor.commonbluetooth.base.model.RazerBluetoothDevice;
import com.daltanor.commonbluetooth.base.model.SharedResourceUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class RazerDeviceManager {

    private static RazerDeviceManager instance;
    /**
     * Live list that the UI and adapters read. It is a synchronized wrapper, so single calls are
     * atomic, but any iteration must lock the list or copy it first, as the methods below do.
     */
    public List<ChromaDevice> devices = Collections.synchronizedList(new ArrayList<ChromaDevice>());
    /**
     * Static map from product ID to adapter, filled by the constructor. Several IDs share one
     * adapter instance; an ID with no entry has no adapter.
     */
    public static SparseArray<IDeviceAdapter> deviceMapAdapter = new SparseArray<>();
    /**
     * Time in milliseconds and MAC address of the last Bluetooth device removed. saveDeviceChanges
     * reads it to avoid recreating that device's shortcut right after removal.
     */
    public Pair<Long, String> recentlyRemoved;
    /**
     * Holds the application context rather than the caller's context, so the long-lived singleton
     * does not keep an Activity alive.
     */
    private Context mContext;
    private AccountManager accountManager;
    private String accountType;
    private RazerBluetoothV2Adapter razerBluetoothV2Adapter;

    private RazerBluetoothV1Adapter razerBluetoothV1Adapter;
    private RazerGlitterAdapter razerGlitterAdapter;
    private RazerParisAdapter parisAdapter;
    private RazerUsbAdapter usbAdapter;
    private InternalAdapter internalAdapter;
    private RazerMaeAdapter maeAdapter;

    private RazerDeviceManager(Context context) {
        mContext = context.getApplicationContext();
        accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        accountType = context.getString(R.string.bluetooth_profile_type);

        // Each adapter is created exactly once here, and the map entries below all point at these
        // same instances.
        razerBluetoothV2Adapter = new RazerBluetoothV2Adapter(context);
        razerBluetoothV1Adapter = new RazerBluetoothV1Adapter(context);
        razerGlitterAdapter = new RazerGlitterAdapter(context);
        parisAdapter = new RazerParisAdapter(context);
        usbAdapter = new RazerUsbAdapter(context, false);
        internalAdapter = new InternalAdapter(context);
        maeAdapter = new RazerMaeAdapter(context);
        //usb
        deviceMapAdapter.put(0x1500, usbAdapter);
        deviceMapAdapter.put(0x241, usbAdapter);
        deviceMapAdapter.put(0x227, usbAdapter);
        deviceMapAdapter.put(0x221, usbAdapter);
        deviceMapAdapter.put(0x226, usbAdapter);
        deviceMapAdapter.put(0x75, usbAdapter);
        //internal
        deviceMapAdapter.put(0x7d0, internalAdapter);
        //bluetooth 1
        deviceMapAdapter.put(0x926, razerBluetoothV1Adapter);

        deviceMapAdapter.put(0xc04, usbAdapter);

        //bluetooth 2
        deviceMapAdapter.put(0x501, razerBluetoothV2Adapter);

        deviceMapAdapter.put(0xf2d, razerGlitterAdapter);
        deviceMapAdapter.put(0xf36, parisAdapter);

        // Looks for attached USB devices and connects them at startup. A failure is only logged,
        // so the manager is still built.
        try {
            usbAdapter.findUsbDevicesAndConnect(true);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Only the first call creates the singleton; later calls are ignored, even with a different
     * context.
     */
    public static void initialize(Context context) {
        if (instance == null) {
            instance = new RazerDeviceManager(context.getApplicationContext());
        }
    }

    /**
     * Returns null until initialize has run.
     */
    public static RazerDeviceManager getInstance() {
        return instance;
    }


    /**
     * Removes a device everywhere in a set order and returns the adapter's database result. The
     * MAC is recorded first, so the shortcut suppression in saveDeviceChanges already applies when
     * removal triggers a re-save. Null input returns false with no side effects.
     */
    private boolean removeDevice(final ChromaDevice device) {
        boolean result = false;
        if (device == null) {
            return result;
        }

        int idx = -1;
        if (device instanceof BluetoothChromaDevice) {
            recentlyRemoved = new Pair<>(System.currentTimeMillis(), ((BluetoothChromaDevice) device).macAddress);
            // Tries both Bluetooth adapters, each in its own try, so a failure in the V1
            // disconnect still lets the V2 disconnect run.
            try {
                razerBluetoothV1Adapter.disconnect(device);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                razerBluetoothV2Adapter.disconnect(device);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ShortcutHelper.removeShortCut(mContext, device);
        // Finds the position by equals before the adapter calls; the entry is removed by this
        // index further down.
        for (int i = 0; i < devices.size(); i++) {
            if (device.equals(devices.get(i))) {
                idx = i;
                break;
            }
        }

        // The device's product ID must be in the map; otherwise the lookup yields null and this
        // call throws.
        IDeviceAdapter adapter = getAdapterTypeByProductId(device);
        result = adapter.removeFromDb(device);
        IDeviceAdapter disconnectAdapter = getAdapterTypeByProductId(device);
        disconnectAdapter.disconnect(device);


        if (idx > -1 && devices.size() > 0) {
            devices.remove(idx);
        }

        try {
            // Drops the account-shared record for this MAC, so checkForAcountManagerDevices does
            // not add the device back on the next query.
            if (device instanceof BluetoothChromaDevice) {
                SharedResourceUtil.removeByAddress(mContext, ((BluetoothChromaDevice) device).macAddress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Subscribers learn of the removal only after the database, list and shared record are
        // updated.
        EventBus.getDefault().post(new RemoveDeviceEvent(device));
        return result;
    }


    /**
     * Unpairs a Bluetooth device at system level, then removes it and, for a pair, also its
     * partner. It returns true even when removeDevice reports false. Only the selected device's
     * bond is removed; the partner is removed from the app but not unpaired.
     */
    public boolean removeChromaDeviceFromDb(ChromaDevice device) {
        BluetoothChromaDevice primary = null;

        try {
            if (device instanceof BluetoothChromaDevice) {
                unpairDevice(((BluetoothChromaDevice) device));
                // Waits 400 ms after the bond removal before the app-side removal starts.
                Thread.sleep(400);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // find the other device of the pair
        if (device instanceof BluetoothChromaDevice) {
            BluetoothChromaDevice selected = ((BluetoothChromaDevice) device);
            if (selected.isPair) {
                // The partner is the saved device whose MAC is related to the selected one but not
                // identical to it.
                for (BluetoothChromaDevice candidate : getBluetoothDevices()) {
                    if (BluetoothChromaDevice.isRelated(candidate.macAddress, selected.macAddress) && !selected.macAddress.contentEquals(candidate.macAddress)) {
                        primary = candidate;
                        break;
                    }
                }
                // If no partner was found, primary is still null and removeDevice returns at once.
                removeDevice(primary);
                removeDevice(device);
                return true;
            }
        }
        removeDevice(device);
        return true;
    }

    /**
     * Makes two attempts and swallows every failure. A missing adapter, an invalid MAC or a
     * missing hidden method just leaves the bond in place.
     */
    private void unpairDevice(BluetoothChromaDevice device) {
        // remove the system bond through the hidden removeBond method
        for (int i = 0; i < 2; i++) {
            try {
                BluetoothDevice remote = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.macAddress);
                Method m = remote.getClass().getMethod("removeBond", (Class[]) null);
                m.invoke(remote, (Object[]) null);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the template entry from the USB mapping for a known product ID and throws for an
     * unknown one.
     */
    public ChromaDevice getChromaDeviceByID(int productID) {
        if (C.usbDevicesMapping.indexOfKey(productID) < 0)
            throw new RuntimeException("not supported device");

        return C.usbDevicesMapping.get(productID);
    }

    /**
     * Resolves a USB device through the USB adapter by its product ID only.
     */
    public ChromaDevice getChromaByUsdDevice(UsbDevice usbDevice) {
        int id = usbDevice.getProductId();
        return usbAdapter.getByProductId(id);
    }

    /**
     * Adds devices the app's saved records lack, in two independent phases, so a failure in the
     * first still runs the second. Phase one reads account-shared records and phase two reads
     * devices connected through the system input profile. Each phase adds a device to the list
     * when its MAC, ignoring case, is not listed yet. It saves the device when no saved record has
     * that MAC.
     */
    public void checkForAcountManagerDevices(final Context context) {

        try {
            List<BluetoothChromaDevice> bsaved = razerBluetoothV1Adapter.getSavedDevices();
            List<RazerBluetoothDevice> accountDevices = SharedResourceUtil.getList(mContext);
            if (accountDevices != null && accountDevices.size() > 0) {
                for (RazerBluetoothDevice rbDevice : accountDevices) {
                    boolean isAlreadySaved = false;
                    boolean isAlreadyInList = false;

                    for (BluetoothChromaDevice savedOne : bsaved) {
                        if (savedOne.macAddress.equalsIgnoreCase(rbDevice.address)) {
                            isAlreadySaved = true;
                        }
                    }

                    for (ChromaDevice one : new ArrayList<>(devices)) {
                        if (one instanceof BluetoothChromaDevice) {
                            if (((BluetoothChromaDevice) one).macAddress.equalsIgnoreCase(rbDevice.address)) {
                                isAlreadyInList = true;
                            }
                        }
                    }

                    // Built even when the device is already listed or saved; null means no
                    // supported template matches, and the record is then skipped.
                    BluetoothChromaDevice newOne = createChromaDeviceFromRazerBluetooth(rbDevice);

                    if (!isAlreadyInList && newOne != null) {
                        devices.add(newOne);
                    }
                    // A new shared device is primary unless it is the left one. Only primaries are
                    // saved here, with addNew true, so they can receive a shortcut.
                    if (!isAlreadySaved && newOne != null) {
                        newOne.isShared2 = true;
                        if (!newOne.isLeft)
                            newOne.isPrimary = true;
                        else newOne.isPrimary = false;

                        if (newOne.isPrimary) {
                            saveDeviceChanges(newOne, true);
                        }
                    }
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Synchronized because the profile callback fills it while this method may be reading
            // it.
            final List<BluetoothChromaDevice> alreadySystemPaired = Collections.synchronizedList(new ArrayList<BluetoothChromaDevice>());

            final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            // Establish connection to the proxy
            mBluetoothAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    try {
                        // get all connected devices
                        List<BluetoothDevice> systemConnected = proxy.getConnectedDevices();
                        for (BluetoothDevice bluetoothDevice : systemConnected) {
                            BluetoothChromaDevice chromaOne = RazerBluetoothScanner.createChromaDeviceByBluetoothDeviceProfile(bluetoothDevice);
                            if (chromaOne != null) {
                                alreadySystemPaired.add(chromaOne);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        mBluetoothAdapter.closeProfileProxy(profile, proxy);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Counts down only after the proxy is closed, so a waiting caller resumes
                    // after cleanup.
                    countDownLatch.countDown();
                }

                @Override
                public void onServiceDisconnected(int i) {
                    System.out.println("");
                }
            }, 4); // input device (HID host) profile
            // The callback comes on the main thread, so waiting there would only time out; a
            // query on the main thread leaves these devices to the next query off it.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // Waits at most one second. After a timeout the loop below sees whatever the
                // callback has added so far, possibly nothing.
                countDownLatch.await(1_000, TimeUnit.MILLISECONDS);
            }

            System.out.println("");


            List<BluetoothChromaDevice> bluetoothChromaDevices = razerBluetoothV1Adapter.getSavedDevices();
            // Iterates over a copy, so late additions from the callback cannot break the loop.
            for (BluetoothChromaDevice bluetoothChromaDevice : new ArrayList<>(alreadySystemPaired)) {
                boolean isAlreadySaved = false;
                boolean isAlreadyInList = false;
                for (BluetoothChromaDevice savedOne : bluetoothChromaDevices) {
                    if (savedOne.macAddress.equalsIgnoreCase(bluetoothChromaDevice.macAddress)) {
                        isAlreadySaved = true;
                    }
                }

                for (ChromaDevice one : new ArrayList<>(devices)) {
                    if (one instanceof BluetoothChromaDevice) {
                        if (((BluetoothChromaDevice) one).macAddress.equalsIgnoreCase(bluetoothChromaDevice.macAddress)) {
                            isAlreadyInList = true;
                        }
                    }
                }

                if (!isAlreadyInList) {
                    devices.add(bluetoothChromaDevice);
                }
                // Saved as a new device, which may also create its shortcut.
                if (!isAlreadySaved) {
                    saveDeviceChanges(bluetoothChromaDevice, true);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the list from scratch: connected USB devices first, then the phone's own LEDs,
     * then saved Bluetooth records, then account and system-connected devices. Synchronized, as
     * the start and the dashboard may both run it.
     */
    public synchronized void queryAllDevices() {


        // Cleared first, so devices that have disappeared since the last query are not carried
        // over.
        devices.clear();
        List<UsbChromaDevice> usbDevices = usbAdapter.getConnectedChromaDevices();
        this.devices.addAll(usbDevices);
        if (internalAdapter.isConnected(new RazerPhone2())) {
            this.devices.add(internalAdapter.getOrCreateInstance());
        }
        List<BluetoothChromaDevice> bsaved = razerBluetoothV1Adapter.getSavedDevices();
        for (BluetoothChromaDevice data : bsaved) {

            // A template matches on equal product ID and on edition, where editionId -1 accepts
            // any edition. Every matching template adds its own instance, built from the template
            // and filled from the saved record.
            for (BluetoothChromaDevice one : C.supportedBluetoothDevice) {
                if (data.productId == one.productId && (one.editionId == -1 || one.editionId == data.editionId)) {
                    BluetoothChromaDevice newOne = one.createInstance();
                    newOne = (BluetoothChromaDevice) newOne.cloneAndUpcast(data);
                    devices.add(newOne);
                }
            }
        }
        // Runs last, so its MAC checks see the USB, internal and saved devices already added.
        checkForAcountManagerDevices(mContext);

    }

    /**
     * Finds the first supported template whose product ID and edition fit the advertised device
     * and returns a new instance carrying only the device's MAC. It returns null when none fits.
     */
    public BluetoothChromaDevice createChromaDeviceFromRazerBluetooth(RazerBluetoothDevice bluetoothDevice) {
        for (BluetoothChromaDevice one : C.supportedBluetoothDevice) {
            // Splits the template's product ID into its high and low bytes. For example, 0x1234
            // gives class 0x12 and usage 0x34, and these must equal the device's type and model.
            final byte classid = (byte) (one.productId >> 8);
            final byte usageId = (byte) one.productId;
            try {
                // Reads the edition from the third manufacturer-data byte, masked to 0–255; if
                // that byte is missing, the exception is logged and editionId keeps its previous
                // value.
                bluetoothDevice.editionId = bluetoothDevice.rawManufacturerData[2] & 0xff;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (classid == bluetoothDevice.type && usageId == bluetoothDevice.model) {
                if (one.editionId == -1 || one.editionId == bluetoothDevice.editionId) {
                    final BluetoothChromaDevice newOne = one.createInstance();
                    newOne.macAddress = bluetoothDevice.address;
                    return newOne;
                }
            }
        }

        return null;
    }

    /**
     * Builds fresh instances from the saved Bluetooth records with the same template matching as
     * queryAllDevices. The shared list is neither read nor changed.
     */
    public List<BluetoothChromaDevice> getBluetoothDevices() {
        List<BluetoothChromaDevice> result = new ArrayList<>();
        List<BluetoothChromaDevice> bsaved = razerBluetoothV1Adapter.getSavedDevices();
        for (BluetoothChromaDevice data : bsaved) {

            for (BluetoothChromaDevice one : C.supportedBluetoothDevice) {
                if (data.productId == one.productId && (one.editionId == -1 || one.editionId == data.editionId)) {
                    BluetoothChromaDevice newOne = one.createInstance();
                    newOne = (BluetoothChromaDevice) newOne.cloneAndUpcast(data);
                    result.add(newOne);
                }
            }
        }
        return result;
    }

    /**
     * Keeps devices that are not part of a pair and, of each pair, only the primary.
     */
    public List<BluetoothChromaDevice> getPrimaryBluetoothDevices() {
        List<BluetoothChromaDevice> result = new ArrayList<>();
        List<BluetoothChromaDevice> buffer = getBluetoothDevices();
        for (BluetoothChromaDevice data : buffer) {
            if (!data.isPair || (data.isPair && data.isPrimary))
                result.add(data);
        }
        return result;
    }

    /**
     * Always returns true, whatever the V1 adapter's reinitialization does.
     */
    public boolean reinitObjectBox() {
        razerBluetoothV1Adapter.reInitObjectBox();
        return true;
    }

    public boolean hasBluetoothDevices() {
        return razerBluetoothV1Adapter.hasSavedDevices();
    }


    /**
     * Disconnects saved devices whose notifications are off or unset, through the V1 adapter;
     * devices with notifications on stay connected.
     */
    public void disconnectBluetoothDevices() {
        List<BluetoothChromaDevice> bsaved = razerBluetoothV1Adapter.getSavedDevices();
        for (BluetoothChromaDevice data : bsaved) {
            if (data.notificationOn == null || (data.notificationOn != null && !data.notificationOn)) {
                razerBluetoothV1Adapter.disconnect(data);
            }
        }
    }

    /**
     * Copies the list before iterating and disconnects only Bluetooth devices; USB and internal
     * devices stay connected.
     */
    public void closeAllConnections() {
        for (final ChromaDevice device : new ArrayList<>(devices)) {
            if (device instanceof BluetoothChromaDevice) {
                IDeviceAdapter adapter = getAdapterTypeByProductId(device);
                adapter.disconnect(device);
            }
        }
    }

    /**
     * Compares Bluetooth devices by MAC, ignoring case. For a non-Bluetooth argument it always
     * returns false, and null entries are skipped.
     */
    public boolean isAlreadyIn(ChromaDevice device) {
        for (ChromaDevice one : new ArrayList<>(devices)) {
            if (one == null)
                continue;
            if (one instanceof BluetoothChromaDevice && device instanceof BluetoothChromaDevice) {
                if (((BluetoothChromaDevice) one).macAddress.equalsIgnoreCase(((BluetoothChromaDevice) device).macAddress)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the live synchronized list, not a copy, so callers that iterate it must lock it.
     */
    public List<ChromaDevice> getAllChromaDevice() {
        return devices;
    }

    public List<ChromaDevice> excludeNonPrimary() {
        List<ChromaDevice> result = new ArrayList<>();
        // Locking the list is required for iterating a synchronized list; it also keeps writers
        // out during the loop.
        synchronized (devices) {
            for (ChromaDevice dev : devices) {
                if (dev instanceof BluetoothChromaDevice) {
                    BluetoothChromaDevice one = ((BluetoothChromaDevice) dev);
                    if (one.isPair) {
                        if (one.isPrimary)
                            result.add(dev);
                    } else {
                        result.add(dev);
                    }
                } else result.add(dev);
            }
        }

        return result;
    }

    /**
     * Sends the effect only while chroma is on, but always records it in the device's zones and
     * stores the device. Always returns true.
     */
    public boolean sendStaticEffect(ChromaDevice device, Effect currentEffect, boolean isFinish) {
        IDeviceAdapter adapter = getAdapterTypeByProductId(device);

        if (device.chromaOn) {
            // At the end of an edit, a Bluetooth device first receives the effect without
            // filtering, then through the normal send.
            if (isFinish && device instanceof BluetoothChromaDevice) {
                adapter.sendStaticEffectWithoutFilter(((BluetoothChromaDevice) device), currentEffect);
            }
            adapter.sendStaticEffect(device, currentEffect);
        }

        // A single-profile device keeps only this effect. Otherwise the effect is inserted at
        // position profileTarget in a copy of the zones, which then replaces device.zones.
        if (device.profileNameResource.size() == 1) {
            device.zones = Arrays.asList(currentEffect);
        } else {
            ArrayList<Effect> zones = new ArrayList<>(device.zones);
            zones.remove(currentEffect.profileTarget);
            zones.add(currentEffect.profileTarget, currentEffect);
            device.zones = zones;
        }

        // Stores with addNew false, so this update never creates a shortcut.
        adapter.putToDB(device, false);

        return true;
    }

    /**
     * Always returns true, whatever the adapter does with the request.
     */
    public boolean sendOffLEd(ChromaDevice deviceId) {
        IDeviceAdapter adapter = getAdapterTypeByProductId(deviceId);

        adapter.offEffect(deviceId);
        return true;
    }

    public boolean sendOnLed(ChromaDevice deviceId) {
        IDeviceAdapter adapter = getAdapterTypeByProductId(deviceId);

        adapter.onLED(deviceId);
        return true;
    }

    /**
     * Returns false for non-Bluetooth devices and when the mapped adapter cannot be cast to the V1
     * adapter or its call throws.
     */
    public boolean takeOver(ChromaDevice currentDevice) {
        if (currentDevice instanceof BluetoothChromaDevice) {

            try {
                // Glitter and Paris both take over through their common V1 adapter.
                RazerBluetoothV1Adapter adapter = (RazerBluetoothV1Adapter) getAdapterTypeByProductId(currentDevice);
                return adapter.takeOver(((BluetoothChromaDevice) currentDevice));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else return false;
    }

    /**
     * Tries the Glitter cast first and then the Paris cast. A failed cast is caught and logged, so
     * the device's actual adapter type decides which reset runs. Any other type returns false.
     */
    public boolean factoryReset(ChromaDevice currentDevice) {
        if (currentDevice instanceof BluetoothChromaDevice) {
            try {
                return ((RazerGlitterAdapter) getAdapterTypeByProductId(currentDevice)).factoryReset(currentDevice);
            } catch (Exception e){
                e.printStackTrace();
            }
            try {
                return ((RazerParisAdapter) getAdapterTypeByProductId(currentDevice)).factoryReset(currentDevice);
            } catch (Exception e){
                e.printStackTrace();
            }
            return false;
        } else return false;
    }

    /**
     * Checks for the Paris adapter explicitly and otherwise assumes Glitter. Any other adapter
     * fails the cast, and the method returns false.
     */
    public boolean switchToDFUMode(ChromaDevice currentDevice) {
        if (currentDevice instanceof BluetoothChromaDevice) {
            try {
                IDeviceAdapter adapter = getAdapterTypeByProductId(currentDevice);
                if (adapter instanceof RazerParisAdapter) return ((RazerParisAdapter) adapter).switchToDFUMode(currentDevice);
                return ((RazerGlitterAdapter) adapter).switchToDFUMode(currentDevice);

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else return false;
    }


    /**
     * Stores the device and keeps the ID returned by the adapter. When the device is new and
     * Bluetooth, it may also add a home-screen shortcut. Always returns true.
     */
    public boolean saveDeviceChanges(ChromaDevice currentDevice, boolean addNew) {
        IDeviceAdapter deviceAdapter = getAdapterTypeByProductId(currentDevice);
        currentDevice.id = deviceAdapter.putToDB(currentDevice, addNew);
        if (addNew) {
            if (currentDevice instanceof BluetoothChromaDevice) {
                // The test below reduces to isPair && !isPrimary, so only the secondary member of
                // a pair is skipped.
                BluetoothChromaDevice chromaDevice = (BluetoothChromaDevice) currentDevice;
                // shortcut only for unpaired devices or the primary of a pair
                if (chromaDevice.isPair && (!chromaDevice.isPair || (chromaDevice.isPair && !chromaDevice.isPrimary))) {

                } else {
                    // Skipped only for the same MAC, compared case-sensitively, within 2,000 ms of
                    // its removal. For example, removed at 10,000 and re-added at 11,500 gives no
                    // shortcut, while re-added at 12,500 gives one.
                    if (recentlyRemoved == null
                            || System.currentTimeMillis() - recentlyRemoved.first > 2_000
                            || !(chromaDevice.macAddress.contentEquals(recentlyRemoved.second)))
                        ShortcutHelper.createShortCutForDevice(mContext, currentDevice);
                }

            }
        }
        return true;
    }

    public boolean sendClearFrame(ChromaDevice currentDevice) {
        IDeviceAdapter adapter = getAdapterTypeByProductId(currentDevice);

        adapter.sendClearFrame(currentDevice);
        return true;
    }

    /**
     * Passes the color grid and frame type through unchanged, and the result is always true.
     */
    public boolean sendChromaFrame(ChromaDevice currentDevice, int[][] colors, int type) {
        IDeviceAdapter adapter = getAdapterTypeByProductId(currentDevice);

        adapter.sendChromaFrame(currentDevice, colors, type);
        return true;
    }

    public boolean sendBrightness(ChromaDevice currentDevice, int destI, int brightness) {
        IDeviceAdapter adapter = getAdapterTypeByProductId(currentDevice);
        adapter.sendBrightness(currentDevice, destI, brightness);
        return true;
    }

    /**
     * A pair counts as connected when its primary member is connected. A secondary member
     * therefore reports its primary partner's state, and a disconnected primary reports false. The
     * long lookup used here throws for unmapped product IDs.
     */
    public boolean isConnected(ChromaDevice one) {
        if (one instanceof BluetoothChromaDevice) {

            BluetoothChromaDevice chromaDevice = (BluetoothChromaDevice) one;
            if (chromaDevice.isPair) {
                IDeviceAdapter adapter = getAdapterTypeByProductId(one.productId);
                if (chromaDevice.isPrimary && adapter.isConnected(one)) {
                    return true;
                } else {
                    BluetoothChromaDevice other = (BluetoothChromaDevice) adapter.getOtherPair(one);
                    return other != null && other.isPrimary && adapter.isConnected(other);
                }
            }

        }
        IDeviceAdapter adapter = getAdapterTypeByProductId(one.productId);
        return adapter.isConnected(one);
    }

    /**
     * Unlike isConnected, this also checks the partner without requiring it to be primary.
     */
    public boolean isConnecting(ChromaDevice one) {
        IDeviceAdapter adapter = getAdapterTypeByProductId(one.productId);
        if (adapter.isConnecting(one)) {
            return true;
        } else {
            ChromaDevice device = adapter.getOtherPair(one);
            if (device != null) {
                return adapter.isConnecting(device);
            }
        }
        return false;
    }


    /**
     * Casts the product ID to int for the lookup. SparseArray returns null for an unmapped ID, so
     * callers receive null instead of an exception.
     */
    public IDeviceAdapter getAdapterTypeByProductId(ChromaDevice chromaDevice) {
        long productID = chromaDevice.productId;
        return deviceMapAdapter.get((int) productID);
    }

    /**
     * Unlike the device overload, this throws for an unmapped ID, after the same int cast.
     */
    public IDeviceAdapter getAdapterTypeByProductId(long productID) {

        if (deviceMapAdapter.indexOfKey((int) productID) < 0)
            throw new RuntimeException("not supported deviceID:" + productID);

        return deviceMapAdapter.get((int) productID);
    }

    public RazerUsbAdapter getUsbAdapter() {
        return usbAdapter;
    }

    public RazerBluetoothV1Adapter getBluetoothV1Adapter() {
        return razerBluetoothV1Adapter;
    }

    public RazerBluetoothV2Adapter getBluetoothV2Adapter() {
        return razerBluetoothV2Adapter;
    }

    public RazerParisAdapter getParisAdapter() {
        return parisAdapter;
    }

    /**
     * Updates only the first listed Bluetooth device with the same MAC, compared case-sensitively.
     * An exception on one entry is logged, and the loop moves on to the next entry.
     */
    public void updateListWithDevice(BluetoothChromaDevice bluetoothDevice) {
        for (int i=0;i < devices.size(); i++) {
            try {
                if (devices.get(i) instanceof BluetoothChromaDevice) {
                    if (((BluetoothChromaDevice) devices.get(i)).macAddress.contentEquals(bluetoothDevice.macAddress)) {
                        devices.get(i).updateFrom(bluetoothDevice);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
