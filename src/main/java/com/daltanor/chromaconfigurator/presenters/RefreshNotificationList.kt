/*
 * This passes thirdPartyNotificationlist to the view, if one is attached.
 */
package com.daltanor.chromaconfigurator.presenters

fun NotificationEffectPresenter.refreshNotificationList() {
    view()?.onNotificationListRefresh(thirdPartyNotificationlist)
}
