/*
 * Extends the shared Razer scan presenter so that a chosen Bluetooth Chroma device is saved and,
 * if it is system-pairable and already bonded, is sent a GATT connect request before the view is
 * told it is done. rememberChromaDevice does its saving on the IO dispatcher, then switches to the
 * main thread for the bond lookup, the profile proxy request and the view callbacks. Each branch
 * calls view()?.done(); in the proxy branch that call waits until the service connects. The V1
 * adapter is created on the first onInit or onResume that finds it null.
 */
package com.daltanor.chromaconfigurator.presenters

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothProfile.ServiceListener
import android.bluetooth.le.ScanFilter
import android.content.Context
import android.content.Intent
import com.daltanor.chromaconfigurator.adapters.bluetooth.RazerBluetoothV1Adapter
import com.daltanor.chromaconfigurator.model.ChromaDevice
import com.daltanor.chromaconfigurator.model.RazerDeviceManager
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice
import com.daltanor.commonbluetooth.base.bluetooth.RazerBluetoothScanPresenter
import com.daltanor.commonbluetooth.base.bluetooth.view.BluetoothScanView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("MissingPermission")
class RazerBluetoothScanPresenterExtended(context: Context, view: BluetoothScanView, list: ArrayList<ScanFilter>) : RazerBluetoothScanPresenter(context, view, list) {

    /**
     * Created at most once, by whichever of onInit or onResume first sees it null.
     */
    var razerBluetoothAdapter: RazerBluetoothV1Adapter? = null

    fun rememberChromaDevice(chromaDevice: ChromaDevice) {
        GlobalScope.launch(Dispatchers.IO) {
            // Callers must pass a BluetoothChromaDevice; any other ChromaDevice fails this cast
            // inside the coroutine before anything is saved.
            val razerBluetoothDevice = (chromaDevice as BluetoothChromaDevice)
            if (razerBluetoothDevice.razerBluetoothDevice != null) {
                // The underlying device is stored only when it is non-null and isShared2 is true.
                // The Chroma device itself is always added and persisted below.
                if (razerBluetoothDevice.isShared2) {
                    saveBluetoothDevice(razerBluetoothDevice.razerBluetoothDevice!!)
                }
            }
            // Adds to the manager's in-memory list first, then persists it. The list is not
            // checked for an existing entry.
            RazerDeviceManager.getInstance().getAllChromaDevice().add(chromaDevice)
            RazerDeviceManager.getInstance().saveDeviceChanges(chromaDevice, true)
            // The bond lookup and every view callback run on the main thread.
            withContext(Dispatchers.Main) {
                if (razerBluetoothDevice.systemPairable) {
                    val macTarget = razerBluetoothDevice.macAddress
                    var found = false
                    for (device in BluetoothAdapter.getDefaultAdapter().bondedDevices) {
                        val macAddress = device.address
                        // An exact string match, so the stored MAC must use the same letter case
                        // as the system's bonded-device address.
                        if (macTarget.contentEquals(macAddress)) {
                            found = true
                            break
                        }
                    }

                    println("")
                    if (!found) {
                        // A device that is not bonded finishes here without any connect attempt.
                        view()?.done()
                        return@withContext
                    }
                    val remoteDevice: BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(razerBluetoothDevice.macAddress)

                    // Returns false when the proxy request could not be started. Otherwise done()
                    // is deferred until onServiceConnected runs.
                    val proxyRequested = BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, object : ServiceListener {
                        override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                            println()
                            val gatt = proxy as BluetoothGatt
                            // Connect through the hidden BluetoothGatt.connect(BluetoothDevice) method
                            try {
                                val method = BluetoothGatt::class.java.getDeclaredMethod("connect", BluetoothDevice::class.java)
                                method.isAccessible = true
                                // Any reflection or invocation failure is only printed. Done is
                                // still signalled and the proxy is closed.
                                method.invoke(gatt, remoteDevice)
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }

                            view()?.done()
                            // The proxy is released right after the single connect attempt, so it
                            // is not held for later use.
                            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.GATT, proxy)
                        }

                        override fun onServiceDisconnected(profile: Int) {}
                    }, BluetoothProfile.GATT)
                    if (!proxyRequested) {
                        view()?.done()
                    }
                } else {
                    view()?.done()
                }
            }
        }
    }

    override fun onInit(intent: Intent?) {
        super.onInit(intent)
        // The null-context guard keeps the adapter unset until a context is available. onResume
        // retries the creation.
        if (razerBluetoothAdapter == null && getContext() != null) {
            razerBluetoothAdapter = RazerBluetoothV1Adapter(getContext())
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the stored context on every resume. The permission check below runs only when
        // that context is non-null.
        context = getContext()
        if (razerBluetoothAdapter == null) {
            razerBluetoothAdapter = RazerBluetoothV1Adapter(getContext())
        }
        context?.let {
            checkRequiredPermission()
        }
    }

    var serviceLister: ServiceListener = object : ServiceListener {
        override fun onServiceConnected(profile: Int, bluetoothProfile: BluetoothProfile?) {
            val bluetoothGatt = bluetoothProfile as BluetoothGatt
        }

        override fun onServiceDisconnected(profile: Int) {
            TODO("Not yet implemented")
        }

    }
}
