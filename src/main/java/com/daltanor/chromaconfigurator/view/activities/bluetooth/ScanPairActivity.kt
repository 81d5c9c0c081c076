/*
 * Runs a Bluetooth scan-and-pair screen for the device models passed in the launching intent,
 * switching the layout between idle, searching and timeout states while the presenter does the
 * scanning and the permission checks. The presenter reports back through the view callbacks.
 * result() filters the scan results on an IO coroutine, keeping only results whose class matches
 * an expected model and that the device manager does not already hold. For a Glitter model, the
 * results survive only if classic discovery also reports one of their addresses within 8 seconds.
 * In pair mode, two related addresses are remembered together; otherwise the strongest single
 * device is remembered, and then either MainActivity is opened or the activity finishes with
 * RESULT_OK.
 */
package com.daltanor.chromaconfigurator.view.activities.bluetooth

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.adapters.bluetooth.RazerBluetoothScanner
import com.daltanor.chromaconfigurator.databinding.AcivityScanPairBinding
import com.daltanor.chromaconfigurator.model.ChromaDevice
import com.daltanor.chromaconfigurator.model.RazerDeviceManager
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Glitter
import com.daltanor.chromaconfigurator.presenters.RazerBluetoothScanPresenterExtended
import com.daltanor.chromaconfigurator.view.activities.MainActivity
import com.daltanor.chromaconfigurator.view.activities.settings.SettingsActivity
import com.daltanor.chromaconfigurator.view.fragments.BtPermissionDialogFragment
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.commonbluetooth.base.BaseView
import com.daltanor.commonbluetooth.base.bluetooth.PermissionType
import com.daltanor.commonbluetooth.base.bluetooth.view.BluetoothScanView
import com.daltanor.commonbluetooth.base.bluetooth.view.ShareBluetoothResourceView
import com.daltanor.commonbluetooth.base.bluetooth.view.dialog.setSingleOnClickListener
import com.daltanor.commonbluetooth.base.model.RazerBluetoothDevice

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ScanPairActivity : BluetoothBaseActivity(), BluetoothScanView, ShareBluetoothResourceView {

    /**
     * Hint shown under the status text in the searching and timeout states. onCreate sets it to
     * the pairing text when the first model is a Glitter and to the turned-on text otherwise.
     */
    private lateinit var searchTextHint: String

    /**
     * Assigned in onCreate before super.onCreate, because getPresenters() dereferences it with !!
     * and fails if it is still null when asked.
     */
    var bluetoothPresenter: RazerBluetoothScanPresenterExtended? = null
    /**
     * At most one permission dialog is kept. While this is non-null, showPermission only changes
     * the dialog's type instead of creating another.
     */
    private var btPermissionDialogFragment: BtPermissionDialogFragment? = null

    /**
     * Expected models from the "devices" extra. Element 0 decides the images, the hint, the
     * Glitter handling and pair mode, so an empty list throws at the get(0) and first() calls;
     * result() requires the list to be non-null.
     */
    private var devices: List<ChromaDevice>? = null
    /**
     * Read by onResume. stopAnimation and timeoutView set it to true; startAnimation and
     * scanningOrConnectingView set it to false.
     */
    private var isScanTimeout = false
    private lateinit var binding: AcivityScanPairBinding

    private val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
    /**
     * Registered when the activity is constructed, since result launchers must be registered
     * before the activity starts. The result is only logged.
     */
    private val enableBtResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        Log.d("ScanPairActivity", "[enableBtResult] it.resultCode: ${it.resultCode}")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The presenter gets this activity as both its context and its view, plus a scan filter
        // built by the scanner for the supported devices.
        bluetoothPresenter = RazerBluetoothScanPresenterExtended(
            this, this, RazerBluetoothScanner.createFilterForSupportedDevices()
        )
        val extras = intent.extras
        // Unchecked cast. If the extra is absent, devices stays null and the images and hint keep
        // their defaults.
        this.devices = extras?.get("devices") as List<ChromaDevice>?

        super.onCreate(savedInstanceState)
        binding = AcivityScanPairBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setUpToolbar()

        // The first model supplies the "connecting" product image and the header name image.
        devices?.get(0)?.apply {
            binding.productImage.setImageResource(
                this.deviceImageResourceConnecting
            )
        }
        devices?.get(0)?.apply {
            binding.ivHeader.setImageResource(
                this.deviceNameImageResource
            )
        }

        // The default hint is set first, so it applies even when devices is null; a non-empty list
        // then overrides it.
        searchTextHint = getString(R.string.make_sure_your_razer_device_is_turned_on)
        devices?.get(0)?.apply {
            searchTextHint = getString(
                if (this is Glitter) R.string.make_sure_your_razer_device_is_in_pairing
                else R.string.make_sure_your_razer_device_is_turned_on
            )
        }

        // Initial state: the bar is not spinning and Search starts a scan. stopAnimation also sets
        // isScanTimeout to true, so onResume will reset the bar again.
        stopAnimation()
        binding.btSearch.setOnClickListener { startScan() }
    }

    override fun onResume() {
        super.onResume()

        // stopAnimation runs twice on the main thread, 100 ms apart, so the bar is left
        // non-indeterminate after resuming.
        if (isScanTimeout) {
            GlobalScope.launch(Dispatchers.Main) {
                stopAnimation()
                delay(100)
                stopAnimation()
            }
        }
    }

    //Scanning or Connecting
    private fun scanningOrConnectingView() {

        // Searching state: full-opacity image, "Searching" text, a Cancel button with a white
        // label on a gray tint, and the hint shown; add-new is hidden.
        binding.productImage.alpha = 1f
        binding.tvSearch.text = getString(R.string.searching)
        binding.btSearch.setText(getString(R.string.cancel))
        binding.btSearch.setTextColor(
            ContextCompat.getColor(
                context, R.color.ck_colorWhite
            )
        )
        binding.btSearch.backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(
                context, R.color.ck_colorDavyGray
            )
        )
        binding.productImage.visibility = View.VISIBLE
        binding.tvSearchHint.visibility = View.VISIBLE
        binding.tvSearchHint.text = searchTextHint
        binding.btAddNew.visibility = View.GONE
        binding.btAddNew.setSingleOnClickListener {
            finish()
        }
        // Clearing the flag here matters because startAnimation runs 100 ms later on the main
        // thread and clears it again.
        isScanTimeout = false
        isMenuIsVisible(false)
        GlobalScope.launch(Dispatchers.Main) {
            delay(100)
            startAnimation()
        }
        // Cancel does not return to idle: stopScan stops the presenter's scan and finishes the
        // activity.
        binding.btSearch.setOnClickListener { stopScan() }
    }

    //Idle
    private fun idleView() {
        // Idle state: the texts are blanked, the settings menu is shown and Search starts a fresh
        // scan.
        isMenuIsVisible(true)
        binding.tvSearch.text = ""
        binding.tvSearchHint.text = ""
        binding.btSearch.setText(getString(R.string.search))
        binding.productImage.visibility = View.VISIBLE
        stopAnimation()
        binding.btSearch.setOnClickListener { startScan() }
    }

    //TimeOut

    private fun timeoutView() {
        // Timeout state: the image is half transparent, the help text is hidden, and a "Try again"
        // button with an accent tint restarts the scan; settings and add-new are wired with
        // single-click listeners.
        isMenuIsVisible(true)
        binding.tvSearch.text = getString(R.string.unable_to_find_your_device)
        binding.productImage.visibility = View.VISIBLE
        binding.productImage.alpha = .5f
        binding.tvSearchHint.visibility = View.VISIBLE
        binding.tvSearchHint.text = searchTextHint
        binding.tvHelp.visibility = View.GONE
        binding.btSearch.setText(getString(R.string.try_again))
        binding.btSearch.setTextColor(ContextCompat.getColor(context, R.color.ck_colorOnyx))

        binding.btSearch.backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(
                context, R.color.accent
            )
        )
        stopAnimation()
        isScanTimeout = true
        binding.btSearch.setOnClickListener { startScan() }
        binding.menuSettings.setSingleOnClickListener {
            onSettingsClick()
        }
        binding.btAddNew.visibility = View.VISIBLE
        binding.btAddNew.setSingleOnClickListener {
            finish()
        }
    }

    private fun setUpToolbar() {
        setSupportActionBar(binding.toolbar)
        // Get the ActionBar here to configure the way it behaves.
        supportActionBar?.setHomeButtonEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    private fun startAnimation() {
        // Errors are swallowed. For example, touching the lateinit binding before onCreate
        // inflates it throws UninitializedPropertyAccessException.
        try {
            isScanTimeout = false
            binding.progressBar.isIndeterminate = true
        } catch (ignore: Exception) {
        }
    }

    private fun stopAnimation() {
        try {
            isScanTimeout = true
            binding.progressBar.isIndeterminate = false
        } catch (ignore: Exception) {
        }
    }

    private fun isMenuIsVisible(visibility: Boolean) {
        binding.menuSettings.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    private fun startScan() {
        // The presenter starts scanning first, then the UI switches to the searching state.
        bluetoothPresenter?.startScan(2000)
        scanningOrConnectingView()
    }

    private fun stopScan() {
        bluetoothPresenter?.stopScanImmediately()
        isMenuIsVisible(true)
        finish()
    }

    private fun closeBothActivity() {
        // The caller receives RESULT_OK, and the activity then finishes with its exit transition.
        setResult(RESULT_OK)
        finishAfterTransition()
    }

    override fun getPresenters(): MutableList<BasePresenter<out BaseView>> {
        // Returns exactly one presenter. The !! throws if this is called before onCreate has
        // assigned it.
        return arrayListOf(bluetoothPresenter!!)
    }


//scan impl
    override fun getContext(): Context {
        return this
    }

    override fun scanStart() {

    }

    override fun showSearching() {

    }

    override fun scanStop() {

    }

    override fun scanTimeOut(errorCode: Int) {
    }

    /**
     * Also called from result()'s IO coroutine, so the view change is posted to the main
     * dispatcher.
     */
    override fun scanTimeOut() {
        GlobalScope.launch(Dispatchers.Main) {
            timeoutView()
        }
    }

    override fun onBluetoothNotEnabled() {
        // Bluetooth being off ends the screen with the same RESULT_OK that a success uses.
        closeBothActivity()
    }

    override fun onBluetoothUserEnabled() {
        // The dialog is dismissed and dropped. One second later the presenter re-runs its
        // permission chain, and any failure there is swallowed.
        try {
            btPermissionDialogFragment?.dismiss()
        } catch (ignore: Exception) {
        }
        btPermissionDialogFragment = null
        GlobalScope.launch(Dispatchers.Main) {
            delay(1000)
            try {
                bluetoothPresenter?.checkRequiredPermission()
            } catch (ignore: Exception) {
            }
        }
    }

    override fun result(results: MutableList<ScanResult>?) {
        GlobalScope.launch(Dispatchers.IO) {
            // Glitter handling depends only on the first expected model.
            if (devices!!.first() is Glitter) {
                // A Glitter only counts as found if classic discovery also sees one of the scanned addresses
                if (results != null && results.isNotEmpty()) {
                    // Counted down once, by the receiver, on the first address match. The await
                    // below blocks this IO thread for at most 8000 ms.
                    val countDownLatch = CountDownLatch(1)
                    // Written from the receiver callback and read after the await.
                    var found = false
                    val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                    var receiver: BroadcastReceiver? = null
                    GlobalScope.launch(Dispatchers.IO) {
                        // Discovery start/finish and UUID actions are also registered, but
                        // onReceive only acts on ACTION_FOUND.
                        val filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
                        filter.addAction(BluetoothDevice.ACTION_UUID)
                        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
                        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
                        receiver = object : BroadcastReceiver() {
                            override fun onReceive(context: Context, intent: Intent) {
                                val action = intent.action
                                if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                                    val device: BluetoothDevice = intent.getParcelableExtra(
                                        BluetoothDevice.EXTRA_DEVICE
                                    )!!
                                    Log.e("scan", "classic device found" + device.address + ", name:" + device.name)
                                    for (result in results) {
                                        // A classic device matches when its address equals that of
                                        // any BLE result. The first match releases the latch,
                                        // stops discovery and unregisters the receiver.
                                        if (device.address.contentEquals(result.device.address)) {
                                            Log.e("scan", "classic device found matches with glitter")
                                            found = true
                                            countDownLatch.countDown()
                                            bluetoothAdapter.cancelDiscovery()
                                            try {
                                                unregisterReceiver(this)
                                            } catch (ignore: Exception) {
                                            }
                                            return
                                        }
                                    }
                                }
                            }
                        }
                        registerReceiver(receiver, filter)
                    }
                    Log.e("scan", "start discovery")
                    bluetoothAdapter.startDiscovery()

                    // Resumes on a match or after 8 seconds, whichever comes first.
                    countDownLatch.await(8000, TimeUnit.MILLISECONDS)
                    try {
                        // The receiver may already have unregistered itself; the exception from a
                        // second unregister is swallowed.
                        unregisterReceiver(receiver)
                    } catch (ignore: Exception) {
                    }
                    Log.e("scan", "cancel discovery")
                    bluetoothAdapter.cancelDiscovery()
                    if (!found) {
                        Log.e("scan", "glitter not found. clearing")
                        // Clearing every result leaves listFound empty, which leads to the timeout
                        // branch below.
                        results.clear()
                    } else {
                        Log.e("scan", "glitter found")
                    }
                }

            }
            //stop scan
            bluetoothPresenter!!.justStopNoUI()
            // Each expected model is checked against every result. A result is skipped when it
            // cannot be converted, when its MAC was already accepted, or when its class differs
            // from the model's class. Example: models [A] and results A@MAC1, A@MAC1, B@MAC2 give
            // a single entry, A@MAC1.
            val listFound: ArrayList<BluetoothChromaDevice?> = ArrayList()
            if (results != null) {
                val set = HashSet<String>()
                for (d in devices!!) {
                    for (result in results) {
                        val blDd = RazerBluetoothScanner.createChromaDeviceByScanResult(result)
                        if (blDd == null) continue
                        if (set.contains((blDd.macAddress))) {
                            continue
                        }
                        if (blDd.javaClass.name.contentEquals(d.javaClass.name)) {

                            // The result is attached before the isAlreadyIn check. Only devices
                            // the manager does not already hold are accepted, and only their MACs
                            // go into the set.
                            blDd.razerBluetoothDevice = RazerBluetoothDevice(result)
                            if (!RazerDeviceManager.getInstance().isAlreadyIn(blDd)) {
                                set.add(blDd.macAddress)
                                listFound.add(blDd)
                                Log.e("scan", "not in list. adding")
                            } else {
                                println()
                            }
                        }
                    }
                }
            }
            // Nothing usable was found: timeout, and the coroutine ends without remembering
            // anything.
            if (listFound.isEmpty()) {
                Log.e("scan", "list empty. timeout")
                scanTimeOut()
                return@launch
            }

            // Casts the first model, so a non-BluetoothChromaDevice model throws here. isPair
            // chooses between two remembered devices and one.
            if ((devices?.get(0) as BluetoothChromaDevice).isPair) {
                // find matching pairs from the discovered device list
                val resList: ArrayList<Pair<BluetoothChromaDevice?, BluetoothChromaDevice?>> = ArrayList()
                val rcSet = HashSet<String?>()
                // Each unconsumed device is paired with every other device whose address
                // isRelated. Both addresses are then marked as consumed, so if X and Y are
                // related, (X,Y) is added and Y is skipped when the loop reaches it.
                for (rc in listFound) {
                    if (rcSet.contains(rc!!.macAddress)) {
                        continue
                    }
                    for (l in listFound) {
                        if (!rc.macAddress!!.contentEquals(l!!.macAddress) && BluetoothChromaDevice.isRelated(
                                rc.macAddress, l.macAddress
                            )
                        ) {
                            rcSet.add(rc.macAddress)
                            rcSet.add(l.macAddress)
                            resList.add(Pair(rc, l))
                        }
                    }
                }

                if (resList.isNotEmpty()) {
                    // strongest signal first
                    resList.sortWith { rd, rd2 -> rd2.first!!.lastRssi.compareTo(rd.first!!.lastRssi) }
                    // Both halves get the same kind of timestamp and are both remembered through
                    // the presenter.
                    resList[0].first!!.addedTime = System.currentTimeMillis()
                    resList[0].second!!.addedTime = System.currentTimeMillis()
                    bluetoothPresenter?.rememberChromaDevice(
                        resList[0].first!!
                    )
                    bluetoothPresenter?.rememberChromaDevice(
                        resList[0].second!!
                    )
                    // When launched from the device list, MainActivity is opened with a device
                    // rebuilt from the first half; otherwise the activity finishes with RESULT_OK.
                    if (intent.hasExtra("isFromDeviceList")) {
                        withContext(Dispatchers.Main) {
                            val d = RazerDeviceManager.getInstance()
                                .createChromaDeviceFromRazerBluetooth(
                                    resList[0].first!!.razerBluetoothDevice
                                )
                            this@ScanPairActivity.startDashBoard(d)
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            closeBothActivity()
                        }
                    }

                } else {
                    // Candidates exist, but no two of them have related addresses, so this also
                    // counts as a timeout.
                    scanTimeOut()
                }
            }
            else {
                println()
                try {
                    // Single-device path: the strongest RSSI wins, is timestamped and remembered,
                    // and is then used as in the pair path. Exceptions are printed and leave the
                    // view as it was.
                    listFound.sortWith { rd, rd2 -> rd2!!.lastRssi.compareTo(rd!!.lastRssi) }
                    listFound[0]!!.addedTime = System.currentTimeMillis()
                    bluetoothPresenter?.rememberChromaDevice(
                        listFound[0]!!
                    )
                    if (intent.hasExtra("isFromDeviceList")) {
                        withContext(Dispatchers.Main) {
                            val d = RazerDeviceManager.getInstance()
                                .createChromaDeviceFromRazerBluetooth(
                                    listFound[0]!!.razerBluetoothDevice
                                )
                            this@ScanPairActivity.startDashBoard(d)

                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            closeBothActivity()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }


            }
            println()

        }

    }

    override fun onStop() {
        super.onStop()
        try {
            // Discovery is cancelled only when BLUETOOTH_SCAN is granted; any exception is
            // swallowed.
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.BLUETOOTH_SCAN
                ) != PackageManager.PERMISSION_GRANTED
            ) {
            } else BluetoothAdapter.getDefaultAdapter().cancelDiscovery()
        } catch (ignore: Exception) {
        }
    }

    fun startDashBoard(pairedDevices: BluetoothChromaDevice) {
        // With SINGLE_TOP, a MainActivity already on top receives the intent instead of a new
        // instance. The device is passed under "connect_to_this".
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.putExtra("connect_to_this", pairedDevices)
        startActivity(intent)
    }

    override fun permissionButtonDisable() {
        if (btPermissionDialogFragment?.isVisible!!) {
            btPermissionDialogFragment?.disableButton()
        }
    }

    override fun permissionButtonEnable() {
        if (btPermissionDialogFragment?.isVisible!!) {
            btPermissionDialogFragment?.enableButton()
        }
    }

    override fun permissionRequired(type: PermissionType?) {
        // A null type is ignored.
        if (type != null) {
            showPermission(type)
        }
    }

    override fun createdABond() {
        // A completed bond ends the screen with RESULT_OK.
        closeBothActivity()
    }

    fun onSettingsClick() {
        val intent = Intent(this@ScanPairActivity, SettingsActivity::class.java)
        // The settings screen learns whether any Bluetooth devices are stored, under "showForgot".
        intent.putExtra("showForgot", RazerDeviceManager.getInstance().hasBluetoothDevices())
        intent.putExtra("title", getString(R.string.settings))
        startActivity(intent)
    }

    fun onCancelPermission() {
        // The reference is cleared so that a later request creates a new dialog, and the screen
        // then closes with RESULT_OK.
        btPermissionDialogFragment = null
        closeBothActivity()
    }

    fun onPermissionPositiveClick(type: Int) {
        // type is a PermissionType ordinal sent back by the dialog. CONNECT and SCAN both lead to
        // the runtime request; LOCATION_ENABLED, GPS_PERMISSION and BLUETOOTH each have their own
        // handler; other ordinals do nothing.
        if (type == PermissionType.BLUETOOTH_CONNECT.ordinal) {
            showBluetoothPermission()
        } else if (type == PermissionType.BLUETOOTH_SCAN.ordinal) {
            showBluetoothPermission()
        } else if (type == PermissionType.LOCATION_ENABLED.ordinal) {
            locationPermissionRequried()
        } else if (type == PermissionType.GPS_PERMISSION.ordinal) {
            showLocationSettings()
        } else if (type == PermissionType.BLUETOOTH.ordinal) {
            enableBtResult.launch(enableBtIntent)
        }
    }

    /**
     * Requests the Bluetooth permissions, or opens the app settings when a rationale should be shown.
     */
    private fun showBluetoothPermission() {
        try {
            // Only on API 31 (S) or later; below that, this method does nothing. Both permissions
            // are requested together with request code 100.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT) ||
                    shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN)
                ) {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    val uri = Uri.fromParts("package", this.packageName, null)
                    intent.data = uri
                    startActivity(intent)
                } else {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT), 100
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showPermission(type: PermissionType) {
        // The first request builds the dialog, wires its callbacks and shows it; later requests
        // only change the type of the existing dialog.
        if (btPermissionDialogFragment == null) {
            btPermissionDialogFragment =
                BtPermissionDialogFragment.newInstance(R.style.DialogTheme, type.ordinal)
            btPermissionDialogFragment?.setHeader(R.drawable.ic_razer_chroma_hub)
            btPermissionDialogFragment?.onPositiveClick = { onPermissionPositiveClick(it) }
            btPermissionDialogFragment?.onSettingsClick = { onSettingsClick() }
            btPermissionDialogFragment?.onCancel = { onCancelPermission() }
            try {
                btPermissionDialogFragment?.show(
                    supportFragmentManager, BtPermissionDialogFragment::class.java.name
                )
            } catch (ignore: Exception) {
                // If show throws, for example after the state has been saved, the reference is
                // cleared so that the next request can retry.
                btPermissionDialogFragment = null
            }
            // The dialog becomes cancelable 100 ms after it is shown.
            GlobalScope.launch(Dispatchers.Main) {
                delay(100)
                try {
                    btPermissionDialogFragment?.isCancelable = true
                } catch (ignore: Exception) {
                }
            }
        } else if (btPermissionDialogFragment != null) {
            btPermissionDialogFragment?.setType(type.ordinal)
        }
    }

    override fun locationPermissionGranted() {
        // Once location is granted, the presenter re-checks the remaining requirements.
        bluetoothPresenter?.checkRequiredPermission()
    }

    override fun prerequisitComplete() {
        // All requirements are met: the dialog is dropped and scanning starts right away.
        btPermissionDialogFragment?.dismiss()
        btPermissionDialogFragment = null
        startScan()
    }

    override fun done() {
        // Closes with RESULT_OK only when the activity was not launched from the device list.
        if (!intent.hasExtra("isFromDeviceList"))
            closeBothActivity()
    }
}
