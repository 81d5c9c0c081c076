/*
 * Reloads the WebLogin page by delegating to its no-argument loadUrl.
 */
package com.tallavik.android.ui.activity

fun WebLogin.loadPageAfterCopy() {
    loadUrl()
}
