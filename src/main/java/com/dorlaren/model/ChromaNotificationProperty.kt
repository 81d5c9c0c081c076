/*
 * Serializable data holder pairing a notification name with its show and checked flags.
 */
package com.dorlaren.model

import java.io.Serializable

data class ChromaNotificationProperty(
    val notificationName: String = "",
    val showNotification: Boolean,
    var isNotificationChecked: Boolean
) : Serializable
