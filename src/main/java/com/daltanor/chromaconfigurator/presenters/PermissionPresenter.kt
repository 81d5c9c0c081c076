/*
 * This presenter handles the permission screen. It opens notification-listener settings when the
 * app is not an enabled listener, and it asks for RECORD_AUDIO on one matching device model with
 * request code 32. It reports an audio denial to the view. On each new intent it tells the view
 * whether the attached USB device has permission. Context-based steps depend on view() giving a
 * context, and view callbacks are skipped when it is null.
 */
package com.daltanor.chromaconfigurator.presenters

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.daltanor.chromaconfigurator.model.RazerDeviceManager
import com.daltanor.chromaconfigurator.view.NotificationPermissionView
import com.daltanor.commonbluetooth.base.BasePresenter

class PermissionPresenter(view: NotificationPermissionView) : BasePresenter<NotificationPermissionView>(view) {

    override fun onInit(intent: Intent?) {
        super.onInit(intent)
    }

    override fun onResume() {
        super.onResume()
    }

    fun showNotificationAccess() {
        if (!isNotificationServiceRunning()) {
            view()?.context?.let {
                ContextCompat.startActivity(it, Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), null)
            }
        }
        // Only the exact manufacturer "Razer" and model "phone 2" reach the audio request.
        if (Build.MANUFACTURER
            .contentEquals("Razer") && Build.MODEL.contentEquals("phone 2")
        ) {
            val permission = view()?.context?.let {
                ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.RECORD_AUDIO
                )
            }
            // With no view, permission is null, which is not GRANTED, so the request is tried. The
            // cast then throws, and the empty catch absorbs it.
            if (permission != PackageManager.PERMISSION_GRANTED) {

                try {
                    ActivityCompat.requestPermissions(view()?.context as Activity, arrayOf<String>(Manifest.permission.RECORD_AUDIO), 32)
                } catch (e: Exception) {
                }

            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 32 matches the request code used in showNotificationAccess.
        if (requestCode == 32) {
            // An empty result, as from a cancelled request, reports nothing.
            if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                view()?.audioPermissionNotGranted()
            }
        }
    }


    fun isNotificationServiceRunning(): Boolean {
        val contentResolver = view()?.context?.contentResolver
        val enabledNotificationListeners = Settings.Secure.getString(contentResolver, "enabled_notification_listeners")
        val packageName = view()?.context?.packageName;
        // The check is a substring match of the package name inside the listener setting string.
        return enabledNotificationListeners != null && enabledNotificationListeners.contains(packageName!!);
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        commonPermission(intent)
    }

    /**
     * Permission is granted only if the intent carries a UsbDevice and the adapter has permission
     * for its product id. A missing extra counts as denied.
     */
    private fun commonPermission(intent: Intent?) {
        if (intent == null) return
        val dev: UsbDevice? = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)
        if (dev != null && RazerDeviceManager.getInstance().usbAdapter.hasPermission(dev.getProductId())) {
            view()?.notifactionPermissionGranted()
        } else {
            view()?.notificationPermissionDenied()
        }
    }
}
