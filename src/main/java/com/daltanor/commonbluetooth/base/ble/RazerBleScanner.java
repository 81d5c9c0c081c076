/*
 * Wraps the Android BLE scanner in two ways. startAsyncScanner and startBatchedAsyncScanner start
 * scans that report straight to a caller's callback and return at once. getSynchronizedResult
 * blocks a background thread: it builds filters from the service UUIDs and extra filters, then
 * scans with the internal scanCallback. It waits on a ScanResultsCallbackLatch until the latch
 * returns, the wait times out or the scan is cancelled. The callback filters each result on its
 * first manufacturer-data entry and adds matches to the latch. cancelPendingOperations, called
 * from another thread, stops the scan and makes the blocking call return an empty list.
 */
package com.daltanor.commonbluetooth.base.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import io.shipbook.shipbooksdk.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class RazerBleScanner {
    private Context mcontext;
    private List<UUID> uuids;
    /**
     * Set by cancelPendingOperations from another thread and read by the callback and by the
     * waiting caller; cleared at the start of each blocking scan and after a cancelled one
     * returns.
     */
    private volatile boolean cancelPendingScan = false;
    private List<ScanFilter> mFilters;
    private Handler handler;
    private BluetoothLeScanner scanner;
    /**
     * Replaced on every blocking scan; the callback and cancelPendingOperations act on whichever
     * latch is current.
     */
    private volatile ScanResultsCallbackLatch resultsCallbackLatch;
    /**
     * -1 disables the check; both ids and scanForLowBitsOnly are copied from the DeviceModelFilter
     * at the start of each blocking scan.
     */
    private volatile int optionalDeviceId = -1;
    private volatile int optionalProductId = -1;
    private volatile boolean scanForLowBitsOnly;

    public RazerBleScanner(Context context) {
        // Keeps the application context rather than the one passed in.
        this.mcontext = context.getApplicationContext();
        this.mFilters = null;
        this.init();
    }

    /**
     * Writes all buffered lines as one log entry, then starts a fresh buffer.
     */
    private Runnable sendLogsRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("scanned device",bufferedLogs.toString());
            bufferedLogs = new StringBuffer();
        }
    };

    StringBuffer bufferedLogs = new StringBuffer();
    private final ScanCallback scanCallback = new ScanCallback() {
        public void onScanResult(int callbackType, final ScanResult result) {
            super.onScanResult(callbackType, result);

            try {
                // Only the first manufacturer-data entry is read; a result without any throws and
                // is caught, so only the logging is skipped.
                int key = result.getScanRecord().getManufacturerSpecificData().keyAt(0);
                byte[] manData = result.getScanRecord().getManufacturerSpecificData().get(key);
                bufferedLogs.append("Razer manufacturer data:" + ByteArrayhelper.toStringFlat(manData) + "|");
                // Removing before reposting pushes the flush back, so the log is written once 200
                // ms pass with no new result.
                handler.removeCallbacks(sendLogsRunnable);
                handler.postDelayed(sendLogsRunnable, 200);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Three cases: a model id filter, optionally narrowed by product id; a product id
            // filter alone; or no filter, which accepts every result.
            if (optionalDeviceId > -1) {
                try {
                    // Missing manufacturer data or an array shorter than two bytes throws here or
                    // below, and the catch drops the result.
                    int key = result.getScanRecord().getManufacturerSpecificData().keyAt(0);
                    byte[] manData = result.getScanRecord().getManufacturerSpecificData().get(key);
                    android.util.Log.e("bitShift", ",mac:" + result.getDevice().getAddress());
                    android.util.Log.e("bitshift", "manufacturer data" + ByteArrayhelper.toStringFlat(manData));
                    // Byte 0 is compared with the product id and byte 1 with the model id.
                    byte actualProdID = manData[0];
                    byte actualModel = manData[1];
                    if (scanForLowBitsOnly) {
                        android.util.Log.e("bitShift", "actualModel:" + ByteArrayhelper.toString(actualModel));
                        // force bit 5-8 off
                        int idx = 8 - 4;
                        // idx is 4, so bits 4 to 7 are cleared and only the low nibble is
                        // compared: 0x3A becomes 0x0A.
                        actualModel &= ~(1 << idx);
                        actualModel &= ~(1 << (idx + 1));
                        actualModel &= ~(1 << (idx + 2));
                        actualModel &= ~(1 << (idx + 3));
                        android.util.Log.e("bitShift", "stripped 4-7bits:" + ByteArrayhelper.toString(actualModel));
                        android.util.Log.e("bitShift", " ");
                        android.util.Log.e("bitShift", " ");
                        android.util.Log.e("bitShift", " \n\n\n");
                    }

                    // The byte is masked to its unsigned value, so 0x80 to 0xFF compare as
                    // 128 to 255.
                    if ((actualModel & 0xFF) == optionalDeviceId) {
                        android.util.Log.e("razer_scan", "deviceIdMatch:" + ByteArrayhelper.toString(manData) + " vs " + optionalDeviceId);
                        // Product id is checked only when it is also set; otherwise a model match
                        // alone is enough.
                        if (optionalProductId > -1) {
                            android.util.Log.e("razer_scan", "productIdMatch:" + ByteArrayhelper.toString(manData) + " vs " + optionalProductId);
                            if ((actualProdID & 0xFF) == optionalProductId) {
                                resultsCallbackLatch.addResult(result);
                            }
                        } else {
                            resultsCallbackLatch.addResult(result);
                        }
                    } else {
                        android.util.Log.e("razer_scan", "deviceIdNOTMatch:" + ByteArrayhelper.toString(manData) + " vs " + optionalDeviceId);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (optionalProductId > -1) {
                try {
                    int key = result.getScanRecord().getManufacturerSpecificData().keyAt(0);
                    byte[] manData = result.getScanRecord().getManufacturerSpecificData().get(key);
                    android.util.Log.e("razer_scan", "productIdMatch:" + ByteArrayhelper.toString(manData) + " vs " + optionalProductId);
                    byte actualProdID = manData[0];
                    if ((actualProdID & 0xFF) == optionalProductId) {
                        resultsCallbackLatch.addResult(result);
                    }
                } catch (Exception e) {
                }
            } else {
                resultsCallbackLatch.addResult(result);
            }
            android.util.Log.e("razer_scan", "found:" + result.getDevice().getAddress() + " name:" + result.getDevice().getName());
            // The latch's own check, or a pending cancel, ends the caller's wait early through
            // forceReturn.
            boolean found = resultsCallbackLatch.possibeFoundMatch();
            android.util.Log.e("razer_scan", "possibleMatch found:" + found);
            if (found || cancelPendingScan) {
                resultsCallbackLatch.forceReturn();
            }
        }

        // Batched results are not forwarded; createScanSettings sets no report delay, so results
        // arrive one at a time through onScanResult.
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // Releases the waiting caller, which then returns whatever the latch has collected.
            resultsCallbackLatch.forceReturn();

        }
    };
    private SmartScan smartScan;

    public RazerBleScanner(Context context, ArrayList<ScanFilter> filters) {
        this.mcontext = context.getApplicationContext();
        this.mFilters = filters;
        this.init();
    }

    public RazerBleScanner(Context context, List<UUID> uuids) {
        this.mcontext = context.getApplicationContext();
        this.uuids = uuids;
        this.init();
    }

    private void init() {
        // new Handler() binds to the looper of the thread running the constructor, so that thread
        // needs a Looper, and sendLogsRunnable runs there.
        this.handler = new Handler();
    }

    public RazerBleScanner(Context context, List<UUID> uuids, SmartScan smartScan) {
        this(context, uuids);
        this.smartScan = smartScan;
        this.init();
    }

    private ScanSettings createScanSettings() {
        // Mode 2 is SCAN_MODE_LOW_LATENCY; every matching advertisement is reported, and
        // aggressive matching reports a device after fewer advertisements.
        return (new ScanSettings.Builder()).setScanMode(2)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE).build();
    }

    /**
     * A positive reportDelayMillis makes results arrive through the callback's onBatchScanResults;
     * the scan uses an empty filter list, so it is unfiltered.
     */
    public boolean startBatchedAsyncScanner(ScanCallback callback, int reportDelayMillis, Integer manufID) {

        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        ScanSettings.Builder settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setReportDelay((long) reportDelayMillis);
        // Returns false without scanning when no LE scanner is available, as when Bluetooth is
        // off.
        if (scanner == null) {
            return false;
        }
        ArrayList<ScanFilter> filters = new ArrayList();
        if (manufID != null) {
            manufID.intValue();
        }

        scanner.startScan(filters, settings.build(), callback);

        return true;
    }

    public boolean cancelBatchedAsyncScanner(ScanCallback callback) {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(callback);
        }
        return true;
    }

    public boolean startAsyncScanner(ScanCallback callback, Integer manufID, int scanMode) {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        ScanSettings.Builder settings = new ScanSettings.Builder().setScanMode(scanMode);
        if (scanner == null) {
            return false;
        }
        List<ScanFilter> filters = new ArrayList<ScanFilter>();
        if (manufID != null && manufID != 0) {
            // One manufacturer filter for each data length 8, 9 and 10 under manufID; a result
            // passing any filter in the list is reported. A null or zero id leaves the list empty,
            // so every device is reported.
            for (int i = 8; i < 11; i++) {
                byte[] tmpinfo = new byte[i];
                ScanFilter filter = new ScanFilter.Builder().setManufacturerData(manufID, tmpinfo, tmpinfo).build();
                filters.add(filter);
            }

        }
        scanner.startScan(filters, settings.build(), callback);
        return true;
    }

    /**
     * Same as the overload above with SCAN_MODE_LOW_LATENCY fixed.
     */
    public boolean startAsyncScanner(ScanCallback callback, Integer manufID) {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        ScanSettings.Builder settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        if (scanner == null) {
            return false;
        }
        List<ScanFilter> filters = new ArrayList<ScanFilter>();
        if (manufID != null && manufID != 0) {
            for (int i = 8; i < 11; i++) {
                byte[] info = new byte[i];
                ScanFilter filter = new ScanFilter.Builder().setManufacturerData(manufID, info, info).build();
                filters.add(filter);
            }

        }
        scanner.startScan(filters, settings.build(), callback);
        return true;
    }


    /**
     * Synchronized so only one blocking scan runs per instance; cancelPendingOperations is not
     * synchronized and can run while a call waits here. Throws if called on the main thread or
     * when Bluetooth is missing or off.
     */
    public synchronized List<ScanResult> getSynchronizedResult(long timeoutMillis, DeviceModelFilter filter) throws BleNotEnabledException, BleNotSupportedException {
        // Filter state is written before the thread and adapter checks, so a call that throws
        // still replaces it.
        cancelPendingScan = false;
        optionalDeviceId = filter.getModelId();
        optionalProductId = filter.getProductType();
        scanForLowBitsOnly = filter.isUseLowBits();
        if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            throw new RuntimeException("don't run on main thread.");
        }
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            throw new BleNotSupportedException();
        }
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            throw new BleNotEnabledException();
        }

        if (smartScan != null) {
            resultsCallbackLatch = new ScanResultsCallbackLatch(smartScan);
        } else {
            resultsCallbackLatch = new ScanResultsCallbackLatch();
        }
        List<ScanFilter> tmpFilters = new ArrayList<ScanFilter>();
        if (uuids != null && !uuids.isEmpty()) {
            for (UUID id : uuids) {
                // One service-UUID filter per id, merged with the extra filters; an empty list
                // scans every device and leaves all filtering to the callback.
                tmpFilters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(id.toString())).build());
            }
        }
        if (mFilters != null && !mFilters.isEmpty()) {
            tmpFilters.addAll(mFilters);
        }
        try {
            scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            scanner.startScan(tmpFilters, createScanSettings(), scanCallback);
            // The wait ends on timeout, on forceReturn, or when startScan throws; exceptions are
            // printed and control still reaches stopScan.
            resultsCallbackLatch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // In its own try, so a failed stop, such as when the scanner lookup returned null,
            // still lets the results be returned.
            scanner.stopScan(scanCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cancelPendingScan) {
            // A cancel during the wait discards whatever was collected.
            cancelPendingScan = false;
            return new ArrayList<ScanResult>(); //cancelled
        }

        for (ScanResult r : resultsCallbackLatch.getResults()) {
            android.util.Log.e("razer_scan", "sorted:" + r.getDevice().getAddress());
        }

        return resultsCallbackLatch.getResults();
    }

    public void cancelPendingOperations() {
        // Set before stopping so a result that arrives meanwhile also forces the latch to return.
        cancelPendingScan = true;
        if (scanCallback != null) {
            scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
            if (resultsCallbackLatch != null) {
                resultsCallbackLatch.forceReturn();
            }
        }
    }

}
