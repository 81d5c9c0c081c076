/*
 * Callbacks a presenter uses to update a Bluetooth scanning screen. They cover the scan's start,
 * stop, timeout and results, the Bluetooth-on and location-permission prerequisites, bonding and
 * completion. Only locationNotEnabled has a default, which is empty, so implementers may leave it
 * out and must implement every other method.
 */
package com.daltanor.commonbluetooth.base.bluetooth.view;

import android.bluetooth.le.ScanResult;

import com.daltanor.commonbluetooth.base.BaseView;
import com.daltanor.commonbluetooth.base.bluetooth.PermissionType;

import java.util.List;

/**
 * The screen a RazerBluetoothScanPresenter drives: scan progress, results and the Bluetooth and
 * location prerequisites.
 */
public interface BluetoothScanView extends BaseView {
    void scanStart();

    void scanStop();

    void showSearching();

    void scanTimeOut();

    void scanTimeOut(int errorCode);

    void result(List<ScanResult> results);

    void onBluetoothNotEnabled();

    void onBluetoothUserEnabled();

    void permissionButtonEnable();

    void permissionButtonDisable();

    void permissionRequired(PermissionType type);

    void prerequisitComplete();

    void createdABond();

    void locationPermissionGranted();

    void done();

    default void locationNotEnabled() {
    }
}
