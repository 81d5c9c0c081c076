package com.daltanor.commonbluetooth.base.ble;

import android.bluetooth.le.ScanResult;

import java.util.List;

/**
 * Decides when a blocking scan may end early: true once the results so far hold what is looked
 * for.
 */
public interface SmartScan {
    boolean isPossibleMatch(List<ScanResult> results);
}
