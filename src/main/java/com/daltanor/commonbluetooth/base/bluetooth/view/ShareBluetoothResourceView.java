package com.daltanor.commonbluetooth.base.bluetooth.view;

import com.daltanor.commonbluetooth.base.BaseView;

/**
 * The view of a ShareBluetoothDevicesPresenter.
 */
public interface ShareBluetoothResourceView extends BaseView {
}
