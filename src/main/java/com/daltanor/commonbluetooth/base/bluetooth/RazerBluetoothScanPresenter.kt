/*
 * Presenter for a Bluetooth device scan screen. It checks the adapter state and runtime
 * permissions, with separate rules before and from Android 12 (API 31), and tells the view the
 * first missing prerequisite. It then runs a timed BLE scan in a background coroutine and switches
 * to Dispatchers.Main to post results or a timeout. It also checks bonded and profile-connected
 * classic devices, and follows adapter on/off broadcasts through a receiver registered in onInit
 * and removed in onDestroy. Saved devices are read from AccountManager accounts.
 */
package com.daltanor.commonbluetooth.base.bluetooth

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanFilter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Parcelable

import androidx.core.content.ContextCompat

import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.commonbluetooth.base.ble.BleNotEnabledException
import com.daltanor.commonbluetooth.base.ble.DeviceModelFilter
import com.daltanor.commonbluetooth.base.ble.RazerBleScanner
import com.daltanor.commonbluetooth.base.bluetooth.view.BluetoothScanView
import com.daltanor.commonbluetooth.base.model.RazerBluetoothDevice
import com.daltanor.commonbluetooth.base.model.SharedResourceUtil
import com.tallavik.android.auth.R

import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The filter list passed to the constructor goes straight to the RazerBleScanner built in init, so
 * every scan from this presenter uses those filters.
 */
open class RazerBluetoothScanPresenter(context: Context, view: BluetoothScanView, list: ArrayList<ScanFilter>) : BasePresenter<BluetoothScanView>(context, view) {
    /**
     * A coroutine dispatcher backed by a fixed pool of one thread, created in init.
     */
    val singleThreadExecutor: ExecutorCoroutineDispatcher
    private val razerBleScanner: RazerBleScanner
    /**
     * Set by startScan to the running scan coroutine so stopScanImmediately can cancel it; each
     * new startScan overwrites it, so only the latest scan can be cancelled.
     */
    var scanJob: Job? = null
    /**
     * Last adapter state seen: seeded in onInit and updated by checkBtEnable, so the view hears
     * only about changes, not repeated broadcasts of the same state.
     */
    var isBlueoothEnabled = false
    /**
     * True from a call to enableBluetooth or enableBluetooth2 until the delay that follows its
     * enable() call has passed.
     */
    var isBluetoothEnabling = false
    /**
     * Created in init but not registered here; after a bond completes it unregisters itself from
     * the application context.
     */
    var bondReceiver: BroadcastReceiver
    /**
     * Cancels the scanner's pending work off the main thread without cancelling scanJob or calling
     * the view.
     */
    fun justStopNoUI() {
        GlobalScope.launch(Dispatchers.Default) { razerBleScanner.cancelPendingOperations() }
    }

    /**
     * The view gets scanStop even when no scan job exists; the cancelled scan stops at its next
     * suspension point.
     */
    fun stopScanImmediately() {
        if (scanJob != null) {
            scanJob!!.cancel("cancelling")
        }
        GlobalScope.launch(Dispatchers.Default) {
            withContext(Dispatchers.Main) { view()?.scanStop() }
        }
    }

    /**
     * The address must match the bonded device's address exactly, including letter case.
     */
    fun isDevicePaired(macAddress: String): Boolean {
        val pairedDevices = BluetoothAdapter.getDefaultAdapter().bondedDevices
        for (bluetoothDevice in pairedDevices) {
            if (bluetoothDevice.address == macAddress) {
                //paired
                return true
            }
        }
        return false
    }

    /**
     * Blocks the calling thread for up to two seconds while it waits for the profile proxy
     * callback, and returns false if the device is not bonded or the proxy never arrives.
     */
    fun isClassicConnected(macAddress: String, bluetoothProfileType: Int): Boolean {
        val devicePaired = isDevicePaired(macAddress)
        if (!devicePaired) return false
        // The latch also serves as the lock that guards bluetoothprofileProxy and waitExpired
        // between the callback thread and the waiting thread.
        val latch = CountDownLatch(1)
        var bluetoothprofileProxy: BluetoothProfile? = null
        var waitExpired = false
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, object : BluetoothProfile.ServiceListener {
            override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                synchronized(latch) {
                    // A callback that arrives after the wait has ended closes its own proxy,
                    // because the waiting thread no longer uses or closes it.
                    if (waitExpired) {
                        BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy)
                    } else {
                        bluetoothprofileProxy = proxy
                    }
                }
                latch.countDown()
            }

            override fun onServiceDisconnected(profile: Int) {
            }
        }, bluetoothProfileType)
        // wait up to two seconds for the profile proxy to connect
        latch.await(2000, TimeUnit.MILLISECONDS)
        // The timeout is marked under the same lock, so a late callback either stores its proxy
        // before this check or closes the proxy itself.
        synchronized(latch) {
            if (bluetoothprofileProxy == null) waitExpired = true
        }

        if (bluetoothprofileProxy==null) {return false}
        val connectedDevices = bluetoothprofileProxy!!.connectedDevices
        var connected = false
        for (device in connectedDevices){
            if(device.address.contentEquals(macAddress)){
                connected = true
                break
            }
        }
        // The proxy is closed once the connected devices have been read, on both the match and
        // no-match paths.
        BluetoothAdapter.getDefaultAdapter().closeProfileProxy(bluetoothProfileType, bluetoothprofileProxy)
        return connected
    }

    /**
     * The permission check runs again on resume, so changes the user made in system settings are
     * picked up.
     */
    override fun onResume() {
        super.onResume()
        context = getContext()
        if(context!=null) {
            checkRequiredPermission()
        }
    }

    /**
     * Only requires that an adapter exists and is on; no runtime permission is checked.
     */
    fun hasAllReconnectPermission(): Boolean {
        var hasAllPermission = false
        if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled)
            hasAllPermission = true
        return hasAllPermission
    }

    /**
     * On versions before API 31, the scan and connect checks always pass, so the location provider
     * and fine-location permission decide the result.
     */
    fun hasAllPermissions(): Boolean {
        return BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled
                && isLocationProviderEnabled() && hasLocationPermission() && isBluetoothScanPermissionGranted()
                && isBluetoothConnectPermissionGranted()
    }

    /**
     * Reports only the first missing item per call. For example, on API 31 or later with the
     * adapter on, connect granted and scan denied, the view receives BLUETOOTH_SCAN; with the
     * adapter off and both granted, it receives BLUETOOTH.
     */
    fun checkRequiredPermission(){
        var bEnabled = false
        if(BluetoothAdapter.getDefaultAdapter()!=null && BluetoothAdapter.getDefaultAdapter().isEnabled)
            bEnabled = true

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!bEnabled){
                if(!isBluetoothConnectPermissionGranted()){
                    view()?.permissionRequired(PermissionType.BLUETOOTH_CONNECT)
                }else if(!isBluetoothScanPermissionGranted()){
                    view()?.permissionRequired(PermissionType.BLUETOOTH_SCAN)
                }else {
                    view()?.permissionRequired(PermissionType.BLUETOOTH)
                }
            } else{
                if(!isBluetoothConnectPermissionGranted()){
                    view()?.permissionRequired(PermissionType.BLUETOOTH_CONNECT)
                }else if(!isBluetoothScanPermissionGranted()) {
                    view()?.permissionRequired(PermissionType.BLUETOOTH_SCAN)
                }else {
                    view()?.prerequisitComplete()
                }
            }
        } else {

            // Before API 31 the order is adapter, then location provider (GPS_PERMISSION), then
            // fine-location grant (LOCATION_ENABLED); these enum names are used as they stand.
            if (!bEnabled){
                view()?.permissionRequired(PermissionType.BLUETOOTH)
            } else if(!isLocationProviderEnabled()) {
                view()?.permissionRequired(PermissionType.GPS_PERMISSION)
            } else if(!hasLocationPermission()) {
                view()?.permissionRequired(PermissionType.LOCATION_ENABLED)
            } else {
                view()?.prerequisitComplete()
            }
        }
    }

    private fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * True if either the GPS or the network provider is on; any exception while querying gives
     * false.
     */
    private fun isLocationProviderEnabled(): Boolean {
        var res = false
        try {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            var gpsEnabled = false
            var networkEnabled = false
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            res = gpsEnabled || networkEnabled
        } catch (e: Exception) {
        }
        return res
    }

    /**
     * Always true below API 31, because BLUETOOTH_SCAN and BLUETOOTH_CONNECT only exist as runtime
     * permissions from that level.
     */
    fun isBluetoothScanPermissionGranted(): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
    }

    fun isBluetoothConnectPermissionGranted(): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
    }

     /**
      * The -1 defaults go unchanged into the DeviceModelFilter. Each exit path calls the view on
      * Main: scanStop plus a prerequisite notice, result, scanTimeOut, or onBluetoothNotEnabled.
      */
     fun startScan(timeout: Long, optionalProductType: Int=-1, optionalModelId:Int = -1){
        scanJob = GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) { view()?.scanStart() }

            // scanStop is sent before the permission request so the view leaves its scanning state
            // on this early exit.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED) {
                withContext(Dispatchers.Main) {
                    view()?.scanStop()
                    view()?.permissionRequired(PermissionType.LOCATION_ENABLED)
                }
                return@launch
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && !isLocationProviderEnabled()) {
                withContext(Dispatchers.Main) {
                    view()?.scanStop()
                    view()?.locationNotEnabled()
                }
                return@launch
            }

            // enable() only starts turning the adapter on; the one-second delay gives it time, and
            // if the scanner still finds it off, the scan ends in the BleNotEnabledException path
            // below.
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled) {
                BluetoothAdapter.getDefaultAdapter().enable()
                delay(1000)
            }

            withContext(Dispatchers.Main){ view()?.showSearching() }
            try {
                var filter = DeviceModelFilter.Builder().setProducType(optionalProductType).setModelId(optionalModelId).setUseLowBits(false).build()
                // Blocks this IO thread for up to the timeout while the scan collects results.
                val listResult = razerBleScanner.getSynchronizedResult(timeout, filter)

                razerBleScanner.cancelPendingOperations()

                withContext(Dispatchers.Main) {
                    if (!listResult.isNullOrEmpty()) {
                        view()?.result(listResult)
                    } else {
                        view()?.scanTimeOut()
                    }
                }
                // This return skips the not-enabled notice, so only a BleNotEnabledException
                // reaches the final view call.
                return@launch

            }catch(e: BleNotEnabledException){

            }
            withContext(Dispatchers.Main) { view()?.onBluetoothNotEnabled()  }
        }
    }

    /**
     * Any state other than STATE_OFF counts as enabled, and the -1 default for a missing extra
     * does too. For example, ON then TURNING_OFF changes nothing, and the later OFF triggers
     * onBluetoothNotEnabled, or a permission request from API 31 on.
     */
    var checkBtEnable: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val btState = intent!!.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
            var newState = false
            newState = btState != BluetoothAdapter.STATE_OFF
            if (newState != isBlueoothEnabled) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (!newState) {
                        if(!isBluetoothConnectPermissionGranted()){
                            view()?.permissionRequired(PermissionType.BLUETOOTH_CONNECT)
                        }else if(!isBluetoothScanPermissionGranted()){
                            view()?.permissionRequired(PermissionType.BLUETOOTH_SCAN)
                        }else {
                            view()?.onBluetoothNotEnabled()
                        }
                    }else{
                        view()?.onBluetoothUserEnabled()
                    }
                } else {
                    if (newState) view()?.onBluetoothUserEnabled() else view()?.onBluetoothNotEnabled()
                }
            }

            isBlueoothEnabled = newState
        }
    }

    /**
     * If reading the adapter throws, isBlueoothEnabled stays false; the receiver is registered
     * only when the view has a context.
     */
    override fun onInit(intent: Intent?) {
        super.onInit(intent)
        try {
            isBlueoothEnabled = BluetoothAdapter.getDefaultAdapter().isEnabled
        } catch (e: Exception) {
        }
        if (view()?.context != null) view()?.context?.registerReceiver(
            checkBtEnable,
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        )
    }

    /**
     * Unregistering a receiver that was never registered throws IllegalArgumentException, which is
     * caught here.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            view()?.context?.unregisterReceiver(checkBtEnable)
        } catch (e: Exception) {
        }
    }

    /**
     * Turns the adapter on without any view calls and clears the flag 500 ms later.
     */
    fun enableBluetooth2()
    {
        isBluetoothEnabling = true
        // Dispatchers.Unconfined runs the code up to the first suspension on the caller's thread.
        GlobalScope.launch(Dispatchers.Unconfined) {
            BluetoothAdapter.getDefaultAdapter().enable()
            delay(500)
            isBluetoothEnabling = false
        }
    }

    /**
     * If the adapter is not on yet after 200 ms, checkRequiredPermission still reports BLUETOOTH,
     * and checkBtEnable reports the later change. The flag stays set for about 3.2 seconds in all.
     */
    fun enableBluetooth()
    {
        isBluetoothEnabling = true
        GlobalScope.launch(Dispatchers.Unconfined) {
            withContext(Dispatchers.Main){
                view()?.permissionButtonDisable()
            }
            BluetoothAdapter.getDefaultAdapter().enable()
            delay(200)
            withContext(Dispatchers.Main){
                view()?.permissionButtonEnable()
                checkRequiredPermission()
            }
            delay(3000)
            isBluetoothEnabling = false
        }
    }

    /**
     * Builds one RazerBluetoothDevice for each account whose type is named by the
     * bluetooth_profile_type string resource.
     */
    suspend fun getCurrentSavedBluetoothDevices(): List<RazerBluetoothDevice>{
        val accountManager = context.getSystemService(Context.ACCOUNT_SERVICE) as AccountManager
        val accounts = accountManager.getAccountsByType(getContext().getString(R.string.bluetooth_profile_type))
        val devices = ArrayList<RazerBluetoothDevice>()
        for(account in accounts){
            devices.add(RazerBluetoothDevice(accountManager, account))
        }
        return devices
    }

    /**
     * Matches the account's "address" user data to the given address by exact equality, returning
     * the first match or null.
     */
    private fun getAccountByAddress(address: String): Account?{
        val accountManager = context.getSystemService(Context.ACCOUNT_SERVICE) as AccountManager
        val accounts = accountManager.getAccountsByType(getContext().getString(R.string.bluetooth_profile_type))
        for(acc in accounts){
            val btAddress = accountManager.getUserData(acc, "address")
            if(btAddress == address){
                return acc
            }
        }
        return null
    }

    /**
     * view() must be non-null when the coroutine runs, or the !! throws.
     */
    fun saveBluetoothDevice(razerBluetoothDevice: RazerBluetoothDevice){
        GlobalScope.launch(Dispatchers.Main) {
            SharedResourceUtil.saveBluetoothDevice(view()!!.context, razerBluetoothDevice)
        }
    }

    init {
        razerBleScanner = RazerBleScanner(context, list)
        singleThreadExecutor =  Executors.newFixedThreadPool(1).asCoroutineDispatcher()
        bondReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Other broadcast actions are ignored, and bond states other than BOND_BONDED
                // produce no view call.
                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED == intent?.action) {
                    val hasIntentDevice =
                        intent!!.getParcelableExtra<Parcelable>(BluetoothDevice.EXTRA_DEVICE)!!
                    val device = hasIntentDevice as BluetoothDevice
                    if (device.bondState == BluetoothDevice.BOND_BONDED) {
                        view()?.createdABond()
                        // Unregistering through the application context assumes the receiver was
                        // registered on that same context.
                        this@RazerBluetoothScanPresenter.getContext().applicationContext.unregisterReceiver(this)
                    } else System.out.println("")
                }
            }
        }
    }
}
