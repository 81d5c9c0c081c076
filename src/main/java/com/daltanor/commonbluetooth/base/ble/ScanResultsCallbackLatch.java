package com.daltanor.commonbluetooth.base.ble;

import android.bluetooth.le.ScanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Collects the results of one blocking scan, one per device address (the latest advertisement
 * wins), and opens when forced or when the SmartScan sees a possible match.
 */
public class ScanResultsCallbackLatch extends CountDownLatch {
    private final SmartScan smartScan;
    private final Map<String, ScanResult> results = new LinkedHashMap<>();

    public ScanResultsCallbackLatch() {
        this(null);
    }

    public ScanResultsCallbackLatch(SmartScan smartScan) {
        super(1);
        this.smartScan = smartScan;
    }

    public synchronized void addResult(ScanResult result) {
        results.put(result.getDevice().getAddress(), result);
    }

    /**
     * Without a SmartScan the scan always runs to its timeout.
     */
    public boolean possibeFoundMatch() {
        return smartScan != null && smartScan.isPossibleMatch(getResults());
    }

    public void forceReturn() {
        countDown();
    }

    /**
     * The results, strongest signal first.
     */
    public synchronized List<ScanResult> getResults() {
        List<ScanResult> sorted = new ArrayList<>(results.values());
        Collections.sort(sorted, (a, b) -> Integer.compare(b.getRssi(), a.getRssi()));
        return sorted;
    }
}
