/*
 * Lists the Bluetooth devices known to the device manager that are not connected right now, and
 * offers a toolbar action that opens device selection to add one. The presenter is created before
 * the base class runs, then the layout is inflated and the list fragment is added once. onResume
 * and onDeviceDisconnected both rebuild the row data from the manager's primary Bluetooth devices
 * and pass it to that fragment. A shared-preference flag limits the swipe-to-forget hint dialog to
 * the first time a non-empty list is built, and most other view callbacks are empty or only log.
 */
package com.daltanor.chromaconfigurator.view.activities.settings.switchDevice

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.dorlaren.utils.findFragmentById
import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.databinding.ActivitySwitchDevicesBinding
import com.daltanor.chromaconfigurator.model.ChromaDevice
import com.daltanor.chromaconfigurator.model.RazerDeviceManager
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice
import com.daltanor.chromaconfigurator.presenters.DashboardConnectivityPresenter
import com.daltanor.chromaconfigurator.view.ConnectivityView
import com.daltanor.chromaconfigurator.view.activities.ChromaBaseActivity
import com.daltanor.chromaconfigurator.view.activities.bluetooth.deviceSelection.DeviceSelectionActivity
import com.daltanor.chromaconfigurator.view.dialog.AlertDialog
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.commonbluetooth.base.BaseView
import com.daltanor.commonbluetooth.base.bluetooth.view.dialog.setSingleOnClickListener
import com.daltanor.commonuicomponent.model.SettingsDeviceData
import timber.log.Timber

class SwitchDeviceActivity : ChromaBaseActivity(), ConnectivityView {

    private lateinit var binding: ActivitySwitchDevicesBinding

    /**
     * Assigned in onCreate; getPresenters hands it to the base class as a one-element list.
     */
    lateinit var connectivityPresenter: DashboardConnectivityPresenter

    override fun getPresenters(): List<BasePresenter<out BaseView>?>? {
        return arrayListOf(connectivityPresenter)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assign this before anything reads getPresenters (BaseActivity.onCreate does), because
        // reading an unset lateinit property throws.
        connectivityPresenter = DashboardConnectivityPresenter(this)
        super.onCreate(savedInstanceState)
        binding = ActivitySwitchDevicesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setUpToolbar()

        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // list fragment itself. commitNow attaches it at once, so the lookup in deviceSorting
        // during the first onResume finds it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, FragmentSwitchList.newInstance())
                .commitNow()
        }
    }

    private fun setUpToolbar() {
        setSupportActionBar(binding.toolbar.toolbar)
        binding.toolbar.toolbarHeader.tvToolbarTitle.text =
            getString(R.string.known_devices_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ck_ic_arrow_back)
        binding.toolbar.toolbarHeader.tvAddDevices.visibility = View.VISIBLE
        // Tapping the add label opens the device selection screen.
        binding.toolbar.toolbarHeader.tvAddDevices.setSingleOnClickListener {
            onAddNewDevice()
        }
    }

    private fun onAddNewDevice() {
        val intent = Intent(this, DeviceSelectionActivity::class.java)
        // Tells the selection screen that it was opened from this list.
        intent.putExtra("isFromDeviceList", true)
        this.startActivity(intent)
    }


    /**
     * Builds an info dialog with only an OK button, which just dismisses it; checkForFirstTime is
     * the only caller.
     */
    private fun onShowDialogforgetInstructions() {
        AlertDialog.newInstance(getString(R.string.forget_device), getString(R.string.swipe_left_to_forget_a_known_device))
            .setPositiveText(getString(R.string.ok))
            .showNegativeButton(false)
            .setPositiveTintColor(ContextCompat.getColor(this@SwitchDeviceActivity, R.color.colorAccent))
            .setTitleTextColor(ContextCompat.getColor(this@SwitchDeviceActivity, R.color.ck_colorDarkBG))
            .setPositiveTextColor(ContextCompat.getColor(this@SwitchDeviceActivity, R.color.ck_colorDarkBG))
            .setMessageTextColor(ContextCompat.getColor(this@SwitchDeviceActivity, R.color.ck_colorTaupeGray))
            .apply {
                onPositiveClick = {
                    dismiss()
                }
                show(this@SwitchDeviceActivity.supportFragmentManager, "yesnow")
            }
    }

    override fun onResume() {
        super.onResume()
        // Reattaches this view to the presenter on every resume, so disconnect callbacks reach
        // this screen.
        connectivityPresenter.setView(this)
        val nonActiveDevices: List<BluetoothChromaDevice> = RazerDeviceManager.getInstance().primaryBluetoothDevices

        deviceSorting(nonActiveDevices)
    }

    /**
     * Keeps only the devices the manager reports as not connected, turns each into an inactive row
     * with connect and forget labels in upper case, and sends the rows to the list fragment. With
     * three known devices and one of them connected, two rows result.
     */
    private fun deviceSorting(devices: List<BluetoothChromaDevice>) {

        val nonActiveDevices: ArrayList<BluetoothChromaDevice> = ArrayList()
        val deviceData: ArrayList<SettingsDeviceData> = ArrayList()
        for (device: BluetoothChromaDevice in devices) {
            if (!RazerDeviceManager.getInstance().isConnected(device)) {
                nonActiveDevices.add(device)
            }
        }

        for (device: BluetoothChromaDevice in nonActiveDevices) {
            var deviceName = context.getString(device.deviceNameResource)
            val editionResourceId = device.editionResourceId
            var editionName = ""
            // An edition id of zero or less means no edition, so the name stays as it is.
            // Otherwise a non-empty edition is appended, for example "Headset" with edition "Blue"
            // becomes "Headset - Blue".
            if (editionResourceId > 0) {
                editionName =
                    context.getString(editionResourceId)
                        .let {
                            if (it.isNotEmpty()) {
                                context.getString(editionResourceId)
                            } else {
                                ""
                            }
                        }
            }
            if (editionName.isNotEmpty()) {
                deviceName = "$deviceName - $editionName"
            }
            // A null or empty version is shown as an empty string.
            val firmWareVersion = if (device.version.isNullOrEmpty()) "" else device.version
            val forget = getString(R.string.forget)
            val addText = forget.uppercase()
            deviceData.add(
                SettingsDeviceData(
                    deviceName, firmWareVersion, device, "",
                    isActive = false,
                    connectText = getString(R.string.connect).uppercase(),
                    forgotText = addText
                )
            )
        }
        checkForFirstTime(nonActiveDevices)
        // If the container holds no FragmentSwitchList, the rows built here are dropped without a
        // message.
        val fragment = findFragmentById(R.id.container)
        if (fragment is FragmentSwitchList) {
            fragment.addDeviceList(deviceData)
        }
    }

    private fun checkForFirstTime(nonActiveDevices: ArrayList<BluetoothChromaDevice>) {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        // A missing key counts as true, so the hint shows on the first non-empty list. The flag is
        // saved as false before the dialog opens, so the hint does not come back even if it is
        // dismissed at once. An empty list leaves the flag untouched.
        if (sharedPref.getBoolean("showForgetDialog", true) && nonActiveDevices.size > 0) {
            val editor = sharedPref.edit()
            editor.putBoolean("showForgetDialog", false).apply()
            onShowDialogforgetInstructions()
        }
    }

    /**
     * Only logs the count, which is null when the list is null.
     */
    override fun onDevicesLoaded(devices: ArrayList<ChromaDevice>?) {
        Timber.e("onDevicesLoaded ${devices?.size}")
    }

    override fun onDeviceAdded(chromaDevice: ChromaDevice?) {

    }

    /**
     * Rebuilds the rows so that a device that has just disconnected appears in the list.
     */
    override fun onDeviceDisconnected(chromaDevice: ChromaDevice?) {
        val nonActiveDevices: List<BluetoothChromaDevice> = RazerDeviceManager.getInstance().primaryBluetoothDevices
        deviceSorting(nonActiveDevices)
    }

    override fun onDeviceRemoved(chromaDevice: ChromaDevice?) {

    }


    override fun onRefreshList() {

    }

    override fun connecting(connecting: BluetoothChromaDevice?) {

    }

    override fun onListempty() {

    }


    override fun usbPermissionGranted() {
    }

    override fun usbPermissionDenied() {
    }

    /**
     * deviceSorting uses this context to resolve device name and edition strings.
     */
    override fun getContext(): Context {
        return this
    }

    override fun onDeviceChanged(chromaDevice: ChromaDevice?) {
        Timber.e("onDeviceChanged")
    }


    override fun onBluetoothConnectionRefresh() {
    }

    /**
     * Closes this screen directly instead of relying on a parent activity being declared.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }
}
