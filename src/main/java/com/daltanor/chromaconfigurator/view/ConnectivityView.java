/*
 * Callbacks for devices that are added, changed, removed or disconnected, for the list being
 * loaded, refreshed or found empty, for a Bluetooth device that is connecting, and for USB
 * permission being granted or denied.
 */
package com.daltanor.chromaconfigurator.view;

import com.daltanor.chromaconfigurator.model.ChromaDevice;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice;
import com.daltanor.commonbluetooth.base.BaseView;

import java.util.ArrayList;

/**
 * A screen that lists the devices and follows their connection state.
 */
public interface ConnectivityView extends BaseView {
    void onDeviceAdded(ChromaDevice chromaDevice);

    void onDeviceChanged(ChromaDevice chromaDevice);

    void onDeviceRemoved(ChromaDevice chromaDevice);

    void onDeviceDisconnected(ChromaDevice chromaDevice);

    void onDevicesLoaded(ArrayList<ChromaDevice> devices);

    void connecting(BluetoothChromaDevice device);

    void onListempty();

    void onRefreshList();

    void onBluetoothConnectionRefresh();

    void usbPermissionGranted();

    void usbPermissionDenied();
}
