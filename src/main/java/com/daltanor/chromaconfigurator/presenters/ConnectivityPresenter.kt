/*
 * Keeps one shared list of Chroma devices in step with the device manager and reports changes to a
 * ConnectivityView. fetchAllDevices collapses bursts of requests into a single delayed queryAll.
 * queryAll compares a snapshot of the manager's devices with currentList on a worker thread,
 * removes the missing ones and adds the new ones. USB adapter callbacks also edit currentList
 * directly and forward events to the view. Bluetooth device removal runs on the IO dispatcher,
 * with AccountModifyReceiver disabled while the database entry is deleted.
 */
package com.daltanor.chromaconfigurator.presenters

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log

import com.daltanor.chromaconfigurator.adapters.IListener
import com.daltanor.chromaconfigurator.model.ChromaDevice
import com.daltanor.chromaconfigurator.model.RazerDeviceManager
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice
import com.daltanor.chromaconfigurator.receivers.AccountModifyReceiver
import com.daltanor.chromaconfigurator.view.ConnectivityView
import com.daltanor.chromaconfigurator.view.activities.ChromaPickerActivity
import com.daltanor.commonbluetooth.base.BasePresenter

import java.util.Collections
import java.util.concurrent.Executors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ConnectivityPresenter(view: ConnectivityView?) : BasePresenter<ConnectivityView>(view), IListener {

    /**
     * Handler on the main looper, so fetchAllDevices can cancel and re-post delayedFetchRunnable
     * from any thread.
     */
    val handlerDelayedFetc = Handler(Looper.getMainLooper())
    /**
     * One worker thread for queryAll; a second run can start on it while the first is suspended in
     * a main-thread view call.
     */
    val singleThreadConnect = Executors.newFixedThreadPool(1).asCoroutineDispatcher()
    val delayedFetchRunnable = Runnable { queryAll() }

    companion object {
        private var presenterInstance: ConnectivityPresenter? = null

        /**
         * Lazily creates an instance with no view attached, so its view() calls reach nothing
         * until a view is set.
         */
        fun getInstance(): ConnectivityPresenter {
            if (presenterInstance == null) {
                presenterInstance = ConnectivityPresenter(null)
            }
            return presenterInstance!!
        }


        /**
         * Lives in the companion, so every presenter instance shares it. The synchronized wrapper
         * guards single calls, and iteration goes over toTypedArray snapshots instead.
         */
        val currentList: MutableList<ChromaDevice> = Collections.synchronizedList(mutableListOf())
    }

    val allChromaDevice: List<ChromaDevice>
        get() {
            return RazerDeviceManager.getInstance().allChromaDevice
        }

    val allDevices: List<ChromaDevice>
        get() {
            return currentList
        }

    override fun onInit(intent: Intent?) {
        super.onInit(intent)
        // Schedules another fetch; if it comes within 300 ms of the one from init, the two become
        // a single queryAll.
        fetchAllDevices("init")
    }



    init {
        // Registers for USB attach, remove and change callbacks before the first fetch is
        // scheduled.
        RazerDeviceManager.getInstance().usbAdapter.setListener(this)
        fetchAllDevices("init")

    }

    fun setAccountListener(context: Context, enable: Boolean) {
        // DONT_KILL_APP changes the manifest receiver's enabled state without stopping the app
        // process.
        context.packageManager.setComponentEnabledSetting(
            ComponentName(context, AccountModifyReceiver::class.java),
            if (enable)  PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
    }

    fun removeChromaDevice(context: Context, chromaDevice: ChromaDevice) {
        GlobalScope.launch(Dispatchers.IO) {
            // Only Bluetooth devices are handled; any other device type is ignored.
            if (chromaDevice is BluetoothChromaDevice) {
                // The receiver stays disabled while the database entry is removed, and re-enabled
                // after, whether or not removal succeeded.
                setAccountListener(context, false)
                if (RazerDeviceManager.getInstance().removeChromaDeviceFromDb(chromaDevice)) {
                    GlobalScope.launch(Dispatchers.Main) {
                        view()?.onDeviceRemoved(chromaDevice)
                    }
                }

                setAccountListener(context, true)
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reports the device that ChromaPickerActivity holds in its static field as changed.
        if (0x7B == requestCode) {
            Log.e("onDeviceChanged", "from onactiveityresult")
            view()?.onDeviceChanged(ChromaPickerActivity.chromaDevice)
        }
    }

    // Drops devices that are no longer known to the device manager and reports all known devices to the view.
    private fun queryAll() {
        GlobalScope.launch(singleThreadConnect) {
            // Copies, so a device attached or removed meanwhile does not break the loops below.
            val devices = ArrayList(allChromaDevice)
            val toBeAdded = mutableListOf<ChromaDevice>()
            val toBeDeleteds = mutableListOf<ChromaDevice>()

            for (allChroma in devices) {
                // Example: the manager has A and B and currentList has B and C; A goes to
                // toBeAdded here and C to toBeDeleteds below.
                if (!currentList.contains(allChroma)) {
                    var devicePresent = false
                    for (currentChroma in currentList.toTypedArray()) {
                        if (currentChroma == allChroma) {
                            devicePresent = true
                            break
                        }
                    }
                    if (!devicePresent) {
                        toBeAdded.add(allChroma)
                    }
                }
            }

            for (currentChroma in currentList.toTypedArray()) {
               var devicePresent = false
                for (allChroma in devices) {
                    if (allChroma == currentChroma) {
                        devicePresent = true
                        break
                    }
                }
                if (!devicePresent) {
                    toBeDeleteds.add(currentChroma)
                }
            }

            for (toDelete in toBeDeleteds) {
                withContext(Dispatchers.Main) {
                    view()?.onDeviceRemoved(toDelete)
                }
                // The view is told before the device leaves currentList.
                currentList.remove(toDelete)
            }
            currentList.addAll(toBeAdded)

            // Reports every device in the snapshot, including ones already shown; in the example
            // the view gets onDeviceAdded for both A and B.
            for (toAdd in devices) {
                withContext(Dispatchers.Main) {
                    view()?.onDeviceAdded(toAdd)
                }
            }
        }
    }
    /**
     * fromWhere is only logged. Example: three calls 100 ms apart give one queryAll, 300 ms after
     * the last call.
     */
    fun fetchAllDevices(fromWhere: String) {
        Log.e("connectivity", "from:$fromWhere")
        handlerDelayedFetc.removeCallbacks(delayedFetchRunnable)
        handlerDelayedFetc.postDelayed(delayedFetchRunnable, 300)

    }

    /**
     * Reads the secure setting listing enabled notification listeners and returns true if it
     * contains this package name. Returns false when the setting is absent.
     */
    private fun isNotificationServiceRunning(): Boolean {
        val contentResolver = view()?.context?.contentResolver
        val enabledNotificationListeners =
            Settings.Secure.getString(contentResolver, "enabled_notification_listeners")
        val packageName = view()?.context?.packageName
        return enabledNotificationListeners != null && enabledNotificationListeners.contains(
            packageName!!
        )
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDeviceBrightnessChange(chromaDevice: ChromaDevice?, zone: Int, newBrightess: Int) {
    }

    override fun onDeviceChromaOFFOn(chromaDevice: ChromaDevice?, chromaON: Boolean) {
    }

    override fun onChromaDeviceRemoved(chromaDevice: ChromaDevice) {
        // Runs on the adapter's calling thread, not on the worker thread used by queryAll.
        currentList.remove(chromaDevice)
        view()?.onDeviceRemoved(chromaDevice)

    }
    /**
     * Device takeover and effect changes are shown to the view as ordinary device changes.
     */
    override fun onDeviceTakeOver(chromaDevice: ChromaDevice?) { view()?.onDeviceChanged(chromaDevice) }

    override fun onChromaDeviceChanged(chromaDevice: ChromaDevice?) {
        Log.e("onDeviceChanged", "from onChromaDeviceChanged connectivity presenter")
        view()?.onDeviceChanged(chromaDevice)
    }

    override fun onDeviceEffectChange(chromaDevice: ChromaDevice?) {
        view()?.onDeviceChanged(chromaDevice)
    }

    override fun onChromaDisconnected(chromaDevice: ChromaDevice?) {
        println()
    }

    override fun onChromaDeviceAttached(chromaDevice: ChromaDevice) {

        // Appended without a presence check; a later queryAll adds only devices that are not
        // already in the list.
        currentList.add(chromaDevice)
        view()?.onDeviceAdded(chromaDevice)
    }
}
