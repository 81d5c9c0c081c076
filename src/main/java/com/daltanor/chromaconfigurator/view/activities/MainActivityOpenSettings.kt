/*
 * Opens SettingsActivity from MainActivity, with the "showForgot" extra true only when
 * excludeNonPrimary returns at least one device. The start is switched to the main dispatcher, so
 * it can be called from a background coroutine.
 */
package com.daltanor.chromaconfigurator.view.activities

import android.content.Intent

import com.daltanor.chromaconfigurator.model.RazerDeviceManager
import com.daltanor.chromaconfigurator.view.activities.settings.SettingsActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.openSettings() {
    val intent = Intent(this, SettingsActivity::class.java)
    intent.putExtra("showForgot", RazerDeviceManager.getInstance().excludeNonPrimary().size > 0)
    withContext(Dispatchers.Main) {
        startActivity(intent)
    }
}
