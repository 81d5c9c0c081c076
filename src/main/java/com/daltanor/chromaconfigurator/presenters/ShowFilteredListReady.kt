/*
 * This sorts the apps in place by lower-cased name, then hands the list to the view.
 */
package com.daltanor.chromaconfigurator.presenters

import com.daltanor.chromaconfigurator.model.OtherApp

fun NotificationEffectPresenter.showFilteredListReady(execlusive: ArrayList<OtherApp>) {
    if (execlusive.size > 1) {
        execlusive.sortBy { it.appname.lowercase() }

    }
    view()?.appslistReady(execlusive)
}
