/*
 * This stores lastNotificationChange in notificationBox on a background coroutine. Only after that
 * put does it refresh the list on the main thread.
 */
package com.daltanor.chromaconfigurator.presenters

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun NotificationEffectPresenter.updateNotificationBox() = GlobalScope.launch {
    notificationBox.put(lastNotificationChange)
    withContext(Dispatchers.Main) {
        refreshNotificationList()
    }
}
