/*
 * Calls the page's window._rzrEnableAndroidMk script in the WebLogin's webView three times: after
 * 1.5 s and then twice more at 1 s intervals, each time on the main dispatcher.
 */
package com.tallavik.android.ui.activity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun WebLogin.enableMkAfterPageStart() {
    delay(1500)
    withContext(Dispatchers.Main) {
        webView!!.loadUrl("javascript:window._rzrEnableAndroidMk();")
    }
    delay(1000)
    withContext(Dispatchers.Main) {
        webView!!.loadUrl("javascript:window._rzrEnableAndroidMk();")
    }
    delay(1000)
    withContext(Dispatchers.Main) {
        webView!!.loadUrl("javascript:window._rzrEnableAndroidMk();")
    }
}
