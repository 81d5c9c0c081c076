/*
 * Keeps a connectivity view in step with the device adapters, acting as a listener on every
 * Bluetooth V1 adapter and on the USB adapter, and as an EventBus subscriber. On resume it queries
 * the device manager, starts connections for recently added Bluetooth devices, sets each device's
 * connection_state to 1 or -1 and hands the list to the view. Most adapter callbacks are forwarded
 * to the view through a main-thread coroutine. A companion singleton owns a shared synchronized
 * device list and a started HandlerThread. The calls must come in order: onInit registers EventBus
 * and the listeners, onPause removes the listeners, onResume adds them again, and onDestroy
 * unregisters EventBus.
 */
package com.daltanor.chromaconfigurator.presenters

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.provider.Settings
import android.util.Log

import com.daltanor.chromaconfigurator.adapters.IDeviceAdapter
import com.daltanor.chromaconfigurator.adapters.IListener
import com.daltanor.chromaconfigurator.adapters.bluetooth.RazerBluetoothV1Adapter
import com.daltanor.chromaconfigurator.model.ChromaDevice
import com.daltanor.chromaconfigurator.model.RazerDeviceManager
import com.daltanor.chromaconfigurator.model.ReconnectedEvent
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Glitter
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Paris
import com.daltanor.chromaconfigurator.receivers.AccountModifyReceiver
import com.daltanor.chromaconfigurator.utils.SharedDeviceUtil
import com.daltanor.chromaconfigurator.view.ConnectivityView
import com.daltanor.chromaconfigurator.view.activities.ChromaPickerActivity
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.commonbluetooth.base.model.SharedResourceUtil

import java.util.Collections

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DashboardConnectivityPresenter(view: ConnectivityView?) : BasePresenter<ConnectivityView>(view),
    IListener {

    /**
     * connect writes this field from an IO coroutine and onResume reads it on the main thread, so
     * it is volatile to make those writes visible. It is set when a connect starts, cleared only
     * after a successful connect, and left set when the connect fails.
     */
    @Volatile
    var currentChromaDeviceConnecting: BluetoothChromaDevice? = null

    /**
     * Bound to the main looper. connect uses it to deliver its result to the view from the IO
     * coroutine.
     */
    var uiHandler: Handler = Handler(Looper.getMainLooper())


    companion object {
        // Built on the first getInstance call, with a null view.
        private var presenterInstance: DashboardConnectivityPresenter? = null

        private var outsideHandler:
                Handler? = null

        // The companion init starts this thread. A HandlerThread that has not been started has no
        // looper, and onInit builds outsideHandler from its looper.
        private var newOutSideThread: HandlerThread = HandlerThread("delayHandler")


        // Every presenter instance shares this list. Single add and remove calls are synchronized,
        // but iterating over it needs external locking.
        private var currentList: MutableList<ChromaDevice> = Collections.synchronizedList(mutableListOf<ChromaDevice>())

        // Returns the live list rather than a copy, so callers see later attach and remove
        // changes.
        fun getCurrentList(): MutableList<ChromaDevice> {
            return currentList
        }

        fun getInstance() : DashboardConnectivityPresenter {
            if(presenterInstance == null){
                presenterInstance =
                    DashboardConnectivityPresenter(
                        null
                    )
            }
            return presenterInstance!!
        }



        init {
            newOutSideThread.start()

        }
    }


    /**
     * Walks the adapters by index and registers this presenter only on RazerBluetoothV1Adapter
     * instances. The USB adapter takes a single listener through setListener. This runs from both
     * onInit and onResume.
     */
    fun initListeners() {
        for (index in 0 until RazerDeviceManager.deviceMapAdapter.size()) {
            val razerBluetoothAdapter =
                RazerDeviceManager.deviceMapAdapter.valueAt(index)
            if (razerBluetoothAdapter is RazerBluetoothV1Adapter) {
                razerBluetoothAdapter.addListener(this)
            }
        }
        RazerDeviceManager.getInstance().getUsbAdapter().setListener(this)
    }

    /**
     * Mirrors initListeners. Setting the USB listener to null clears whatever listener was there,
     * not just this presenter.
     */
    private fun removeListeners() {
        for (index in 0 until RazerDeviceManager.deviceMapAdapter.size()) {
            val razerBluetoothAdapter =
                RazerDeviceManager.deviceMapAdapter.valueAt(index)
            if (razerBluetoothAdapter is RazerBluetoothV1Adapter) {
                razerBluetoothAdapter.removeListener(this)
            }
        }
        RazerDeviceManager.getInstance().getUsbAdapter().setListener(null)


    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so the view is touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReconnectEvent(event: ReconnectedEvent) {
        view()?.onDeviceChanged(event.chromaDevice)
    }

    private fun getAllChromaDevice(): List<ChromaDevice> {
        return RazerDeviceManager.getInstance().getAllChromaDevice()
    }

    /**
     * Returns the shared currentList, which is built from attach and remove callbacks, not the
     * manager's device query.
     */
    fun getAllDevices(): List<ChromaDevice> {
        return currentList
    }

    override fun onInit(intent: Intent?) {
        super.onInit(intent)


        outsideHandler = Handler(newOutSideThread.looper)
        // EventBus throws if the subscriber is already registered, so a repeated onInit is
        // swallowed here.
        try {
            EventBus.getDefault().register(this)
        } catch (e: java.lang.Exception) {
        }


        initListeners()



    }

    override fun onPause() {


        removeListeners()

    }

    /**
     * Marking the device as connecting first is what lets onResume skip a reload while a Glitter
     * or Paris connect is still running.
     */
    fun connect(chromaDevice: BluetoothChromaDevice, fromUI : Boolean = false) {
        Log.e("glitter","connect fired")
        currentChromaDeviceConnecting = chromaDevice


        var connection_state = chromaDevice.connection_state
        var adapter: IDeviceAdapter
        try {
            adapter = RazerDeviceManager.getInstance()
                .getAdapterTypeByProductId(chromaDevice.productId.toLong())
        } catch (e: Exception) {
            GlobalScope.launch(Dispatchers.Main) {
                chromaDevice.connection_state = -1
                view()?.onDeviceChanged(chromaDevice)
            }

            return
        }

        GlobalScope.launch(Dispatchers.IO) {
            Log.e("glitter","onpost")

                // This blocks on the IO dispatcher. On success the MAC address is recorded through
                // SharedResourceUtil. On failure the device stays marked as connecting.
                if (adapter.connect(chromaDevice)) {
                    currentChromaDeviceConnecting = null
                    chromaDevice.connection_state = 1
                    view()?.context?.let { SharedResourceUtil.updateConnection(it, chromaDevice.macAddress) }
                } else {
                    chromaDevice.connection_state = -1
                    currentChromaDeviceConnecting = chromaDevice
                }
                // The view is notified on both success and failure, on the main thread.
                uiHandler.post {
                    view()?.onDeviceChanged(chromaDevice)
                }
            }

    }

    internal fun setAccountListener(context: Context, enable: Boolean) {
        // Turns the AccountModifyReceiver manifest component on or off. DONT_KILL_APP keeps the
        // process running through the change.
        context.getPackageManager()
            .setComponentEnabledSetting(
                ComponentName(
                    context,
                    AccountModifyReceiver::class.java
                ),
                if (enable)
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                else
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
            )
    }



    fun removeChromaDevice(context: Context, chromaDevice: ChromaDevice) {
        GlobalScope.launch(Dispatchers.IO) {
            // Only Bluetooth devices are removed from the database and from shared resources. The
            // view gets onDeviceRemoved for any device type.
            if (chromaDevice is BluetoothChromaDevice) {
                RazerDeviceManager.getInstance().removeChromaDeviceFromDb(chromaDevice)
                delay(1000)
                // The receiver is off only while removeByAddress runs. It is turned back on even
                // when that call throws, because the exception is caught first.
                setAccountListener(context, false)
                try {
                    SharedResourceUtil.removeByAddress(context, chromaDevice.macAddress)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                setAccountListener(context, true)
            }

            GlobalScope.launch(Dispatchers.Main) {
                view()?.onDeviceRemoved(chromaDevice)

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request code 123, the view is refreshed with the device held statically by
        // ChromaPickerActivity.
        if (123 == requestCode) {
            Log.e("onDeviceChanged", "onActivityResultzx ")
            view()?.onDeviceChanged(
                ChromaPickerActivity.chromaDevice
            )
        }
    }

    private fun queryAll() {
        GlobalScope.launch(Dispatchers.IO) {
            var chromaDeviceList: List<ChromaDevice>

            RazerDeviceManager.getInstance().queryAllDevices()
            // If the first read of the list throws, the view gets onListempty and nothing more
            // runs.
            try {
                chromaDeviceList = getAllChromaDevice()
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    try {

                        view()?.onListempty()
                    } catch (e: Exception) {
                    }
                }
                return@launch
            }
            view()?.context?.let { SharedDeviceUtil.checkFoCrossAppRemovedDevices(it) }
            RazerDeviceManager.getInstance().checkForAcountManagerDevices(view()?.context)
            // The list is read again after the cross-app and account-manager checks, because those
            // checks can add or drop devices.
            chromaDeviceList = getAllChromaDevice()

            if (chromaDeviceList.isNullOrEmpty()) {
                withContext(Dispatchers.Main) {
                    try {
                        view()?.onListempty()
                    } catch (e: Exception) {
                    }
                }
                return@launch
            }
            // Up to four attempts, one second apart, if the device list changes while iterating
            for (i in 0..3) {
                try {

                    for (chromaDevice in chromaDeviceList) {
                        // Recently added Glitter devices get a 20000 ms connect window and every
                        // other device gets 8000 ms. For example, a Bluetooth device added 10 s
                        // ago is auto-connected only if it is a Glitter.
                        val timeout = when (chromaDevice is Glitter) {
                            true -> {
                                20000
                            }

                            false -> {
                                8000
                            }
                        }
                        if (chromaDevice is BluetoothChromaDevice && (System.currentTimeMillis() - chromaDevice.addedTime < timeout)) {
                            connect(chromaDevice as BluetoothChromaDevice)
                            GlobalScope.launch(Dispatchers.Main) {

                                delay(100)

                                // The 100 ms delay lets the connect coroutine start before the
                                // view shows the connecting state.
                                view()?.connecting(chromaDevice)
                            }

                        }
                        // The state is overwritten with the manager's current answer. A device
                        // whose connect has just begun therefore reads -1 until connect posts its
                        // result.
                        if ((RazerDeviceManager.getInstance().isConnected(chromaDevice))) chromaDevice
                            .connection_state = 1 else chromaDevice.connection_state =
                            -1

                    }
                    // Stops retrying after one full pass without an exception. If all four passes
                    // throw, the list is still delivered below.
                    break
                } catch (e: Exception) {
                    delay(1000)
                }
            }

            withContext(Dispatchers.Main) {
                // The view gets a copy in a new ArrayList, so it is not holding the list the
                // manager returned.
                view()?.onDevicesLoaded(java.util.ArrayList(chromaDeviceList))
            }
        }
    }



    private fun fetchAllDevices(fromWhere: String) {
        queryAll()


    }

    private fun isNotificationServiceRunning(): Boolean {
        // Reads the secure setting that lists enabled notification listeners as one string and
        // checks whether it contains this app's package name.
        val contentResolver = view()?.context?.contentResolver
        val enabledNotificationListeners = Settings.Secure.getString(
            contentResolver,
            "enabled_notification_listeners"
        )
        val packageName = view()?.context?.packageName
        return enabledNotificationListeners != null && enabledNotificationListeners.contains(
            packageName!!
        )
    }



    override fun onResume() {
        super.onResume()
        // Reload only when no Glitter/Paris device is still in the middle of connecting
        if (currentChromaDeviceConnecting == null
            || currentChromaDeviceConnecting != null && currentChromaDeviceConnecting !is Glitter && currentChromaDeviceConnecting !is Paris
            || currentChromaDeviceConnecting != null && !RazerDeviceManager.getInstance().isConnecting(currentChromaDeviceConnecting)
        ) {
            fetchAllDevices("onResume")
        }
        // Listeners are added back here because onPause removed them.
        initListeners()
    }

    override fun onDestroy() {




        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Unlike the change callbacks, this one updates the shared list and the view on the caller's
     * thread.
     */
    override fun onChromaDeviceAttached(chromaDevice: ChromaDevice) {
        currentList.add(chromaDevice)
        view()?.onDeviceAdded(chromaDevice)
    }

    override fun onDeviceEffectChange(chromaDevice: ChromaDevice?) {


        GlobalScope.launch(Dispatchers.Main) {
            Log.e("onDeviceChanged", "onDeviceEffectChange prensenter ")
            view()?.onDeviceChanged(chromaDevice)

        }
    }

    override fun onChromaDeviceChanged(chromaDevice: ChromaDevice?) {
        GlobalScope.launch(Dispatchers.Main) {
            Log.e("onDeviceChanged", "onChromaDeviceChanged prensenter ")
            view()?.onDeviceChanged(chromaDevice)

        }
    }

    override fun onDeviceBrightnessChange(chromaDevice: ChromaDevice?, zone: Int, newBrightess: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            view()?.onDeviceChanged(chromaDevice)
        }
    }

    override fun onDeviceChromaOFFOn(chromaDevice: ChromaDevice?, chromaOn: Boolean) {
        GlobalScope.launch(Dispatchers.Main) {

            view()?.onDeviceChanged(chromaDevice)

        }
    }

    override fun onChromaDisconnected(chromaDevice: ChromaDevice?) {
        // Only Bluetooth devices are marked -1 and reported as disconnected. Other device types
        // are ignored.
        if (chromaDevice is BluetoothChromaDevice) {
            chromaDevice.connection_state =
                -1

            GlobalScope.launch(Dispatchers.Main) {

                view()?.onDeviceDisconnected(chromaDevice)
            }
        }
    }
    override fun onChromaDeviceRemoved(chromaDevice: ChromaDevice) {

        // Removes the device from the shared list, then notifies the view directly on the caller's
        // thread.
        currentList.remove(chromaDevice)

        view()?.onDeviceRemoved(chromaDevice)

    }
    override fun onDeviceTakeOver(chromaDevice: ChromaDevice?) {
        GlobalScope.launch(Dispatchers.Main) {
            view()?.onDeviceChanged(chromaDevice)
        }
    }

}
