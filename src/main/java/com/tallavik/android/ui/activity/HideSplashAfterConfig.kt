/*
 * Hides the WebLogin splash fragment by delegating to hideSplashFragment.
 */
package com.tallavik.android.ui.activity

fun WebLogin.hideSplashAfterConfig() {
    hideSplashFragment()
}
