package com.daltanor.chromaconfigurator.services;

import android.content.Context;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.daltanor.chromaconfigurator.model.ChromaDevice;
import com.daltanor.chromaconfigurator.model.RazerDeviceManager;
import com.daltanor.chromaconfigurator.presenters.NotificationEffectPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification listener: hands every posted and removed notification, with the manager's current
 * devices, to NotificationEffectPresenter, which flashes the devices.
 */
public class RazerNotificationEffectService extends NotificationListenerService {

    public static void start(Context context) {
        context.startService(new Intent(context, RazerNotificationEffectService.class));
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        NotificationEffectPresenter.Companion.getInstance().notificationReceived(this, sbn, devices());
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        NotificationEffectPresenter.Companion.getInstance().notificationRemoved(sbn, devices());
    }

    /**
     * A copy, so the presenter can walk it while the manager's list changes.
     */
    private List<ChromaDevice> devices() {
        RazerDeviceManager manager = RazerDeviceManager.getInstance();
        return manager == null ? new ArrayList<>() : new ArrayList<>(manager.getAllChromaDevice());
    }
}
