/*
 * Holds one notification-effect rule stored through ObjectBox: the color, flash count, speed and
 * on flag to apply, plus a package name that match compares against an incoming status-bar
 * notification.
 */
package com.daltanor.chromaconfigurator.model.notifications;

import android.graphics.Color;
import android.service.notification.StatusBarNotification;

import java.util.Date;

public final class ChromaNotification {
    Long id;

    public int color = Color.parseColor("#44d62c");

    public int flashCount = 5;
    public Boolean on = true;
    public double speed = 0.5;
    public String name = "app specific";
    public String packageName;
    /**
     * Stores the enum ordinal, and getType indexes NotificationType.values() with it, so
     * reordering the enum changes what stored rows decode to.
     */
    public int type = NotificationType.NOTICATION_APPLICATION_SPECIFIC.ordinal();

    public Date createdAt = new Date();

    public NotificationType getType() {
        return NotificationType.values()[type];
    }


    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public int getColor() {
        return color;
    }

    public boolean match(StatusBarNotification sbn) {
        // Exact, case-sensitive comparison of package names; no other field of the notification is
        // checked.
        return sbn.getPackageName().contentEquals(packageName);
    }
}
