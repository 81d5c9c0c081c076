package com.daltanor.chromaconfigurator.view;

import com.daltanor.commonbluetooth.base.BaseView;

/**
 * Told by PermissionPresenter whether notification access and audio recording are granted.
 */
public interface NotificationPermissionView extends BaseView {
    void notifactionPermissionGranted();

    void notificationPermissionDenied();

    void audioPermissionNotGranted();
}
