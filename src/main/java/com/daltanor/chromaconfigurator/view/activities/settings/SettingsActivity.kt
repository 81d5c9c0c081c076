/*
 * Hosts SettingsFragment in the container and feeds it the Bluetooth devices held by
 * RazerDeviceManager. Connected devices become SettingsDeviceData rows under a header row, and
 * disconnected ones go to the fragment as raw devices. The list is rebuilt in onResume and
 * whenever a device is changed, removed or disconnected. The first time a connected device is
 * listed, a one-off dialog explains how to forget a device. The connectivity presenter is created
 * before super.onCreate and handed back through getPresenters.
 */
package com.daltanor.chromaconfigurator.view.activities.settings

import android.content.Context
import android.os.Bundle
import androidx.preference.PreferenceManager
import com.dorlaren.utils.findFragmentById
import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.databinding.ActivitySettingsBinding
import com.daltanor.chromaconfigurator.model.ChromaDevice
import com.daltanor.chromaconfigurator.model.RazerDeviceManager
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice
import com.daltanor.chromaconfigurator.presenters.DashboardConnectivityPresenter
import com.daltanor.chromaconfigurator.view.ConnectivityView
import com.daltanor.chromaconfigurator.view.activities.ChromaBaseActivity
import com.daltanor.chromaconfigurator.view.dialog.AlertDialog
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.commonbluetooth.base.BaseView
import com.daltanor.commonuicomponent.model.SettingsDeviceData
import androidx.core.content.ContextCompat

class SettingsActivity : ChromaBaseActivity(), ConnectivityView {

    private lateinit var binding: ActivitySettingsBinding
    /**
     * Created in onCreate; getPresenters returns it as the only presenter.
     */
    lateinit var connectivityPresenter: DashboardConnectivityPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        // BaseActivity.onCreate asks getPresenters, so the presenter exists before it.
        connectivityPresenter = DashboardConnectivityPresenter(this)
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        setUpToolbar()
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on the first creation.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, SettingsFragment.newInstance().apply {
                        arguments = Bundle().apply {
                            // Passes the caller's showForgot extra through to the fragment,
                            // defaulting to false when the extra is absent.
                            putBoolean("showForgot", intent.getBooleanExtra("showForgot", false))
                        }
                    })
                    .commitNow()
        }
    }

    override fun getPresenters() = arrayListOf<BasePresenter<out BaseView>>(connectivityPresenter)

    private fun setUpToolbar() {
        setSupportActionBar(binding.toolbar.toolbar)
        // A missing or empty title extra falls back to the settings string.
        var title = intent.getStringExtra("title") ?: ""
        if (title.isEmpty()) {
            title = getString(R.string.settings)
        }
        binding.toolbar.toolbarHeader.tvToolbarTitle.text = title
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ck_ic_arrow_back)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }

    override fun onResume() {
        super.onResume()
        // Rebuilding here picks up any connection changes made while the activity was paused.
        deviceSorting(RazerDeviceManager.getInstance().primaryBluetoothDevices)
    }

    /**
     * getDeviceData reads strings through this as `context`.
     */
    override fun getContext(): Context {
        return this
    }

    /**
     * Splits devices by RazerDeviceManager.isConnected. For example, three devices with two
     * connected give a row list of one header plus two device rows, and a known list of one
     * device. A null input leaves both lists empty, so the fragment receives an empty row list
     * with no header.
     */
    private fun deviceSorting(chromaDevices: List<BluetoothChromaDevice>?) {
        var activeList = ArrayList<BluetoothChromaDevice>()
        var knownList = ArrayList<BluetoothChromaDevice>()
        chromaDevices?.forEach {
            if (RazerDeviceManager.getInstance().isConnected(it))
                activeList.add(it)
            else knownList.add(it)
        }
        val list = ArrayList<SettingsDeviceData>()

        if (activeList.size > 0) {
            // section header for the connected devices
            list.add(
                SettingsDeviceData(
                    null, null, null,
                    getString(R.string.device_settings),
                    true
                )
            )
        }

        activeList.forEach {
            list.add(getDeviceData(it, true))
        }

        // Runs on every rebuild, but the dialog appears at most once because of the stored
        // preference flag.
        checkForFirstTime(activeList)

        //communicate with fargment
        val activeFragment = findFragmentById(R.id.container)

        // If the container holds no SettingsFragment, the rebuilt lists are dropped.
        if (activeFragment is SettingsFragment) {
            activeFragment.addDeviceList(list)
            activeFragment.addKnownActive(knownList)
        }
    }


    /**
     * Builds the label from the name plus " - edition" only when the edition resource id is
     * positive and its string is non-empty. For example, name "X" with edition "Y" gives "X - Y",
     * and edition id 0 gives "X". A null firmware version becomes "", and the false flag marks
     * this as a device row rather than a header.
     */
    private fun getDeviceData(bluetoothChromaDevice: ChromaDevice, activeStatus: Boolean): SettingsDeviceData {
        val deviceName = bluetoothChromaDevice.deviceNameResource
        val name = context.getString(deviceName)
        val editionId = bluetoothChromaDevice.editionResourceId
        val searchEdition = if (editionId > 0) {
            val strr = context.getString(editionId)
            if (strr.length > 0) {
                context.getString(editionId)
            } else ""
        } else ""
        var done = if (searchEdition.length > 0) {
            "$name - $searchEdition"
        } else name
        var firm = bluetoothChromaDevice.version

        if (firm.isNullOrEmpty()) {
            firm = ""
        }

        return SettingsDeviceData(
            done,
            firm,
            bluetoothChromaDevice,
            "",
            false,
            activeStatus,
            forgotText = getString(R.string.forget).uppercase()
        )
    }


    /**
     * The flag defaults to true and is cleared only when at least one connected device is listed.
     * It is saved before the dialog is shown, so leaving during the dialog does not show it again.
     */
    private fun checkForFirstTime(activeList: ArrayList<BluetoothChromaDevice>) {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        if (sharedPreferences.getBoolean("showForgetDialog", true)) {
            if (activeList.size > 0) {
                sharedPreferences.edit()
                    .putBoolean("showForgetDialog", false).apply()
                onShowDialogforgetInstructions()
            }
        }
    }


    /**
     * Shows a single-button dialog (no negative button) with accent and theme colours, whose OK
     * button simply dismisses it.
     */
    private fun onShowDialogforgetInstructions() {

        val title: String = getString(R.string.forget_device)

        val message: String = getString(R.string.swipe_left_to_forget_a_known_device)

        val forgetDialog = AlertDialog.newInstance(title, message)

        val btnPositiveName: String = getString(R.string.ok)
        val alertDialog = forgetDialog.setPositiveText(btnPositiveName)
            .showNegativeButton(false)
            .setPositiveTintColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorAccent
                )
            )
            .setTitleTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.ck_colorDarkBG
                )
            )
            .setPositiveTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.ck_colorDarkBG
                )
            )
            .setMessageTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.ck_colorTaupeGray
                )
            )

        alertDialog.onPositiveClick = {
            alertDialog.dismiss()
        }
        alertDialog.show(
            supportFragmentManager, "yesnow"
        )
    }

    override fun usbPermissionGranted() {

    }

    override fun usbPermissionDenied() {

    }

    override fun onDevicesLoaded(chromaDevices: ArrayList<ChromaDevice>?) {

    }

    override fun onDeviceAdded(chromaDevice: ChromaDevice?) {

    }

    /**
     * Changed, removed and disconnected events rebuild the whole list from the manager instead of
     * updating only the device passed in.
     */
    override fun onDeviceChanged(chromaDevice: ChromaDevice?) {
        deviceSorting(RazerDeviceManager.getInstance().primaryBluetoothDevices)
    }

    override fun onDeviceRemoved(chromaDevice: ChromaDevice?) {
        deviceSorting(RazerDeviceManager.getInstance().primaryBluetoothDevices)
    }

    override fun onDeviceDisconnected(chromaDevice: ChromaDevice?) {
        deviceSorting(RazerDeviceManager.getInstance().primaryBluetoothDevices)
    }

    override fun connecting(chromaDevice: BluetoothChromaDevice?) {

    }

    override fun onListempty() {

    }

    override fun onRefreshList() {

    }

    override fun onBluetoothConnectionRefresh() {

    }

}
