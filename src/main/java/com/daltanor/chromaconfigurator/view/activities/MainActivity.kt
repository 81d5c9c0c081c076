/*
 * Runs the dashboard screen: it hosts the device list fragment (tag "device_list") and the
 * notification list fragment (tag "notification_list"), and acts as the view for the five
 * presenters listed by getPresenters, turning their callbacks into fragment updates, toasts and
 * dialogs. A tap on a tile either opens ChromaPickerActivity for a connected device or, for a
 * Bluetooth device, first checks that Bluetooth is on and, below API 31, that location is on and
 * permitted, showing a BtPermissionDialogFragment for each failing check before asking
 * DashboardConnectivityPresenter to connect. chromaNotification holds the notification being
 * edited or removed between a list tap and the dialog callbacks that act on it. Intents, on create
 * and on new intent, may name a device to connect, and SharedPreferences counters for launches,
 * feature use and the asked state decide when to offer the in-app review flow. Firmware update
 * progress from the DFU service is shown as toasts while the activity lives.
 */
package com.daltanor.chromaconfigurator.view.activities

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import com.dorlaren.helper.TransitionHelper
import com.dorlaren.model.ChromaConfiguration
import com.dorlaren.model.ChromaKitMode
import com.dorlaren.model.ChromaNotificationProperty
import com.dorlaren.model.properties.ChromaModeProperty
import com.dorlaren.utils.PixelUtil
import com.dorlaren.utils.setSingleOnClickListener
import com.dorlaren.view.fragments.ChromaPickerCommunicator
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.gson.Gson
import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.constants.C
import com.daltanor.chromaconfigurator.databinding.ActivityMainBinding
import com.daltanor.chromaconfigurator.model.ChromaDevice
import com.daltanor.chromaconfigurator.model.OtherApp
import com.daltanor.chromaconfigurator.model.RazerDeviceManager
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice
import com.daltanor.chromaconfigurator.model.effects.Effect
import com.daltanor.chromaconfigurator.model.notifications.ChromaNotification
import com.daltanor.chromaconfigurator.presenters.ChromaKitDialogPresenter
import com.daltanor.chromaconfigurator.presenters.DashboardConnectivityPresenter
import com.daltanor.chromaconfigurator.presenters.NotificationEffectPresenter
import com.daltanor.chromaconfigurator.presenters.PermissionPresenter
import com.daltanor.chromaconfigurator.presenters.PhoneStatePresenter
import com.daltanor.chromaconfigurator.services.RazerChromaService
import com.daltanor.chromaconfigurator.view.ChromaKitDialogView
import com.daltanor.chromaconfigurator.view.ConnectivityView
import com.daltanor.chromaconfigurator.view.EffectView
import com.daltanor.chromaconfigurator.view.NotificationEffectView
import com.daltanor.chromaconfigurator.view.NotificationPermissionView
import com.daltanor.chromaconfigurator.view.PhoneStateView
import com.daltanor.chromaconfigurator.view.activities.bluetooth.deviceSelection.DeviceSelectionActivity
import com.daltanor.chromaconfigurator.view.activities.dashboard.ChromaDeviceFragment
import com.daltanor.chromaconfigurator.view.activities.dashboard.ChromaNotificationFragment
import com.daltanor.chromaconfigurator.view.activities.dashboard.PackageInfoFragment
import com.daltanor.chromaconfigurator.view.activities.settings.SettingsActivity
import com.daltanor.chromaconfigurator.view.dialog.AlertDialog
import com.daltanor.chromaconfigurator.view.dialog.FirstPairingDialog
import com.daltanor.chromaconfigurator.view.fragments.BtPermissionDialogFragment
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.commonbluetooth.base.BaseView
import com.daltanor.commonbluetooth.base.bluetooth.PermissionType
import com.daltanor.commonbluetooth.base.bluetooth.view.dialog.putIntArray
import com.tallavik.android.ui.activity.CuxPrimerCSFeedbackActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter
import no.nordicsemi.android.dfu.DfuServiceListenerHelper
import timber.log.Timber

/**
 * Implements the listener and view interfaces of the dashboard fragments and presenters, so each
 * presenter or fragment calls back into this one activity instance.
 */
class MainActivity : ChromaBaseActivity(), ChromaKitDialogView, ConnectivityView, EffectView, NotificationPermissionView,
    NotificationEffectView, ChromaDeviceFragment.OnListFragmentInteractionListener,
    com.daltanor.chromaconfigurator.view.activities.dashboard.ChromaNotificationFragment.OnChromaNotificationListFragmentInteractionListener,
    PackageInfoFragment.OnApplistInteraaction, PhoneStateView,
    ChromaPickerCommunicator {

    private var alertDialog: AlertDialog? = null
    private lateinit var chromaKitPresenter: ChromaKitDialogPresenter
    /**
     * Notification currently being edited or removed; set by onRemoveApp and
     * onChromaNotifcationAppClicked, then read by onRemoveChromaClicked, setNotification and
     * onEffectApply, which do nothing while it is null.
     */
    private var chromaNotification: ChromaNotification? = null
    private var packageInfoFragment: PackageInfoFragment? = null
    /**
     * The three permission dialogs are kept in fields because all three are shown under the same
     * fragment tag, so onBackPressed, onResume, onCancel and checkBtEnable reach them through
     * these fields rather than by tag.
     */
    private var blutoothEnableScreenDialog: BtPermissionDialogFragment? = null
    private var locationEnabled: BtPermissionDialogFragment? = null

    private var locationPermission: BtPermissionDialogFragment? = null

    /**
     * Registered in showBtScreen for ACTION_STATE_CHANGED. Any state other than STATE_OFF,
     * including STATE_TURNING_ON and the default -1 when the extra is missing, closes the
     * Bluetooth dialog if it is visible.
     */
    var checkBtEnable: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
            if (state != BluetoothAdapter.STATE_OFF) {
                if (blutoothEnableScreenDialog != null) {
                    if (blutoothEnableScreenDialog!!.isVisible) {
                        blutoothEnableScreenDialog!!.dismissAllowingStateLoss()
                    }
                }
            }
        }
    }

    /**
     * Debounce flag for notification taps; true for 500 ms after a handled tap.
     */
    private var ingoreSecondClick = false

    /**
     * Created with the activity itself as its view; onResume sets the view again both at once and
     * after 200 ms.
     */
    private val dashboardConnectivityPresenter =
        DashboardConnectivityPresenter(this)
    private var notificationEffectPresenter: NotificationEffectPresenter =
        NotificationEffectPresenter.getInstance()

    private val phoneStatePresenter =
        PhoneStatePresenter.getInstance(this)

    /**
     * Passed to ChromaDeviceFragment.chromaDeviceChanged on every device change; onListLongPress
     * sets it back to false.
     */
    private var isFromLongPress = false
    val permissionPresenter =
        PermissionPresenter(this)

    private var lastBtDeviceUsed: BluetoothChromaDevice? = null
    /**
     * Last device toggled by a long press.
     */
    private var selectedItem: ChromaDevice? = null

    /**
     * Any exception from dismissing the dialog is swallowed, so pausing never fails because of it.
     */
    override fun onPause() {
        super.onPause()
        try {
            alertDialog?.dismiss()
        } catch (e: Exception) {
        }
    }

    /**
     * Stores the tapped notification first, because the confirm button only calls
     * onRemoveChromaClicked, which removes whatever chromaNotification holds at that moment.
     */
    override fun onRemoveApp(item: ChromaNotification) {
        chromaNotification = item
        val alertDialog = AlertDialog.newInstance(
            getString(R.string.remove_app),
            getString(R.string.do_you_want_to_remove_app)
        )
        alertDialog
            .setNegativeText(getString(R.string.cancel))
            .setPositiveText(getString(R.string.remove))
            .setNegativeTintColor(ContextCompat.getColor(this, R.color.ck_colorDavyGray))
            .setPositiveTintColor(ContextCompat.getColor(this, R.color.ck_persian_red))
            .setTitleTextColor(ContextCompat.getColor(this, R.color.ck_colorDarkBG))
            .setMessageTextColor(ContextCompat.getColor(this, R.color.ck_colorTaupeGray))
        // The removal target is read from chromaNotification when the button is pressed, not
        // captured here.
        alertDialog.onPositiveClick = { onRemoveChromaClicked("") }
        alertDialog.show(supportFragmentManager, "")
    }

    /**
     * Hands the stored notification to the presenter for removal; a null chromaNotification leaves
     * the list unchanged.
     */
    internal fun onRemoveChromaClicked(type: String) {
        if (chromaNotification != null) {
            notificationEffectPresenter.removeApp(chromaNotification!!)
        }
    }

    override fun cannotBeRemoved() {
        Toast.makeText(this, "Cannot remove this default notification", Toast.LENGTH_LONG).show()
    }

    /**
     * Closes the chroma kit dialog when the presenter reports that audio permission was refused.
     */
    override fun audioPermissionNotGranted() {
        chromaKitPresenter.dismissDialog()
    }

    /**
     * Called when the user picks an app in PackageInfoFragment: the picker closes and the
     * presenter adds the app to the notification list.
     */
    override fun onListFragmentInteraction(item: OtherApp) {
        println("")
        packageInfoFragment?.dismiss()

        notificationEffectPresenter.addNewApp(item)
    }

    /**
     * Presenter callbacks while the app list loads; the ?. calls skip them when no picker is open.
     */
    override fun gettinAllApps() {
        packageInfoFragment?.showProgress()
    }

    fun getPackageInfoFragment(): PackageInfoFragment? {
        return packageInfoFragment
    }

    fun setPackageInfoFragment(packageInfoFragment: PackageInfoFragment?) {
        this.packageInfoFragment = packageInfoFragment
    }

    /**
     * Fills the picker, which was created with an empty list in onAddNotificaitonApp, once the
     * presenter has the filtered apps.
     */
    override fun appslistReady(filteredPackages: ArrayList<OtherApp>) {
        packageInfoFragment?.setDeviceList(filteredPackages.toList())
    }

    override fun onShowEmpty() {
    }

    /**
     * Finds the notification list by container id and refreshes its colours; any failure during
     * the lookup or refresh is swallowed.
     */
    override fun onNotificationListRefresh(list: List<ChromaNotification>) {
        try {
            val fragment = supportFragmentManager.findFragmentById(R.id.notificationsListContainer)
            if (fragment is ChromaNotificationFragment) {
                fragment.refreshColors(list)
            }
        } catch (e: Exception) {

        }
    }

    override fun parent(): View {
        return binding.mainContent.mainParent
    }

    /**
     * Sets this activity as the presenter's view before requesting the app list, so gettinAllApps
     * and appslistReady reach it. The picker opens empty and is filled when appslistReady arrives;
     * callbacks that come before the picker is assigned find the previous field value.
     */
    override fun onAddNotificaitonApp() {
        notificationEffectPresenter.setView(this)
        notificationEffectPresenter.showALLAppsForPicking(
            this
        )
        packageInfoFragment = PackageInfoFragment.newInstance(emptyList())
        packageInfoFragment?.show(supportFragmentManager, "show picker")
    }

    fun getIngoreSecondClick(): Boolean {
        return ingoreSecondClick
    }

    fun setIngoreSecondClick(ingoreSecondClick: Boolean) {
        this.ingoreSecondClick = ingoreSecondClick
    }

    /**
     * Debounce: the first tap sets the flag and a Handler on the calling thread clears it 500 ms
     * later. Example: taps at 0 ms and 300 ms open one dialog; a third tap at 600 ms is handled
     * again.
     */
    override fun onChromaNotifcationAppClicked(item: ChromaNotification) {
        if (ingoreSecondClick) {
            return
        } else {
            ingoreSecondClick = true
            Handler().postDelayed({ ingoreSecondClick = false }, 500)
        }

        chromaNotification = item
        chromaKitPresenter.createNotificationConfigDialg(item)

    }

    /**
     * Replaces the container with a fresh list fragment under the "notification_list" tag, which
     * onBatterySaverState and onDonotDisturbState look up. commitNowAllowingStateLoss applies the
     * change at once and does not throw if the state was already saved.
     */
    override fun onNotificationListReady(list: List<ChromaNotification>) {
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.notificationsListContainer,
                ChromaNotificationFragment.newInstance(list),
                "notification_list"
            )
            .commitNowAllowingStateLoss()
    }

    override fun getFragmentManagerForView(): FragmentManager {
        return supportFragmentManager
    }

    override fun onNotificationToggle(device: ChromaDevice, on: Boolean) {
        notificationEffectPresenter.applyNotificationChanges(device, on)
    }

    /**
     * Either applies the effect or changes brightness, never both in one call. Example: stored
     * zone 0 brightness 200 and brightness 200 give applyEffect; brightness 150 stores 150 for
     * zone 0 and only sends setBrightness. A missing zone 0 value also takes the brightness path.
     * Both paths then refresh the tile through onDeviceChanged.
     */
    override fun onEffectSelected(
        chromaOn: Boolean,
        device: ChromaDevice,
        efffect: Effect, brightness: Int
    ) {
        device.chromaOn = chromaOn
        if (device.zoneBrightness.get(0) != null && brightness == device.zoneBrightness[0]!!
                .toInt()
        ) {
            notificationEffectPresenter.applyEffect(
                device,
                efffect
            )
        } else {
            device.zoneBrightness[0] = brightness

            notificationEffectPresenter.setBrightness(device, brightness, 0)

        }
        Log.e("onDeviceChanged", "onEffectSelected " + javaClass.name)
        onDeviceChanged(device)
    }

    /**
     * Positive button of the Bluetooth dialog. The adapter turns on asynchronously; checkBtEnable
     * closes the dialog when the state change arrives. Without an adapter nothing happens.
     */
    fun onPermissionPositiveClick(type: Int) {
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            // From S on, without BLUETOOTH_CONNECT this returns silently and Bluetooth is not
            // enabled. Before S the permission does not exist and is not needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            BluetoothAdapter.getDefaultAdapter().enable()
        }
    }

    /**
     * Positive button of the GPS permission dialog; requests fine location at runtime with request
     * code 78. onResume dismisses that dialog once the permission is granted.
     */
    fun onLocationEnableClick(type: Int) {
        ActivityCompat.requestPermissions(
            (this@MainActivity as Activity),
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            78
        )
    }

    /**
     * Opens the system location settings; on return onResume checks the providers and permission
     * again and closes any satisfied dialog.
     */
    fun onPermissionGrantClick(type: Int) {
        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    /**
     * Cancel handler of the GPS permission dialog; dismissal errors are swallowed.
     */
    fun onCancel() {
        if (locationPermission != null) {
            try {
                locationPermission!!.dismissAllowingStateLoss()

            } catch (e: Exception) {
            }
        }
    }

    /**
     * The "showForgot" extra is true only when the device manager holds Bluetooth devices.
     */
    internal fun onSettingsClick() {
        val intent = Intent(this, SettingsActivity::class.java)
        intent.putExtra("showForgot", RazerDeviceManager.getInstance().hasBluetoothDevices())
        intent.putExtra("title", getString(R.string.settings))
        startActivity(intent)
    }

    /**
     * Back first closes a visible Bluetooth dialog and clears its field; only when no such dialog
     * is visible does the default back handling run.
     */
    override fun onBackPressed() {
        if (blutoothEnableScreenDialog != null) {
            if (blutoothEnableScreenDialog!!.isVisible) {
                blutoothEnableScreenDialog!!.dismissAllowingStateLoss()
                blutoothEnableScreenDialog = null
                return
            }
        }
        super.onBackPressed()
    }

    fun getBlutoothEnableScreenDialog(): BtPermissionDialogFragment? {
        return blutoothEnableScreenDialog
    }

    fun setBlutoothEnableScreenDialog(blutoothEnableScreenDialog: BtPermissionDialogFragment?) {
        this.blutoothEnableScreenDialog = blutoothEnableScreenDialog
    }

    /**
     * Registers checkBtEnable before showing the dialog so the dialog closes itself when Bluetooth
     * turns on; onDestroy unregisters it. Each call builds a new dialog and replaces the field.
     */
    fun showBtScreen() {
        registerReceiver(checkBtEnable, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        blutoothEnableScreenDialog = BtPermissionDialogFragment.newInstance(
            R.style.DialogTheme,
            PermissionType.BLUETOOTH.ordinal
        )
        blutoothEnableScreenDialog?.setHeader(R.drawable.ic_razer_chroma_hub)
        blutoothEnableScreenDialog?.onPositiveClick = {
            onPermissionPositiveClick(0)
        }
        // The settings link opens the system Bluetooth settings instead of enabling the adapter
        // directly.
        blutoothEnableScreenDialog?.onSettingsClick = {
            val intent: Intent =
                Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
            startActivity(intent)
        }
        blutoothEnableScreenDialog?.setCancelable(true)
        blutoothEnableScreenDialog?.show(
            supportFragmentManager,
            BtPermissionDialogFragment::class.java.name
        )
        // Runs on the main thread after 100 ms and reads the field at that moment, so if
        // onBackPressed has already cleared it the call is skipped.
        GlobalScope.launch(Dispatchers.Main) {
            delay(100)
            blutoothEnableScreenDialog?.setCancelable(true)
        }
    }


    fun getLocationEnabled(): BtPermissionDialogFragment? {
        return locationEnabled
    }

    fun setLocationEnabled(locationEnabled: BtPermissionDialogFragment?) {
        this.locationEnabled = locationEnabled
    }

    /**
     * Shown when neither GPS nor network location is on; both buttons open location settings, and
     * onResume dismisses the dialog and clears the field once a provider is enabled.
     */
    fun showLocationEnabled() {
        locationEnabled = BtPermissionDialogFragment.newInstance(
            R.style.DialogTheme,
            PermissionType.LOCATION_ENABLED.ordinal
        )
        locationEnabled?.setHeader(R.drawable.ic_razer_chroma_hub)
        locationEnabled?.onPositiveClick = {
            onPermissionGrantClick(0)
        }
        locationEnabled?.onSettingsClick = {
            onPermissionGrantClick(0)
        }
        locationEnabled?.setCancelable(true)
        locationEnabled?.show(
            supportFragmentManager,
            BtPermissionDialogFragment::class.java.name
        )
        GlobalScope.launch(Dispatchers.Main) {
            delay(100)
            locationEnabled?.setCancelable(true)
        }
    }

    fun getLocationPermission(): BtPermissionDialogFragment? {
        return locationPermission
    }

    fun setLocationPermission(locationPermission: BtPermissionDialogFragment?) {
        this.locationPermission = locationPermission
    }

    /**
     * Shown when fine location is not granted: the positive button asks for the runtime
     * permission, the settings link opens location settings, and cancel dismisses the dialog.
     */
    fun showGpsPermission() {
        locationPermission = BtPermissionDialogFragment.newInstance(
            R.style.DialogTheme,
            PermissionType.GPS_PERMISSION.ordinal
        )
        locationPermission?.setHeader(R.drawable.ic_razer_chroma_hub)
        locationPermission?.onPositiveClick = {
            onLocationEnableClick(0)
        }
        locationPermission?.onSettingsClick = {
            onPermissionGrantClick(0)
        }
        locationPermission?.setCancelable(true)
        locationPermission?.onCancel = {
            onCancel()
        }

        locationPermission?.show(
            supportFragmentManager,
            BtPermissionDialogFragment::class.java.name
        )
        GlobalScope.launch(Dispatchers.Main) {
            delay(100)
            locationPermission?.setCancelable(true)
        }
    }


    /**
     * Connected devices open the colour picker. Unconnected Bluetooth devices must pass every
     * enabled check (Bluetooth on, and below API 31 location on and fine location granted) before
     * a connection is requested. Each failing check shows its own dialog, so several may open at
     * once.
     */
    override fun onListClick(
        item: ChromaDevice,
        view: View,
        razerlogo: View,
        mTitle: View,
        mTitleTile: View, position: Int
    ) {

        val alreadyGranted = RazerDeviceManager.getInstance().isConnected(item)
        var cancelOperation = false

        if (alreadyGranted) {
            // A connected single-zone device with chroma off does not open the picker; the toast
            // asks for a long press, which toggles chroma in onListLongPress.
            if (!item.chromaOn && item.zones.size == 1) {
                Toast.makeText(this, "Temp: Turn on chroma first. long press on the tile.", Toast.LENGTH_LONG).show()
                return
            }
            // Counts one feature use in SharedPreferences for each picker opening.
            useFeature()
            println("")
            // The presenter must return the mode array here, or the !! below throws.
            val intArray = chromaKitPresenter.getModesByChromaDeviceWithZones(item)

            val chromaPickerActivityIntent =
                ChromaPickerActivity.createIntent(this, intArray!!, item)
            chromaPickerActivityIntent.putExtra("POSITION", position)
            // The container transition name is formatted with the tile position, so each tile gets
            // its own shared-element name matching the picker's.
            val containerTransitionName = getString(R.string.transition_chroma_layout, position)
            val titleTransitionName = getString(R.string.transition_title)
            val titleTileTransitionName = getString(R.string.transition_title_tile)
            val razerLogoTransitionName = getString(R.string.transition_logo)

            val participants =
                TransitionHelper.createSafeTransitionParticipants(
                    this,
                    false,
                    Pair(view, containerTransitionName),
                    Pair(razerlogo, razerLogoTransitionName),
                    Pair(mTitle, titleTransitionName),
                    Pair(mTitleTile, titleTileTransitionName)
                )
            // Scene transition options built from the four view and name pairs; the picker opens
            // for result with request code 123.
            val transitionActivityOptions =
                ActivityOptionsCompat.makeSceneTransitionAnimation(
                    this,
                    *participants
                )

            // Start the new activity
            ActivityCompat.startActivityForResult(
                this,
                chromaPickerActivityIntent,
                123,
                transitionActivityOptions.toBundle()
            )
        } else {

            val bluetoothChromaDevice: ChromaDevice? = item
            if (bluetoothChromaDevice is BluetoothChromaDevice) {
                if (BluetoothAdapter.getDefaultAdapter() != null && !BluetoothAdapter.getDefaultAdapter().isEnabled) {
                    cancelOperation = true
                    showBtScreen()
                }
            }

            // API 31 is Build.VERSION_CODES.S; below it, Bluetooth LE scanning depends on
            // location, so location being on and permitted is checked only there.
            if (Build.VERSION.SDK_INT < 31) {
                if (bluetoothChromaDevice is BluetoothChromaDevice) {
                    if (!isLocationProviderEnabled()) {
                        cancelOperation = true
                        showLocationEnabled()
                    }

                }
                if (bluetoothChromaDevice is BluetoothChromaDevice) {
                    if (!hasLocationPermission()) {
                        cancelOperation = true
                        showGpsPermission()
                    }
                }
            }

            // When any check failed, the device list is refreshed and no connection is attempted;
            // the user retries after resolving the dialogs.
            if (cancelOperation) {
                val list = supportFragmentManager.findFragmentByTag("device_list")
                if (list is ChromaDeviceFragment) {
                    list.refreshList()
                }
                return
            }

            // A device that is already connecting is not connected a second time.
            if (!RazerDeviceManager.getInstance()!!.isConnecting(item)) {
                if (bluetoothChromaDevice is BluetoothChromaDevice) {
                    Log.e("glitter", "ui sent onclick")

                    dashboardConnectivityPresenter.connect(bluetoothChromaDevice, true)
                }
            }
        }


    }

    /**
     * Long press toggles chroma on or off through the presenter and records the device.
     */
    override fun onListLongPress(item: ChromaDevice) {
        selectedItem = item
        notificationEffectPresenter.chromaOnOff(item)
        isFromLongPress = false

    }

    /**
     * Brightness from a tile always targets the device's first zone id.
     */
    override fun onBrightnessChange(brightness: Int, item: ChromaDevice) {

        notificationEffectPresenter.setBrightness(item, brightness, item.zoneIdResource.first())
    }

    override fun effectApplied(chromaDevice: ChromaDevice) {
        Log.e("onDeviceChanged", "effectApplied " + javaClass.name)
        onDeviceChanged(chromaDevice)
    }

    /**
     * Presenters this activity acts as view for. chromaKitPresenter is lateinit, so it must be
     * assigned before this list is built, or reading it throws
     * UninitializedPropertyAccessException.
     */
    override fun getPresenters(): List<BasePresenter<out BaseView>> {
        return arrayListOf(
            dashboardConnectivityPresenter,
            permissionPresenter,
            chromaKitPresenter,
            notificationEffectPresenter,
            phoneStatePresenter
        )


    }

    /**
     * Tells the device list it is empty; if that fragment is missing the cast with !! throws and
     * the exception is swallowed. The notification container is hidden in every case.
     */
    override fun onListempty() {
        try {
            val nw = supportFragmentManager.findFragmentByTag("device_list")
            (nw as ChromaDeviceFragment?)!!.listEmpty()
            PreferenceManager.getDefaultSharedPreferences(this)
        } catch (e: Exception) {
        }

        binding.mainContent.notificationsListContainer.visibility = View.GONE
    }

    /**
     * Refreshes the tile, then broadcasts "com.chroma.disconnected.device" with the device's MAC.
     * For a null or non-Bluetooth device the cast throws, the exception is swallowed and no
     * broadcast is sent.
     */
    override fun onDeviceDisconnected(chromaDevice: ChromaDevice?) {
        onDeviceChanged(chromaDevice)
        try {
            val intent = Intent("com.chroma.disconnected.device")
            val usbChromaD = chromaDevice as BluetoothChromaDevice
            intent.putExtra("mac", (usbChromaD.macAddress))
            sendBroadcast(intent)
        } catch (e: Exception) {
        }

    }

    /**
     * Without USB permission the activity closes.
     */
    override fun usbPermissionDenied() {
        finish()
    }

    override fun usbPermissionGranted() {

    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        val pressed = super.onKeyUp(keyCode, event)
        return pressed
    }

    /**
     * The "notification_list" fragment exists only after onNotificationListReady; until then
     * battery saver and do-not-disturb updates are dropped.
     */
    override fun onBatterySaverState(on: Boolean) {
        val list = supportFragmentManager.findFragmentByTag("notification_list")
        if (list != null) {
            (list as ChromaNotificationFragment).showHideBatterySaver(on)
        }
    }

    override fun onDonotDisturbState(on: Boolean) {
        val list = supportFragmentManager.findFragmentByTag("notification_list")
        if (list != null) {
            (list as ChromaNotificationFragment).showHideDND(on)
        }
    }

    override fun getContext(): Context {
        return this
    }

    /**
     * Refreshes the device list whenever the Bluetooth connection state changes, if the list
     * exists.
     */
    override fun onBluetoothConnectionRefresh() {
        val list = supportFragmentManager.findFragmentByTag("device_list")
        if (list != null) {
            (list as ChromaDeviceFragment).refreshList()
        }
    }

    /**
     * A new tile is added only while the device list is visible; the first-add hint dialog is
     * checked at the same time. When the list is hidden only a log line is written.
     */
    override fun onDeviceAdded(chromaDevice: ChromaDevice?) {
        val list = supportFragmentManager.findFragmentByTag("device_list")
        if (list != null && list.isVisible) {
            if (chromaDevice != null) {
                (list as ChromaDeviceFragment).chromaDeviceAdded(chromaDevice)
            }
            checkIfNeedToshowToggleInfoDialog()
        } else {
            Log.e("ui_update", "ondevice added")

        }
    }

    override fun connecting(connecting: BluetoothChromaDevice) {
        val list = supportFragmentManager.findFragmentByTag("device_list")
        if (list != null && list.isVisible) {
            (list as ChromaDeviceFragment).connecting(connecting)
        }
    }

    /**
     * Updates the tile only while the list is visible; changes made while it is hidden are not
     * stored here.
     */
    override fun onDeviceChanged(chromaDevice: ChromaDevice?) {
        val list = supportFragmentManager.findFragmentByTag("device_list")
        if (list != null && list.isVisible) {
            if (chromaDevice != null) {
                (list as ChromaDeviceFragment).chromaDeviceChanged(chromaDevice, isFromLongPress)
            }
        }
        Log.e("ui_update", "ondevice changed")
    }

    /**
     * Stops the device's frame generator before removing its tile, even when the list is hidden.
     */
    override fun onDeviceRemoved(chromaDevice: ChromaDevice) {
        Log.e("ui_update", "onDeviceRemoved")
        notificationEffectPresenter.stopFrameGeneratorByDeviceKkey(chromaDevice.devicekey)
        val list = supportFragmentManager.findFragmentByTag("device_list")
        if (list != null && list.isVisible) {
            (list as ChromaDeviceFragment).chromaDeviceRemoved(chromaDevice)
        }
    }

    /**
     * The notifications container is visible when at least one device has a non-empty
     * notificationsSupport list. Example: A with none and B with two entries give VISIBLE; an
     * empty device list leaves isEmpty true and hides it. The copy is reversed so the tiles show
     * in reverse load order without changing the caller's list.
     */
    override fun onDevicesLoaded(devices: ArrayList<ChromaDevice>) {
        var isEmpty = true
        val copyList: ArrayList<ChromaDevice> = arrayListOf<ChromaDevice>()

        for (d in devices) {

            copyList.add(d)

            var notifSupport = false
            if (d.notificationsSupport != null && d.notificationsSupport.isNotEmpty()) {
                notifSupport = true
            }
            if (notifSupport) {
                isEmpty = false
            }
        }

        if (isEmpty) {
            binding.mainContent.notificationsListContainer.visibility = View.GONE
        } else {
            binding.mainContent.notificationsListContainer.visibility = View.VISIBLE
        }


        val list = supportFragmentManager.findFragmentByTag("device_list")

        if (list != null) {
            // A device list update is skipped once when consumeIntent set checkIfItFromSettings;
            // the flag is cleared here whether or not the update was skipped, but only when the
            // list fragment exists.
            if (!checkIfItFromSettings) {
                copyList.reverse()
                (list as ChromaDeviceFragment).updateList(copyList)
                if (devices.size > 0) {
                    checkIfNeedToshowToggleInfoDialog()
                }
            }
            checkIfItFromSettings = false
        }
        // Every load also reports power state true to the phone state presenter.
        phoneStatePresenter.sendPowerStatate(true)
    }

    override fun notifactionPermissionGranted() {

    }

    override fun notificationPermissionDenied() {

    }

    override fun onPickerShown() {

    }

    override fun onPickerDismissed() {

    }

    /**
     * Shows firmware update progress as toasts, e.g. percent 42 gives "progress:42%". Registered
     * in onCreate and unregistered in onDestroy, so no toasts appear after the activity is
     * destroyed.
     */
    private val dfuProgressListenerAdapter: DfuProgressListenerAdapter =
        object : DfuProgressListenerAdapter() {

            override fun onProgressChanged(
                deviceAddress: String,
                percent: Int,
                speed: Float,
                avgSpeed: Float,
                currentPart: Int,
                partsTotal: Int
            ) {
                super.onProgressChanged(
                    deviceAddress,
                    percent,
                    speed,
                    avgSpeed,
                    currentPart,
                    partsTotal
                )
                Toast.makeText(this@MainActivity, "progress:" + percent + "%", Toast.LENGTH_SHORT)
                    .show()

            }

            override fun onDfuCompleted(deviceAddress: String) {
                super.onDfuCompleted(deviceAddress)
                Toast.makeText(this@MainActivity, "update complete", Toast.LENGTH_SHORT).show()
            }

            override fun onDfuProcessStarted(deviceAddress: String) {
                super.onDfuProcessStarted(deviceAddress)
                Toast.makeText(this@MainActivity, "starting...", Toast.LENGTH_SHORT).show()
            }


            override fun onError(
                deviceAddress: String, error: Int, errorType: Int,
                message: String?
            ) {
                super.onError(deviceAddress, error, errorType, message)
                Toast.makeText(this@MainActivity, "on error..." + error, Toast.LENGTH_SHORT).show()
            }
        }
    /**
     * Set in onCreate; parent, onListempty and onDevicesLoaded read it, so they must not run
     * before onCreate.
     */
    private lateinit var binding: ActivityMainBinding

    lateinit var sharedPref: SharedPreferences

    /**
     * Set by consumeIntent, read and cleared by onDevicesLoaded.
     */
    private var checkIfItFromSettings = false

    override fun onCreate(savedInstanceState: Bundle?) {

        // Created before super.onCreate, so the lateinit field is already set for anything in the
        // base class's onCreate that calls getPresenters.
        chromaKitPresenter = ChromaKitDialogPresenter(this)
        chromaKitPresenter.onInit(intent)

        super.onCreate(savedInstanceState)


        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        DfuServiceListenerHelper.registerProgressListener(
            getContext(),
            dfuProgressListenerAdapter
        )


        sharedPref = android.preference.PreferenceManager
            .getDefaultSharedPreferences(getContext())

        // On a fresh start the device list is added with the primary devices only; on recreation
        // the fragment manager restores it. commitNow makes the "device_list" fragment findable at
        // once, which consumeIntent below relies on.
        if (savedInstanceState == null) {
            val list = RazerDeviceManager.getInstance().excludeNonPrimary()
            var arrayList = ArrayList(list)
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.container,
                    ChromaDeviceFragment.newInstance(arrayList),
                    "device_list"
                )
                .commitNow()
        }
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
        }


        notificationEffectPresenter.setView(this)

        RazerChromaService.startIfNotStarted(this)
        // The click hops to the IO dispatcher and straight back to Main, so onSettingsClick runs
        // on the main thread.
        binding.menuSettings.setOnClickListener {
            GlobalScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main) {
                    onSettingsClick()
                }
            }
        }
        binding.menuAdd.setSingleOnClickListener {
            startActivity(
                Intent(
                    this,
                    DeviceSelectionActivity::class.java
                )
            )
        }
        // Logs screen size in dp as pixels divided by density, e.g. 1080 px at density 2.625 gives
        // about 411.4 dp.
        val displayMetrics =
            getContext().resources.displayMetrics
        val dpHeight = displayMetrics.heightPixels / displayMetrics.density
        val dpWidth = displayMetrics.widthPixels / displayMetrics.density
        Timber.e("display displayMetrics $dpHeight  $dpWidth")
        val GESTURE_THRESHOLD_DP = ViewConfiguration.get(this).scaledTouchSlop
        Timber.e("display GESTURE_THRESHOLD_DP $GESTURE_THRESHOLD_DP")
        Timber.e("display 48dp " + resources.getDimensionPixelSize(R.dimen._48dp))
        Timber.e("display 48dp " + PixelUtil.pxToDp(this, resources.getDimensionPixelSize(R.dimen._48dp)))

        // Handles a device named by the launching intent; onNewIntent does the same for later
        // intents.
        consumeIntent(intent)

        // One launch is counted per onCreate, and only when devices exist; checkIfCanAskForRating
        // then compares the count with 3.
        if (RazerDeviceManager.getInstance().devices.size > 0) {
            launchIncrement()

        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        consumeIntent(intent)
    }

    fun consumeIntent(intent: Intent) {
        // A launcher shortcut (ShortcutHelper) names its device by address: its extras must persist.
        intent.getStringExtra("address")?.let { mac ->
            RazerDeviceManager.getInstance().bluetoothDevices.firstOrNull { it.macAddress == mac }
                ?.let { intent.putExtra("connect_to_this", it as java.io.Serializable) }
        }

        // Without the "device_list" fragment the extra is ignored and no connection starts. A
        // value that is not a BluetoothChromaDevice makes the cast throw.
        if (intent.hasExtra("connect_to_this")) {
            // A shortcut may open a new dashboard, whose first load must show the tiles.
            checkIfItFromSettings = !intent.hasExtra("address")
            val list = supportFragmentManager.findFragmentByTag("device_list")
            if (list is ChromaDeviceFragment) {
                val cd = intent.getSerializableExtra("connect_to_this") as BluetoothChromaDevice
                list.connecting(cd)
                // The tile shows the connecting state and the click time is stamped before the
                // connect request.
                cd.lastClick = System.currentTimeMillis()
                dashboardConnectivityPresenter.connect(cd, true)
            }
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver was never registered,
     * which is the case unless showBtScreen ran; the try absorbs that.
     */
    override fun onDestroy() {
        super.onDestroy()
        DfuServiceListenerHelper.unregisterProgressListener(
            this,
            dfuProgressListenerAdapter
        )

        try {
            unregisterReceiver(checkBtEnable)
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Shows the chroma toggle hint once, while the "firstAdd" preference still holds its default
     * true; it is then written as false with commit, which writes synchronously. Skipped while
     * finishing, and any failure, such as showing after the state is saved, is swallowed.
     */
    private fun checkIfNeedToshowToggleInfoDialog() {
        try {
            if (isFinishing) {
                return
            }
            val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
            var first = prefs.getBoolean("firstAdd", true)
            if (first) {


                val alertDialog =
                    AlertDialog.newInstance(
                        getString(R.string.toggle_chroma),
                        getString(R.string.toggle_chroma_msg)
                    )
                alertDialog
                    .setNegativeText(getString(R.string.cancel))
                    .setPositiveText(getString(R.string.ok))
                    .setPositiveTintColor(ContextCompat.getColor(this, R.color.accent))
                    .setPositiveTextColor(ContextCompat.getColor(this, R.color.ck_colorDarkBG))
                    .setTitleTextColor(ContextCompat.getColor(this, R.color.ck_colorDarkBG))
                    .setMessageTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.ck_colorTaupeGray
                        )
                    )
                    .showNegativeButton(false)
                    .setCancelable(false)
                alertDialog.show(supportFragmentManager, "")

                first = false
                prefs.edit().putBoolean("firstAdd", first).commit()

            }
        } catch (e: Exception) {
        }
    }

    /**
     * True if either the GPS or the network provider is enabled; any exception, including a
     * missing LocationManager, yields false.
     */
    private fun isLocationProviderEnabled(): Boolean {
        var isLocationEnabled = false
        try {
            val locationManager =
                (getContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager?)!!
            val gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            val networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            if (gpsEnabled || networkEnabled) {
                isLocationEnabled = true
            }
        } catch (ex: Exception) {

        }
        return isLocationEnabled
    }

    /**
     * Only fine location counts; coarse location alone returns false.
     */
    private fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            getContext(),
            Manifest.permission.ACCESS_FINE_LOCATION
        ) ==
                PackageManager.PERMISSION_GRANTED
    }

    /**
     * The view is set at once and again after 200 ms together with the context. Each resume may
     * offer the rating dialog and closes location dialogs whose condition has been met while the
     * user was away.
     */
    override fun onResume() {
        super.onResume()
        val activity = this
        Handler().postDelayed({
            notificationEffectPresenter.setView(this)

            notificationEffectPresenter.setContenxt(activity)
            dashboardConnectivityPresenter.setView(activity)
        }, 200)
        dashboardConnectivityPresenter.setView(this)

        checkIfCanAskForRating()

        if (locationEnabled != null) {
            if (isLocationProviderEnabled()) {
                try {
                    locationEnabled?.dismissAllowingStateLoss()
                } catch (e: java.lang.Exception) {
                }
                locationEnabled = null
            }
        }

        if (locationPermission != null) {
            if (hasLocationPermission()) {
                try {
                    locationPermission?.dismissAllowingStateLoss()
                } catch (e: java.lang.Exception) {
                }
            }
        }
    }

    override fun onShowTutorial() {
        FirstPairingDialog.newInstance().show(supportFragmentManager, "")
    }

    /**
     * Applies the checkbox state from the config dialog to the stored notification and sends it to
     * the presenter.
     */
    override fun setNotification(notificationDate: ChromaNotificationProperty) {
        if (chromaNotification != null) {
            chromaNotification!!.on = notificationDate.isNotificationChecked
            notificationEffectPresenter.changeColor(chromaNotification!!)
        }
    }


    /**
     * Copies colour, enabled flag and speed into the stored notification. Speed is the first mode
     * property value divided by 255.0, e.g. 255 gives 1.0 and 128 about 0.502. The first colour
     * must be non-null and the first property a ChromaModeProperty, or this throws.
     */
    override fun onEffectApply(chromadata: ChromaKitMode, profileID: Int) {
        if (chromaNotification != null) {
            chromaNotification!!.color = chromadata.colors[0]!!.toInt()
            chromaNotification!!.on = chromadata.notificationEnabled
            chromaNotification!!.speed = (chromadata.modeProperties[0] as ChromaModeProperty).value / 255.0

            notificationEffectPresenter.changeColor(chromaNotification!!)
        }
    }

    /**
     * Saves the dialog's colour list under "notifColors"; commit writes synchronously and errors
     * are only printed.
     */
    override fun onClose(allChromaData: ChromaConfiguration) {
        println()
        try {
            sharedPref.edit().putIntArray(
                "notifColors",
                allChromaData.commonLibColorList
            ).commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Clearing "beenAsked" lets the rating prompt appear again, still subject to the 24-hour check
     * on "lastAsked".
     */
    fun firmwareUpdateSuccess() {
        sharedPref.edit().putBoolean("beenAsked", false).commit()
    }

    fun useFeature() {
        val useFeatureCount = sharedPref.getInt("featureUseCount", 0) + 1
        sharedPref.edit().putInt("featureUseCount", useFeatureCount).apply()
    }

    fun launchIncrement() {
        val launch = sharedPref.getInt("launchCount", 0) + 1
        sharedPref.edit().putInt("launchCount", launch).apply()
    }

    /**
     * True only when "beenAsked" is false and more than 86,400,000 ms have passed since
     * "lastAsked". Example: never asked gives lastAsked 0, so the gap is huge and the check
     * passes; asked 10 hours ago fails.
     */
    private fun neverBeenAskedRecentlyOrRecentFirmwareUpdate(): Boolean {
        val beenAsked = sharedPref.getBoolean("beenAsked", false)
        val lastAsked = sharedPref.getLong("lastAsked", 0)
        val recentFirmwareUpdate =
            (System.currentTimeMillis() - lastAsked) <= 1000L * 60 * 60 * 24 // 24 hrs in millis
        return beenAsked.not() && recentFirmwareUpdate.not()
    }

    /**
     * Runs on every resume, so while launchCount is exactly 3 the dialog can appear on each resume
     * until "beenAsked" is set; from launch 4 on it is never shown.
     */
    private fun checkIfCanAskForRating() {
        val launchCount = sharedPref.getInt("launchCount", 0)
        val hasRated = sharedPref.getBoolean("hasRated", false)
        Timber.tag("RZR").d("launchCount = $launchCount")
        Timber.tag("RZR")
            .d("neverBeenAskedRecentlyOrRecentFirmwareUpdate = ${neverBeenAskedRecentlyOrRecentFirmwareUpdate()}")
        //Ask user rating on 3rd launch with limitations in place
        if ((hasRated.not() && launchCount == 3) && neverBeenAskedRecentlyOrRecentFirmwareUpdate()) {
            showAreYouEnjoyingDialog()
        }
    }

    /**
     * Not cancelable, so the user must answer. "Yes" starts the review flow, which records the
     * asked state when it completes; "Not really" opens the feedback choices and sets "beenAsked"
     * at once.
     */
    private fun showAreYouEnjoyingDialog() {
        val activity = this
        MaterialAlertDialogBuilder(this)
            .setMessage(getString(R.string.are_you_enjoying))
            .setPositiveButton(getString(R.string.yes)) { _, _ ->
                activity.askForRating()
            }.setCancelable(false)
            .setNegativeButton(getString(R.string.not_really)) { _, _ ->
                showFeedbackDialog()
                sharedPref.edit().putBoolean("beenAsked", true).apply()
            }.show()
    }

    /**
     * Choice 0 opens feedback with isCustomerSupport true, choice 1 with false; the dialog cannot
     * be dismissed without choosing.
     */
    private fun showFeedbackDialog() {
        val choices = arrayOf(
            getString(R.string.report_a_problem),
            getString(R.string.suggest_an_improvement)
        )

        val dialog: MaterialAlertDialogBuilder
        val activity = (this as Activity)
        dialog = MaterialAlertDialogBuilder(activity).setTitle(getString(R.string.how_do_we_do_better))
            .setCancelable(false).setItems(choices) { _, which ->
                when (which) {
                    0 -> startCuxPrimerCSFeedbackActivity(true)
                    1 -> startCuxPrimerCSFeedbackActivity(false)
                }
            }

        dialog.show()
    }

    private fun startCuxPrimerCSFeedbackActivity(isCustomerSupport: Boolean) {
        val intent = Intent(getContext(), CuxPrimerCSFeedbackActivity::class.java)
        intent.putExtra("deviceId", getDeviceIds())
        intent.putExtra("products", getProducts())
        intent.putExtra("isCustomerSupport", isCustomerSupport)
        intent.putExtra("showList", true)
        intent.putExtra("key_show_theme", false)
        startActivity(intent)
    }

    /**
     * Returns the product id of the first connected primary Bluetooth device as text, or "0" when
     * none is connected. The !! throws if the manager returns null.
     */
    private fun getDeviceIds(): String {
        val activeDevices = ArrayList<BluetoothChromaDevice>()
        val bluetoothChromaDevices =
            RazerDeviceManager.getInstance().primaryBluetoothDevices
        bluetoothChromaDevices!!.forEach { chromaDevice ->
            if (RazerDeviceManager.getInstance()
                    .isConnected(chromaDevice)
            ) {
                activeDevices.add(chromaDevice)
                Timber.i("activeDevices : ${getString(chromaDevice.deviceNameResource)}")
            }
        }
        return if (activeDevices.isNotEmpty()) activeDevices.first().productId.toString() else "0"
    }

    /**
     * Builds one map per entry of C.supportedBluetoothDevice, with the name and edition taken from
     * string resources when their ids are non-zero. Equal maps collapse through the set, the rest
     * are sorted by numeric id then name, e.g. ids "12" and "3" order as 3 then 12, and the list
     * is serialized to a JSON array with Gson.
     */
    private fun getProducts(): String {
        val result = arrayListOf<Map<String, String>>()

        //ble devices
        C.supportedBluetoothDevice.forEach { device ->

            val productMap = HashMap<String, String>()

            val name = device?.let {
                val nameId = device.deviceNameResource
                if (0 != nameId) getString(nameId) else  device.name
            }

            val editionSuffix = device?.let {
                val editionId = device.editionResourceId
                if (0 != editionId) getString(editionId) else ""
            }

            productMap["device_id"] = device.productId.toString()
            productMap["device_name"] = name.orEmpty()
            productMap["edition_name"] = editionSuffix.orEmpty()

            result.add(productMap)
        }

        val uniqueResult = result.toSet().toMutableList()
        uniqueResult.sortWith(compareBy({ it["device_id"]?.toInt() }, { it["device_name"] }))
        return Gson().toJson(uniqueResult)
    }

    /**
     * Uses the Play in-app review API: requestReviewFlow completes asynchronously and, on success,
     * launchReviewFlow shows the sheet. When that flow completes, whatever its outcome,
     * "beenAsked" and "lastAsked" are stored. If the request fails nothing is stored, so the
     * prompt can return on the next resume. All exceptions are swallowed.
     */
    private fun askForRating() {

        try {

            val manager =
                ReviewManagerFactory.create(this)
            val request = manager.requestReviewFlow()

            val activity = this

            request.addOnCompleteListener { request ->
                try {
                    if (request.isSuccessful) {
                        Log.e("review_audio", "request.isSuccessful")
                        val reviewInfo = request.result
                        val flow = manager.launchReviewFlow(activity, reviewInfo)
                        flow.addOnSuccessListener {
                            Log.e("review_audio", "flow.OnSuccessListener")
                            //Done rating do nothing
                        }

                        flow.addOnCompleteListener {
                            Log.e("review_audio", "flow.addOnCompleteListener:beenAsked true")

                            sharedPref.edit().putBoolean("beenAsked", true).apply()
                            sharedPref.edit().putLong("lastAsked", System.currentTimeMillis())
                                .apply()
                        }
                        flow.addOnFailureListener { e ->

                            Log.e("review_audio", "flow.OnFailureListener" + e.toString())
                            try {
                                Log.e("review_audio", "flow.OnFailureListener" + e.toString())
                            } catch (e: Exception) {
                            }
                            println()

                        }
                        println("")
                    } else {

                        println("")
                        Log.e("review_audio", "request.notsuccessful")
                        // There was some problem, continue regardless of the result.
                    }

                } catch (e: Exception) {
                }
            }
        } catch (e: Exception) {
        }

    }

    override fun onRefreshList() {

    }


    fun connectOrClick(item: ChromaDevice) {


    }

    /**
     * Always true for this activity.
     */
    override fun isForNotification(): Boolean {
        return true
    }
}
