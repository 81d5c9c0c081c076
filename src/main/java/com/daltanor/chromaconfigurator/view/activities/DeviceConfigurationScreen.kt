/*
 * An activity for one Bluetooth Chroma device, chosen by the "mac" intent extra. onCreate finds
 * the matching device in RazerDeviceManager, builds a MaeWithAIFlasher for it through its
 * RazerBluetoothV1Adapter, and wires three buttons: a DFU firmware update, a factory reset and a
 * flash run. Flash results come back through the FlashListener methods, and Nordic DFU progress
 * arrives through a listener that is registered in onCreate and unregistered in onDestroy. Both
 * sets of callbacks report to the user only through Toasts and a log line.
 */
package com.daltanor.chromaconfigurator.view.activities

import android.os.Bundle
import android.util.Log
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.daltanor.chromaconfigurator.ChromaApplication
import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.adapters.bluetooth.RazerBluetoothV1Adapter
import com.daltanor.chromaconfigurator.adapters.bluetooth.RazerParisAdapter
import com.daltanor.chromaconfigurator.databinding.HazelLayoutBinding
import com.daltanor.chromaconfigurator.model.ChromaDevice
import com.daltanor.chromaconfigurator.model.RazerDeviceManager
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice
import com.daltanor.commonbluetooth.base.ota.FlashListener
import com.daltanor.commonbluetooth.base.ota.MaeWithAIFlasher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter
import no.nordicsemi.android.dfu.DfuServiceListenerHelper

class DeviceConfigurationScreen : AppCompatActivity(), RadioGroup.OnCheckedChangeListener, FlashListener {

    private lateinit var binding: HazelLayoutBinding
    var fromONCreate = true
    var macAddress: String = ""
    var chromaDevice: ChromaDevice? = null
    var oneSidedDeviceFlasher: MaeWithAIFlasher? = null
    lateinit var parisAdapter: RazerParisAdapter
    var maeAdapter: RazerBluetoothV1Adapter? =null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The double-bang throws if the activity is started without a "mac" extra.
        macAddress = intent.getStringExtra("mac")!!
        // Non-Bluetooth devices never match, and if no device matches, chromaDevice stays null.
        val matchingDevice = RazerDeviceManager.getInstance().allChromaDevice.find {
            if (it is BluetoothChromaDevice)
                it.macAddress.contentEquals(macAddress)
            else
                false
        }
        chromaDevice = matchingDevice
        parisAdapter =  RazerDeviceManager.getInstance().parisAdapter
        // Any exception here is swallowed. This covers a failed cast, a null adapter, or a device
        // that is not a BluetoothChromaDevice. In that case oneSidedDeviceFlasher stays null and
        // the update button does nothing.
        try {
            // The adapter that holds this device's connection (Glitter or Paris).
            maeAdapter = RazerDeviceManager.getInstance().getAdapterTypeByProductId(chromaDevice) as? RazerBluetoothV1Adapter
            var adap = maeAdapter!!.getAdapterByDevice(chromaDevice)
            // The activity is passed in as the FlashListener that receives the flasher's
            // callbacks.
            oneSidedDeviceFlasher = MaeWithAIFlasher(adap, (chromaDevice as BluetoothChromaDevice).macAddress, this)
        }catch (_:Exception){}
        binding = HazelLayoutBinding.inflate(layoutInflater)

        setContentView(binding.root)

        binding.initiateFirmwareUpdate.setOnClickListener {
            // The DFU-mode switch runs on the IO dispatcher. The firmware update below is started
            // after it returns.
            val device = chromaDevice as? BluetoothChromaDevice ?: return@setOnClickListener
            GlobalScope.launch(Dispatchers.Main) {
                withContext(Dispatchers.IO) {
                    RazerDeviceManager.getInstance().switchToDFUMode(chromaDevice)
                }
                // The update targets the address returned by BluetoothChromaDevice.plusOne, not
                // device.macAddress itself, and the double-bang throws if that returns null.
                var s = BluetoothChromaDevice.plusOne(device.macAddress)
                // The firmware image is the bundled raw resource paris_1_0_7_0.
                ChromaApplication.startFirmwareUpdate(this@DeviceConfigurationScreen, s!!, R.raw.paris_1_0_7_0)
            }
        }

        binding.factoryReset.setOnClickListener {
            RazerDeviceManager.getInstance().factoryReset(chromaDevice)
        }
        // The listener object is built at construction, before onCreate runs, and the same
        // instance must be passed to the unregister call in onDestroy.
        DfuServiceListenerHelper.registerProgressListener(this, dfuProgressListenerAdapter)
        binding.updateKitty.setOnClickListener {
            // Safe-call: nothing happens if the flasher could not be built in onCreate.
            oneSidedDeviceFlasher?.startUpdate(false, true, true, true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        DfuServiceListenerHelper.unregisterProgressListener(this, dfuProgressListenerAdapter)
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {

    }

    /**
     * Progress is only logged and is not shown on screen.
     */
    override fun onTotalProgress(fl: Float) {
        Log.e("progress", "float_percentage:"+fl)
    }

    override fun onError(exception: java.lang.Exception) {
        // The Toast is posted to the main dispatcher, so it shows on the UI thread whichever
        // thread the flasher calls from. The same holds for onFailedToRecon and onSuccess.
        GlobalScope.launch(Dispatchers.Main) {
            Toast.makeText(this@DeviceConfigurationScreen, "failed to flash :", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onFailedToRecon() {
        GlobalScope.launch(Dispatchers.Main) {
            Toast.makeText(this@DeviceConfigurationScreen, "failed to recon:", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onSuccess() {
        GlobalScope.launch(Dispatchers.Main) {
            Toast.makeText(this@DeviceConfigurationScreen, "sucess:", Toast.LENGTH_SHORT).show()
        }

    }

    override fun reconnectionRequest(): Boolean {
        // Every reconnection request from the flasher is answered with true.
        return true

    }

    /**
     * To track the DFU state of the connected device.
     */
    private val dfuProgressListenerAdapter: DfuProgressListenerAdapter = object : DfuProgressListenerAdapter() {

        override fun onDfuCompleted(deviceAddress: String) {
            super.onDfuCompleted(deviceAddress)
            Toast.makeText(this@DeviceConfigurationScreen, "update complete", Toast.LENGTH_SHORT).show()
        }

        override fun onDfuProcessStarted(deviceAddress: String) {
            super.onDfuProcessStarted(deviceAddress)
            Toast.makeText(this@DeviceConfigurationScreen, "starting...", Toast.LENGTH_SHORT).show()
        }

        override fun onError(deviceAddress: String, error: Int, errorType: Int, message: String?) {
            super.onError(deviceAddress, error, errorType, message)
            Toast.makeText(this@DeviceConfigurationScreen, "on error..."+error, Toast.LENGTH_SHORT).show()
        }

        override fun onProgressChanged(deviceAddress: String, percent: Int, speed: Float, avgSpeed: Float, currentPart: Int, partsTotal: Int) {
            super.onProgressChanged(deviceAddress, percent, speed, avgSpeed, currentPart, partsTotal)
            // A short Toast is raised on every progress change, so many may queue up during one
            // update.
            Toast.makeText(this@DeviceConfigurationScreen, "progress:"+percent+"%", Toast.LENGTH_SHORT).show()
        }
    }
}
