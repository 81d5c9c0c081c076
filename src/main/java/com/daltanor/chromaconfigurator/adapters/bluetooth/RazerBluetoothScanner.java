/*
 * Finds supported devices over BLE and turns scan data into device instances. scanChromaDevices
 * runs a filtered low-latency scan for up to 3 s and keeps the first ScanResult per address.
 * createChromaDeviceByScanResult matches advertised service UUIDs against
 * C.supportedBluetoothDevice, then checks product and edition in the manufacturer data.
 * createChromaDeviceByBluetoothDeviceProfile does a similar match for a known BluetoothDevice by
 * name and its first UUID. The static scanLatch links a scan to stopScanImeadately, and counting
 * it down ends the wait early and empties the result.
 */
package com.daltanor.chromaconfigurator.adapters.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.ParcelUuid;
import android.util.Log;

import com.daltanor.chromaconfigurator.constants.C;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Glitter;
import com.daltanor.commonbluetooth.base.ble.ByteArrayhelper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RazerBluetoothScanner {
    /**
     * Replaced at the start of each scan and never reset to null, so after the first scan
     * stopScanImeadately keeps returning true.
     */
    private static CountDownLatch scanLatch;

    /**
     * Requires a non-null name containing the vendor word in any case, plus at least one UUID;
     * only the first UUID is compared. The first matching supported type wins, and Glitter types
     * also need "argb" in the name.
     */
    public static BluetoothChromaDevice createChromaDeviceByBluetoothDeviceProfile(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice.getName() == null) {
            return null;
        }
        if (!bluetoothDevice.getName().toLowerCase().contains("razer")) {
            return null;
        }
        if (bluetoothDevice.getUuids() == null) {
            return null;
        }
        if (bluetoothDevice.getUuids().length == 0) {
            return null;
        }

        ParcelUuid uuid = bluetoothDevice.getUuids()[0];

        for (BluetoothChromaDevice blDevice : C.supportedBluetoothDevice) {
            if (uuid.toString().equalsIgnoreCase(blDevice.scanningService)) {
                System.out.println("");
                if (blDevice instanceof Glitter) {
                    if (bluetoothDevice.getName() != null && !bluetoothDevice.getName().toLowerCase().contains("argb")) {
                        return null;
                    }
                }
                BluetoothChromaDevice device = (BluetoothChromaDevice) blDevice.createInstance();
                device.macAddress = bluetoothDevice.getAddress();
                return device;
            }
        }
        return null;
    }

    /**
     * Supported types are tried in list order, and for each one every advertised UUID is checked.
     * A match with productId > 0 must also pass the manufacturer data checks before an instance is
     * built; any exception there, such as missing data or fewer than 3 bytes, skips that UUID.
     */
    public static BluetoothChromaDevice createChromaDeviceByScanResult(ScanResult scanResult) {
        BluetoothChromaDevice result;
        ScanRecord scanRecord = scanResult.getScanRecord();
        if (scanRecord == null || scanResult.getScanRecord().getServiceUuids() == null) {
            System.out.println("");
            return null;
        }

        for (BluetoothChromaDevice bluetoothChromaDevice : C.supportedBluetoothDevice) {
            Log.e("blescan", "trying device:" + bluetoothChromaDevice.getClass().getName());

            for (ParcelUuid uuid : scanResult.getScanRecord().getServiceUuids()) {
                if (bluetoothChromaDevice.scanningService.equalsIgnoreCase(uuid.toString())) {
                    byte[] manufData = null;
                    if(bluetoothChromaDevice.productId >0){
                        try {
                            short uniqueID = (short) bluetoothChromaDevice.productId;
                            ByteBuffer t = ByteBuffer.allocate(2);
                            scanResult.getScanRecord().getManufacturerSpecificData();
                            manufData = scanResult.getScanRecord().getManufacturerSpecificData().valueAt(0);
                            Log.e("blescan", "manuf:" + ByteArrayhelper.toString(manufData));

                            // ByteBuffer defaults to big-endian, so bytes 0x00 0x5A read as 90;
                            // this is compared against productId truncated to a short.
                            short tempConfirmationId =t.put(new byte[]{manufData[0], manufData[1]}).getShort(0);
                            if(uniqueID != tempConfirmationId) {
                                Log.e("blescan", "manuf:" + ByteArrayhelper.toString(manufData) + " doesnt match. skipping type:" + uniqueID +" typeScan:"+tempConfirmationId);
                                continue;
                            }

                            if(bluetoothChromaDevice.editionId > -1) {
                                // Byte 2 is read unsigned, so 0xFF compares as 255 against
                                // editionId.
                                int editionScan = manufData[2] & 0xff;
                                Log.e("blescan", "edition:" + bluetoothChromaDevice.editionId + " from manufacturer scan"+editionScan);
                                if(bluetoothChromaDevice.editionId != editionScan) {
                                    continue;
                                }
                            }
                        } catch (Exception ex) {
                            // unreadable manufacturer data: skip this candidate
                            ex.printStackTrace();
                            continue;
                        }
                    }
                    result = (BluetoothChromaDevice) bluetoothChromaDevice.createInstance();
                    Log.e("scan", "matched with" + result.getClass().getName());
                    result.macAddress = scanResult.getDevice().getAddress();
                    result.lastRssi = scanResult.getRssi();
                    result.languageTag = Locale.getDefault().toLanguageTag();
                    try {
                        // The last manufacturer byte sets GRS. For types without productId,
                        // manufData is still null, so this throws, the exception is caught, and
                        // GRS is left unset.
                        result.setGrs(manufData[manufData.length - 1]);
                        Log.e("blescan", "grs set primary" + result.isPrimary + " left:" + result.isLeft);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return result;
                }
            }
        }
        return null;
    }

    public static ArrayList<ScanFilter> createFilterForSupportedDevices() {
        // Types whose createScanFilter returns null add no filter.
        ArrayList<ScanFilter> scanFilters = new ArrayList<>();
        for (BluetoothChromaDevice bluetoothChromaDevice : C.supportedBluetoothDevice) {
            ScanFilter filter = bluetoothChromaDevice.createScanFilter();
            if (filter != null) {
                scanFilters.add(filter);
            }
        }
        return scanFilters;
    }


    /**
     * Not synchronized, so it can run while scanChromaDevices holds the class lock. Counting a
     * latch already at zero has no effect.
     */
    static boolean stopScanImeadately() {
        CountDownLatch latch = scanLatch;
        if (latch != null) {
            try {
                latch.countDown();
            } catch (Exception e) {
            }

            return true;
        }
        return false;
    }

    static boolean isBluetoothReady() {
        return (BluetoothAdapter.getDefaultAdapter()!= null && BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    /**
     * The class lock allows only one scan at a time; a second caller blocks until the first
     * finishes.
     */
    synchronized static ArrayList<ScanResult> scanChromaDevices() {
        if (!RazerBluetoothScanner.isBluetoothReady())
            return new ArrayList<>();

        if (BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner() == null) {
            return new ArrayList<>();
        }
        final BluetoothLeScanner bluetoothLeScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();

        ArrayList<ScanFilter> scanFilters = RazerBluetoothScanner.createFilterForSupportedDevices();

        ScanSettings scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                .build();

        final ArrayList<ScanResult> results = new ArrayList<>();
        // Keeps only the first result per address, so later sightings with newer RSSI are dropped.
        HashSet<String> alreadyAdded = new HashSet<>();
        final ScanCallback scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                if(!alreadyAdded.contains(result.getDevice().getAddress())) {
                    results.add(result);
                    alreadyAdded.add(result.getDevice().getAddress());
                }

                Log.e("scan", "result" + result.toString());
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
            }
        };


        // The latch is created before startScan, so a stop request made during this scan counts
        // down this scan's latch.
        scanLatch = new CountDownLatch(1);

        bluetoothLeScanner.startScan(scanFilters, scanSettings, scanCallback);
        boolean minimumPassed = false;
        try {
            // true only when stopped early. The normal 3000 ms timeout returns false, and an
            // interrupt also leaves false, so the collected results are returned.
            minimumPassed = scanLatch.await(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        bluetoothLeScanner.stopScan(scanCallback);

        // An early stop discards everything found so far.
        if (minimumPassed) {
            return new ArrayList<>();
        }
        if (results.isEmpty()) {
            return new ArrayList<>();
        }

        return results;
    }
}
