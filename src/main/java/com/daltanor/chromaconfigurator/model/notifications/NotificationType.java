/*
 * Kinds of notification rule; rules store the ordinal, so order matters.
 */
package com.daltanor.chromaconfigurator.model.notifications;

public enum NotificationType {

    NOTIFICATION_INCOMING_CALL,
    NOTIFICATION_SMS,
    NOTIFICATION_ALARM,
    NOTICATION_APPLICATION_SPECIFIC

}
