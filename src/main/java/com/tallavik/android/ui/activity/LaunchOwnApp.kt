/*
 * Restarts this app from its own launcher intent with clear-top and new-task flags, and throws if
 * no launch intent exists.
 */
package com.tallavik.android.ui.activity

import android.content.Intent

fun WebLogin.launchOwnApp() {
    val launchIntent = packageManager.getLaunchIntentForPackage(packageName)!!
    launchIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(launchIntent)
}
