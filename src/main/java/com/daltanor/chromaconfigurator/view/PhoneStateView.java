package com.daltanor.chromaconfigurator.view;

import com.daltanor.commonbluetooth.base.BaseView;

/**
 * Shows the phone's do-not-disturb and battery-saver state.
 */
public interface PhoneStateView extends BaseView {
    void onDonotDisturbState(boolean on);

    void onBatterySaverState(boolean on);
}
