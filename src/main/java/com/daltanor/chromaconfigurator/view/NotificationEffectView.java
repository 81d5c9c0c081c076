package com.daltanor.chromaconfigurator.view;

import com.daltanor.chromaconfigurator.model.OtherApp;
import com.daltanor.chromaconfigurator.model.notifications.ChromaNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification-lighting list: built-in and per-app entries, and the launchable apps to add.
 */
public interface NotificationEffectView extends EffectView {
    void gettinAllApps();

    void appslistReady(ArrayList<OtherApp> apps);

    void cannotBeRemoved();

    void onNotificationListRefresh(List<ChromaNotification> list);

    void onNotificationListReady(List<ChromaNotification> list);
}
