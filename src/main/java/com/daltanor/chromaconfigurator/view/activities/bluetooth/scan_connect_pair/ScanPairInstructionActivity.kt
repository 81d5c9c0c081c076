/*
 * Guides the user through putting a Bluetooth product into pairing mode, then scans for it and
 * records the match. onCreate builds a scan presenter with the supported-device filter and reads
 * the "devices" extra; the first entry sets the header image and the pairing text handed to the
 * navigation graph. navigateToScanOrConnect moves to FragmentScanOrConnect and starts its scan.
 * The fragment's start and stop calls go to the presenter, and the presenter reports back through
 * result, which filters the scan and remembers the strongest matching device. It then either opens
 * MainActivity or finishes with RESULT_OK. Permission prompts share the single
 * btPermissionDialogFragment instance.
 */
package com.daltanor.chromaconfigurator.view.activities.bluetooth.scan_connect_pair

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.adapters.bluetooth.RazerBluetoothScanner
import com.daltanor.chromaconfigurator.databinding.AcivityScanPairInstructionBinding
import com.daltanor.chromaconfigurator.model.ChromaDevice
import com.daltanor.chromaconfigurator.model.RazerDeviceManager
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Glitter
import com.daltanor.chromaconfigurator.presenters.RazerBluetoothScanPresenterExtended
import com.daltanor.chromaconfigurator.view.activities.MainActivity
import com.daltanor.chromaconfigurator.view.activities.bluetooth.BluetoothBaseActivity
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

/**
 * Acts as the scan view for the presenter, the shared Bluetooth resource view, and the listener
 * that FragmentScanOrConnect calls back into.
 */
class ScanPairInstructionActivity : BluetoothBaseActivity(), BluetoothScanView,
    ShareBluetoothResourceView,
    FragmentScanOrConnect.ScanConnectFragmentListener {


    private lateinit var binding: AcivityScanPairInstructionBinding
    /**
     * Created in onCreate before super.onCreate runs; getPresenters asserts it is non-null.
     */
    var bluetoothPresenter: RazerBluetoothScanPresenterExtended? = null

    /**
     * At most one permission dialog is held here; showPermission retypes an existing one instead
     * of opening a second, and the field is cleared whenever the dialog is dismissed or cancelled.
     */
    private var btPermissionDialogFragment: BtPermissionDialogFragment? = null
    /**
     * Only the first entry drives the header, connectedDevice, the Glitter check and the isPair
     * branch, while result matches scan hits against every entry's class; result asserts the list
     * non-null.
     */
    private var devices: List<ChromaDevice>? = null
    private lateinit var navController: NavController
    private var isScanTimeout = false


    /**
     * System request to switch Bluetooth on, launched through enableBtResult when the dialog's
     * type is PermissionType.BLUETOOTH.
     */
    private val enableBtIntent: Intent =
        Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)


    /**
     * Registered as a property initializer so it exists before the activity starts, as the
     * AndroidX result API requires; the callback only logs the result code.
     */
    private val enableBtResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        Log.d("ScanPairInstructionActivity", "[enableBtResult] it.resultCode: ${it.resultCode}")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // The presenter and device list are set up before super.onCreate, so they already exist
        // while the base class initialises.
        val filter = RazerBluetoothScanner.createFilterForSupportedDevices()
        bluetoothPresenter = RazerBluetoothScanPresenterExtended(
            this,
            this,
            filter
        )
        // Unchecked cast of the extra; an absent extra leaves devices null.
        devices = intent.extras?.get("devices") as List<ChromaDevice>?
        super.onCreate(savedInstanceState)
        binding = AcivityScanPairInstructionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Needs the layout set first, because the nav host fragment is looked up in the inflated
        // view.
        navController =
            (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

        setUpToolbar()

        binding.menuSettings.setSingleOnClickListener {
            onSettingsClick()
        }

    }


    /**
     * Uses the first configured device for the header; a pairing instruction of -1 falls back to
     * the generic pairing-mode text. Re-setting the graph with the bundle hands "pairingText" to
     * the start destination as its argument.
     */
    private fun setUpToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setHomeButtonEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        devices?.get(0)?.let {
            binding.ivHeader.setImageResource(it.deviceNameImageResource)
            val bundle = Bundle()
            val instruction = it.devicePairingInstruction
            bundle.apply {
                putString(
                    "pairingText",
                    getString(
                        if (instruction != -1) instruction
                        else R.string.activate_pairing_mode_desc
                    )
                )
            }
            navController.setGraph(
                navController.graph,
                bundle
            )
        }
    }

    /**
     * Navigates first, then waits 100 ms on a background coroutine before asking the foreground
     * fragment to scan on the main thread, giving the navigation time to bring
     * FragmentScanOrConnect to the front. If another fragment is still in front, the safe cast
     * gives null and no scan starts.
     */
    override fun navigateToScanOrConnect() {
        navController.navigate(R.id.action_FirstFragment_to_SecondFragment)

        GlobalScope.launch {
            delay(100)
            withContext(Dispatchers.Main) {
                (getForegroundFragment() as? FragmentScanOrConnect)?.startScan()
            }
        }

    }

    /**
     * Called by the fragment; scanning itself is run by the presenter.
     */
    override fun startScanOrConnect() {
        startScan()
    }

    override fun stopScanOrConnect() {
        stopScan()
    }

    override fun isMenuIsVisible(visible: Boolean) {
        binding.menuSettings.visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Throws if the presenter was not created, which onCreate guarantees before use.
     */
    override fun getPresenters(): MutableList<BasePresenter<out BaseView>> =
        arrayListOf(bluetoothPresenter!!)

    override fun getContext(): Context {
        return this
    }

    /**
     * These presenter callbacks are left empty; the activity shows nothing itself when scanning
     * starts or stops.
     */
    override fun scanStart() {}

    override fun showSearching() {
    }

    override fun scanStop() {

    }

    /**
     * Returns the first child of the nav host, which is the current destination; it returns null
     * when the host is missing, and get(0) throws if the host has no children.
     */
    fun getForegroundFragment(): Fragment? {
        val navHostFragment: Fragment? =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        return navHostFragment?.childFragmentManager?.fragments?.get(0)
    }


    /**
     * This is the configured device from the intent, not a device found by the scan.
     */
    override val connectedDevice: ChromaDevice?
        get() = devices?.get(0)

    private fun startScan() {
        // Passes 2000 as the presenter's scan length.
        bluetoothPresenter?.startScan(2000L)
    }

    private fun stopScan() {
        bluetoothPresenter?.stopScanImmediately()
    }

    /**
     * The error-code overload is ignored; only the no-argument variant reacts.
     */
    override fun scanTimeOut(errorCode: Int) {

    }

    /**
     * Posts to the main thread because result calls this from the IO dispatcher; the fragment is
     * told to stop its scan only if it is in front.
     */
    override fun scanTimeOut() {
        GlobalScope.launch(Dispatchers.Main) {
            val fragment = getForegroundFragment()
            if (fragment is FragmentScanOrConnect) {
                fragment.stopScan()
            }
        }
    }

    /**
     * Every exit path here reports RESULT_OK, including Bluetooth being refused or the permission
     * dialog being cancelled.
     */
    private fun closeBothActivity() {
        setResult(Activity.RESULT_OK)
        finishAfterTransition()
    }

    override fun onBluetoothNotEnabled() {
        closeBothActivity()
    }

    /**
     * Dismiss can throw once the state is saved, so that failure is swallowed. After one second
     * the permissions are checked again, so the next missing prerequisite can open its dialog.
     */
    override fun onBluetoothUserEnabled() {
        try {
            btPermissionDialogFragment?.dismiss()
        } catch (e: Exception) {

        }
        btPermissionDialogFragment = null
        GlobalScope.launch(Dispatchers.Main) {
            delay(1000)
            try {
                bluetoothPresenter?.checkRequiredPermission()
            } catch (e: Exception) {
            }
        }
    }


    /**
     * Runs on the IO dispatcher. For a Glitter it first drops all results unless classic discovery
     * confirms one of them. It then turns results into candidate devices and remembers the
     * strongest one, or the strongest related pair when the product isPair, and ends by opening
     * MainActivity or finishing.
     */
    override fun result(results: MutableList<ScanResult>?) {
        GlobalScope.launch(Dispatchers.IO) {
            // A Glitter result only counts if classic discovery also sees the same address
            if (devices!!.first() is Glitter) {
                if (results != null && results.isNotEmpty()) {
                    // The latch lets this IO coroutine block until the receiver sees a matching
                    // address or the wait below expires.
                    val latch = CountDownLatch(1)
                    // Written by the receiver on the main thread and read after the latch wait;
                    // the latch's countDown and await order the write before the read.
                    var found = false
                    val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

                    val receiver = object : BroadcastReceiver() {
                        override fun onReceive(context: Context, intent: Intent) {

                            when (intent.action) {
                                BluetoothDevice.ACTION_FOUND -> {
                                    // Find the Bluetooth device that was found
                                    val device: BluetoothDevice? =
                                        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                                    Log.e(
                                        "scan",
                                        "classic device found" + device!!.address + ", name:" + device.name
                                    )
                                    val j = results!!

                                    // A classic inquiry hit counts only if some BLE result carries
                                    // the same MAC; for example a BLE result at AA:BB:CC:DD:EE:01
                                    // is confirmed by a classic hit at AA:BB:CC:DD:EE:01.
                                    if (j.any { res -> res.device.address == device.address }) {
                                        Log.e("scan", "classic device found matches with glitter")
                                        found = true
                                        latch.countDown()
                                        // The latch is released before this check, so the wait
                                        // ends even without BLUETOOTH_SCAN; discovery is then left
                                        // for the cancel after the wait.
                                        if (ActivityCompat.checkSelfPermission(
                                                context,
                                                android.Manifest.permission.BLUETOOTH_SCAN
                                            ) != PackageManager.PERMISSION_GRANTED
                                        ) {
                                            return
                                        }
                                        bluetoothAdapter.cancelDiscovery()
                                        try {
                                            // The receiver may unregister twice, here and after
                                            // the wait; the second attempt throws and is
                                            // swallowed.
                                            unregisterReceiver(this)
                                        } catch (e: Exception) {
                                        }
                                    }

                                }
                            }
                        }
                    }

                    GlobalScope.launch(Dispatchers.IO) {
                        // Only ACTION_FOUND is handled; the other registered actions fall through
                        // the when without effect.
                        val filter =
                            IntentFilter(BluetoothDevice.ACTION_FOUND).apply {
                                addAction(android.bluetooth.BluetoothDevice.ACTION_UUID)
                                addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
                                addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
                            }
                        registerReceiver(receiver, filter)
                    }
                    Log.e("scan", "start discovery")
                    bluetoothAdapter.startDiscovery()
                    // Blocks for at most 8000 ms; on expiry found stays false.
                    latch.await(8000, TimeUnit.MILLISECONDS)
                    try {
                        unregisterReceiver(receiver)
                    } catch (e: Exception) {

                    }
                    Log.e("scan", "cancel discovery")
                    bluetoothAdapter.cancelDiscovery()
                    if (!found) {
                        Log.e("scan", "glitter not found. clearing")
                        // Clearing the shared list empties it for the matching step below, so
                        // devicesFound stays empty and the scan times out.
                        results!!.clear()
                    } else Log.e("scan", "glitter found")
                }
            }
            // Stops scanning without a UI update before the results are processed.
            bluetoothPresenter!!.justStopNoUI()
            val devicesFound = ArrayList<BluetoothChromaDevice>()
            // For each configured device, every result is converted and kept only if it converts,
            // has an unseen MAC, has the same concrete class, and is not already known to
            // RazerDeviceManager. Two results with one MAC yield one candidate, because the
            // address is recorded when the first is added.
            results?.let { res ->
                val addresses = HashSet<String>()
                for (j in devices!!) {
                    for (k in res) {
                        val chromaDevice =
                            RazerBluetoothScanner.createChromaDeviceByScanResult(k)
                                ?: continue
                        if (addresses.contains(chromaDevice.macAddress)) continue
                        if (chromaDevice.javaClass.name != j.javaClass.name) continue

                        chromaDevice.razerBluetoothDevice = RazerBluetoothDevice(k)
                        if (!RazerDeviceManager.getInstance()
                                .isAlreadyIn(chromaDevice)
                        ) {
                            addresses.add(chromaDevice.macAddress)
                            devicesFound.add(chromaDevice)
                            Log.e("scan", "not in list. adding")
                        } else {
                            println()
                        }
                    }
                }
            }
            // No new matching device means the fragment's scan is stopped as a timeout.
            if (devicesFound.isEmpty()) {
                Log.e("scan", "list empty. timeout")
                scanTimeOut()
                return@launch
            }
            val razerDevice = devices!![0]
            // Paired products need two related addresses. For example, if A and B are related, the
            // pair (A, B) is recorded and B is later skipped as an outer candidate. If no related
            // pair exists, scanTimeOut stops the fragment's scan.
            if ((razerDevice as BluetoothChromaDevice).isPair) {
                val newList: ArrayList<Pair<BluetoothChromaDevice, BluetoothChromaDevice>> =
                    ArrayList()
                val usedAddrs = HashSet<String>()
                for (i in devicesFound) {
                    // An address already taken into a pair is not used again as the first member;
                    // later inner matches can still add further pairs for the same outer device.
                    if (usedAddrs.contains(i.macAddress)) continue
                    for (j in devicesFound) {
                        if (i.macAddress != j.macAddress) {
                            if (BluetoothChromaDevice.isRelated(
                                    i.macAddress,
                                    j.macAddress
                                )
                            ) {
                                usedAddrs.add(i.macAddress)
                                usedAddrs.add(j.macAddress)
                                newList.add(Pair(i, j))
                            }
                        }
                    }
                }
                if (newList.isNotEmpty()) {
                    // Sorts by the first member's RSSI, highest first, so a pair at -50 dBm comes
                    // before one at -70 dBm and index 0 is the strongest.
                    newList.sortWith(kotlin.Comparator { f, s ->
                        s.first.lastRssi.compareTo(
                            f.first.lastRssi
                        )
                    })
                    // Both members are stamped with the add time before they are remembered.
                    newList[0].first.addedTime = System.currentTimeMillis()
                    newList[0].second.addedTime = System.currentTimeMillis()
                    bluetoothPresenter?.rememberChromaDevice(newList[0].first)
                    bluetoothPresenter?.rememberChromaDevice(newList[0].second)
                    // Only the presence of "isFromDeviceList" matters. When set, MainActivity
                    // opens with the first member; otherwise the activity finishes with RESULT_OK.
                    if (intent.hasExtra("isFromDeviceList")) {
                        withContext(Dispatchers.Main) {
                            val device = RazerDeviceManager.getInstance()
                                .createChromaDeviceFromRazerBluetooth(newList[0].first.razerBluetoothDevice)
                            startDashBoard(device)
                        }
                    } else {
                        withContext(Dispatchers.Main) { closeBothActivity() }
                    }
                } else {
                    scanTimeOut()
                }
            } else {
                println()
                try {
                    // Highest RSSI first, so list[0] is the strongest single device; any exception
                    // thrown from here on is printed and nothing is remembered.
                    devicesFound.sortWith { f, s -> s.lastRssi.compareTo(f.lastRssi) }
                    devicesFound.let { list ->
                        list[0].addedTime = System.currentTimeMillis()
                        bluetoothPresenter?.rememberChromaDevice(list[0])
                        if (intent.hasExtra("isFromDeviceList")) {
                            withContext(Dispatchers.Main) {
                                val device = RazerDeviceManager.getInstance()
                                    .createChromaDeviceFromRazerBluetooth(list[0].razerBluetoothDevice)
                                startDashBoard(device)
                            }
                        } else {
                            withContext(Dispatchers.Main) { closeBothActivity() }
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
            println()
        }
    }

    /**
     * Cancels any classic discovery still running when the screen stops; cancelling needs
     * BLUETOOTH_SCAN on newer Android versions, so the call is skipped when that permission is
     * missing.
     */
    override fun onStop() {
        super.onStop()
        try {
            if (ActivityCompat.checkSelfPermission(
                    this,
                    android.Manifest.permission.BLUETOOTH_SCAN
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery()
        } catch (e: Exception) {

        }
    }

    /**
     * Clears the task so MainActivity becomes its root, and passes the device under
     * "connect_to_this".
     */
    fun startDashBoard(pairedDevices: BluetoothChromaDevice) {
        val intent = Intent(this, MainActivity::class.java)
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.putExtra("connect_to_this", pairedDevices)
        startActivity(intent)
    }

    /**
     * Only a visible dialog has its button toggled.
     */
    override fun permissionButtonDisable() {
        if (btPermissionDialogFragment?.isVisible == true) {
            btPermissionDialogFragment?.disableButton()
        }
    }

    override fun permissionButtonEnable() {
        if (btPermissionDialogFragment?.isVisible == true) {
            btPermissionDialogFragment?.enableButton()
        }
    }

    /**
     * A null type shows nothing.
     */
    override fun permissionRequired(type: PermissionType?) {
        type?.let(::showPermission)
    }

    /**
     * The settings screen shows the forget option only when RazerDeviceManager already holds
     * Bluetooth devices.
     */
    fun onSettingsClick() {
        val intent = Intent(this, SettingsActivity::class.java)
        intent.putExtra(
            "showForgot",
            RazerDeviceManager.getInstance().hasBluetoothDevices()
        )
        intent.putExtra(
            "title",
            getString(R.string.settings)
        )
        startActivity(intent)
    }

    fun onCancelPermission() {
        btPermissionDialogFragment = null
        closeBothActivity()
    }


    /**
     * The dialog hands back the type as an ordinal, which is matched against PermissionType here.
     * BLUETOOTH_CONNECT and BLUETOOTH_SCAN lead to the same runtime request, and an unmatched
     * value does nothing.
     */
    fun onPermissionPositiveClick(type: Int) {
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
     * Acts only on Android 12 and above; on older versions nothing happens. When a rationale is
     * due for either permission, it opens the app's system settings page instead of asking;
     * otherwise it requests both permissions with request code 100.
     */
    private fun showBluetoothPermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (shouldShowRequestPermissionRationale("android.permission.BLUETOOTH_CONNECT") || shouldShowRequestPermissionRationale(
                        android.Manifest.permission.BLUETOOTH_SCAN
                    )
                ) {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    val uri: Uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    startActivity(intent)
                } else {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(
                            android.Manifest.permission.BLUETOOTH_SCAN,
                            android.Manifest.permission.BLUETOOTH_CONNECT
                        ), 100
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A failed show leaves no dialog referenced, so the next call builds a new one. Cancelability
     * is set 100 ms later on the main thread, once the dialog has had time to attach.
     */
    private fun showPermission(type: PermissionType) {
        if (btPermissionDialogFragment == null) {
            btPermissionDialogFragment = BtPermissionDialogFragment.newInstance(permissionType = type.ordinal)
            btPermissionDialogFragment?.setHeader(R.drawable.ic_razer_chroma_hub)
            btPermissionDialogFragment?.onPositiveClick = this::onPermissionPositiveClick
            btPermissionDialogFragment?.onSettingsClick = this::onSettingsClick
            btPermissionDialogFragment?.onCancel = this::onCancelPermission

            try {
                btPermissionDialogFragment?.show(
                    supportFragmentManager,
                    BtPermissionDialogFragment::class.java.name
                )
            } catch (e: java.lang.Exception) {
                btPermissionDialogFragment = null
            }
            GlobalScope.launch(Dispatchers.Main) {
                delay(100)
                try {
                    btPermissionDialogFragment?.setCancelable(true)
                } catch (e: java.lang.Exception) {

                }
            }
        } else {
            // An open dialog is switched to the new permission type instead of being replaced.
            btPermissionDialogFragment?.setType(type.ordinal)
        }
    }

    /**
     * All prerequisites are met, so the permission dialog is removed and forgotten.
     */
    override fun prerequisitComplete() {
        btPermissionDialogFragment?.dismiss()
        btPermissionDialogFragment = null
    }

    override fun createdABond() {
        closeBothActivity()
    }

    /**
     * Coming from the device list, the activity is left open because result replaces the task with
     * MainActivity.
     */
    override fun done() {
        if (!intent.hasExtra("isFromDeviceList")) {
            closeBothActivity()
        }
    }

    override fun locationPermissionGranted() {
        bluetoothPresenter?.checkRequiredPermission()
    }
}
