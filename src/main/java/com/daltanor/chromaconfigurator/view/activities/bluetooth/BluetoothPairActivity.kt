/*
 * Runs the screen that finds and adds Bluetooth Chroma devices, driven by a scan presenter that
 * calls back into the view methods here. A scan starts from the add-device button. Results are
 * converted to device models and filtered against devices already known to RazerDeviceManager. The
 * remaining devices are either listed in an expanding bottom sheet or, when none remain, looked up
 * in a shared device list before a "no device" sheet is shown. Choosing a device hands it to the
 * presenter and closes the screen. Permission and Bluetooth-enable prompts go through a single
 * BtPermissionDialogFragment that is reused while it exists. Only one BottomSheetDialog is kept in
 * `sheet`, and each new sheet first dismisses the previous one.
 */
package com.daltanor.chromaconfigurator.view.activities.bluetooth

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.util.Log
import android.view.MenuItem
import android.view.View

import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.adapters.bluetooth.RazerBluetoothScanner
import com.daltanor.chromaconfigurator.constants.C
import com.daltanor.chromaconfigurator.databinding.ActivityAddDeviceBinding
import com.daltanor.chromaconfigurator.model.RazerDeviceManager
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice
import com.daltanor.chromaconfigurator.presenters.RazerBluetoothScanPresenterExtended
import com.daltanor.chromaconfigurator.view.activities.bluetooth.adapter.DeviceItemAdapter
import com.daltanor.chromaconfigurator.view.activities.settings.SettingsActivity
import com.daltanor.chromaconfigurator.view.dialog.BottomSheetDialog
import com.daltanor.chromaconfigurator.view.fragments.BtPermissionDialogFragment
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.commonbluetooth.base.BaseView
import com.daltanor.commonbluetooth.base.bluetooth.PermissionType
import com.daltanor.commonbluetooth.base.bluetooth.custom.ItemDecoration
import com.daltanor.commonbluetooth.base.bluetooth.view.BluetoothScanView
import com.daltanor.commonbluetooth.base.bluetooth.view.ShareBluetoothResourceView
import com.daltanor.commonbluetooth.base.bluetooth.view.dialog.setSingleOnClickListener
import com.daltanor.commonbluetooth.base.model.RazerBluetoothDevice
import com.daltanor.commonbluetooth.base.model.SharedResourceUtil

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BluetoothPairActivity: BluetoothBaseActivity(), BluetoothScanView, DeviceItemAdapter.OnItemClickListener,
    BluetoothChromaDeviceFragment.BluetoothChromaListListener,
    ShareBluetoothResourceView {
    lateinit var binding: ActivityAddDeviceBinding
    lateinit var adapter: DeviceItemAdapter
    /**
     * Behavior of the device-list bottom sheet, set in setUpView and moved between collapsed and
     * expanded by expandSheet and closeActivity.
     */
    private var sheetBehavior: BottomSheetBehavior<ConstraintLayout>? = null
    /**
     * Created in onCreate before super.onCreate, so it is non-null from then on; getPresenters
     * dereferences it with !!.
     */
    var bluetoothPresenter: RazerBluetoothScanPresenterExtended? = null
    private val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
    /**
     * Registered as a field initializer so the launcher exists before the activity starts, as the
     * Activity Result API requires. The result is only logged here; any follow-up goes through the
     * presenter callbacks.
     */
    private val enableBtResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        Log.d("ScanPairInstructionActivity", "[enableBtResult] it.resultCode: ${it.resultCode}")
    }
    /**
     * The single permission dialog instance. It is null when no dialog is showing, and
     * showPermission uses that to decide between creating a new dialog and retyping the existing
     * one.
     */
    private var btPermissionDialogFragment: BtPermissionDialogFragment? = null

    /**
     * Called when a row in the device list is tapped. The device is stamped with the current time
     * as its added time, passed to the presenter to be stored, and the screen closes.
     */
    override fun onClick(chromaDevice: BluetoothChromaDevice, position: Int) {
        chromaDevice.addedTime = System.currentTimeMillis()
        bluetoothPresenter?.rememberChromaDevice(chromaDevice)
        finish()
    }

    override fun getContext(): Context {
        return this
    }

    override fun getPresenters(): List<BasePresenter<out BaseView>> {
        return arrayListOf<BasePresenter<out BaseView>>(bluetoothPresenter!!)
    }

    override fun onListFragmentInteraction(item: BluetoothChromaDevice) {

    }

    override fun permissionButtonEnable() {
        // The dialog's button state is changed only while the dialog is actually on screen.
        if(btPermissionDialogFragment?.isVisible!!){
            btPermissionDialogFragment?.enableButton()
        }
    }

    override fun permissionButtonDisable() {
        if(btPermissionDialogFragment?.isVisible!!){
            btPermissionDialogFragment?.disableButton()
        }
    }

    override fun createdABond() {
        finish()
    }

    override fun scanStart() {

    }

    override fun scanStop() {

    }

    override fun done() {
        finish()
    }

    /**
     * Once all prerequisites are satisfied, the permission dialog is dismissed and cleared, so the
     * next permission request builds a fresh one.
     */
    override fun prerequisitComplete() {
        btPermissionDialogFragment?.dismiss()
        btPermissionDialogFragment = null
    }

    /**
     * Dismiss errors are swallowed because the dialog may already be gone. The field is cleared,
     * and after a 1000 ms wait on the main thread the presenter re-runs its permission check; any
     * exception from that check is ignored.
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

    override fun onBluetoothNotEnabled() {
        finish()
    }

    override fun locationPermissionGranted() {
        bluetoothPresenter?.checkRequiredPermission()
    }

    override fun locationNotEnabled() {
    }

    /**
     * Every permission the presenter reports as missing goes through showPermission, which shows
     * or updates the one dialog.
     */
    override fun permissionRequired(type: PermissionType) {
        showPermission(type)
    }

    /**
     * Builds the failure sheet shown when no usable device was found, hiding the main content
     * first. Try again dismisses the sheet and starts another scan with the same 2000 ms argument
     * the add button uses, plus -1. Cancel finishes the screen and stops the scan without further
     * UI updates.
     */
    fun showTimeoutUi() {
        setContentVisibility(View.GONE)
        dismissBottomSheet()
        sheet = BottomSheetDialog.newInstance(
            this.getColor(R.color.ck_persian_red)
        )
        sheet?.setTitle(getString(R.string.no_device))
        sheet?.setTitleTextColor(this.getColor(R.color.ck_colorWhite))
        sheet?.setProgressVisibility(View.GONE)
        sheet?.setBodyTextColor(this.getColor(R.color.ck_colorWhite))
        sheet?.setNegativeBackgroundTint(ContextCompat.getColor(this, R.color.transparent))
        sheet?.setNegativeStrokeTint(ContextCompat.getColor(this, R.color.ck_colorWhite))
        sheet?.setPositiveBackgroundTint(ContextCompat.getColor(this, R.color.ck_colorWhite))
        sheet?.setNegativeStrokeTint(ContextCompat.getColor(this, R.color.ck_colorWhite))
        sheet?.setBody(getString(R.string.do_try_again))
        sheet?.setNegativeText(getString(R.string.cancel))
        sheet?.setPositiveText(getString(R.string.try_again))
        sheet?.setPositiveTextColor(ContextCompat.getColor(this, R.color.ck_colorDarkBG))
        sheet?.setNegativeTextColor(ContextCompat.getColor(this, R.color.ck_colorWhite))
        sheet?.setNegativeClickListener(object : BottomSheetDialog.OnNegativeListener {
            override fun onCancel(view: View) {
                finish()
                bluetoothPresenter?.justStopNoUI()
            }

        })
        sheet?.setPositiveClickListener(object : BottomSheetDialog.OnPositiveListener {
            override fun onOk(view: View) {
                dismissBottomSheet()
                bluetoothPresenter?.startScan(2000L, -1)
            }
        })
        try {
            sheet?.show(supportFragmentManager, "javaClass")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun scanTimeOut(errorCode: Int) {

    }

    /**
     * Runs on a background dispatcher because it reads the shared device list. Each shared entry
     * is checked against every supported device, and a non-empty list leads either to remembering
     * the first new match or to the timeout UI. A null or empty shared list goes straight to the
     * timeout UI on the main thread.
     */
    override fun scanTimeOut() {

        GlobalScope.launch (Dispatchers.Default){
            //scan over then get list
            val sharedMap = SharedResourceUtil.getList(this@BluetoothPairActivity)
            if (sharedMap != null && sharedMap.isNotEmpty()) {
                //convert to usable devices and check if already added.
                val itemList = arrayListOf<BluetoothChromaDevice>()
                for (device in sharedMap) {
                    for (supportedDevice: BluetoothChromaDevice in C.supportedBluetoothDevice) {
                        // A supported device matches when the high byte of its productId equals
                        // the entry's type and its low byte, as a signed Byte, equals the entry's
                        // model. For example, productId 0x0A21 gives type 0x0A and model 0x21,
                        // while 0x0AF0 gives type 0x0A and model -16 after toByte.
                        if ((supportedDevice.productId shr 8) == device.type && supportedDevice.productId.toByte() == device.model) {
                            // A new instance is created for each match, so the MAC address is set
                            // on a copy and not on the shared entry in C.supportedBluetoothDevice.
                            val item = supportedDevice.createInstance()
                            item.macAddress = device.address

                            Log.e("morgan", item.toString());

                            //check if already added
                            if (!RazerDeviceManager.getInstance().isAlreadyIn(item)) {
                                itemList.add(item)
                            }
                        }

                    }
                }

                // Only the first new device is handed to the presenter; the rest of itemList is
                // not used.
                if (itemList.isNotEmpty()) {
                    bluetoothPresenter?.rememberChromaDevice(itemList.first())
                } else {
                    // The sheet is a UI change, so it is posted back to the main thread from this
                    // background coroutine.
                    GlobalScope.launch (Dispatchers.Main){
                        showTimeoutUi()
                    }
                }
            } else {
                GlobalScope.launch (Dispatchers.Main){
                    showTimeoutUi()
                }
            }

        }
    }

    /**
     * Shows the searching sheet with a progress indicator and no positive button. Cancel stops the
     * scan at once and then closes the screen through the collapse-and-finish path.
     */
    override fun showSearching() {
        setContentVisibility(View.VISIBLE)
        dismissBottomSheet()
        sheet = BottomSheetDialog.newInstance(getColor(R.color.accent))
        sheet?.setTitle(getString(R.string.searching_devices))
        sheet?.setTitleTextColor(getColor(R.color.ck_colorDarkBG))
        sheet?.setProgressVisibility(View.VISIBLE)
        sheet?.setBodyTextColor(getColor(R.color.ck_colorDarkBG))
        sheet?.setNegativeBackgroundTint(ContextCompat.getColor(this, R.color.ck_transparent))
        sheet?.setNegativeStrokeTint(ContextCompat.getColor(this, R.color.ck_colorDarkBG))

        sheet?.setBody(getString(R.string.make_sure_device_in_pairing_mode))
        sheet?.setNegativeText(getString(R.string.cancel))
        sheet?.setPositiveVisibility(View.GONE)
        sheet?.setNegativeClickListener(object : BottomSheetDialog.OnNegativeListener {
            override fun onCancel(view: View) {
                bluetoothPresenter?.stopScanImmediately()
                closeActivity()
            }

        })
        try {
            sheet?.show(supportFragmentManager, "javaClass")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Processes scan results on the IO dispatcher. Each result is converted to a Chroma device
     * carrying its raw Bluetooth device, and devices already known are dropped. An empty remainder
     * falls back to scanTimeOut, which checks the shared list. Otherwise the list is shown on the
     * main thread.
     */
    override fun result(results: MutableList<ScanResult>) {
        GlobalScope.launch(Dispatchers.IO) {
            val itemList = arrayListOf<BluetoothChromaDevice>()
            for (result in results) {
                var item = RazerBluetoothScanner.createChromaDeviceByScanResult(result)
                item.razerBluetoothDevice = RazerBluetoothDevice(result)
                //check if already added
                if (!RazerDeviceManager.getInstance().isAlreadyIn(item)) {
                    Log.e("scan", "not in list")
                    itemList.add(item)
                }
            }

            if (itemList.isEmpty()) {
                Log.e("scan", "list empty. timeout")
                scanTimeOut()
            } else {
                // The sheet is dismissed before the list is filled and expanded, so the searching
                // sheet does not stay over the results.
                withContext(Dispatchers.Main) {
                    dismissBottomSheet()
                    binding.rvDeviceList.visibility=View.VISIBLE
                    setContentVisibility(View.GONE)
                    adapter.setItems(itemList)
                    expandSheet()
                }
            }
        }
    }

    fun setContentVisibility(visible: Int) {
        binding.groupContent.visibility=visible
    }

    /**
     * Any open bottom sheet is dismissed first. A new dialog is built only when none is held, and
     * its positive, settings and cancel actions are wired to this activity. If one already exists,
     * only its type is changed, so repeated permission reports reuse a single dialog.
     */
    private fun showPermission(type: PermissionType) {
        dismissBottomSheet()
        if (btPermissionDialogFragment == null) {
            btPermissionDialogFragment =
                BtPermissionDialogFragment.newInstance(R.style.DialogTheme, type.ordinal)
            btPermissionDialogFragment?.setHeader(R.drawable.ic_razer_chroma_hub)
            btPermissionDialogFragment?.onPositiveClick = ::onPermissionPositiveClick
            btPermissionDialogFragment?.onSettingsClick = ::onSettingsClick
            btPermissionDialogFragment?.onCancel = ::onCancelPermission
            try {
                btPermissionDialogFragment?.show(
                    supportFragmentManager,
                    BtPermissionDialogFragment::class.java.name
                )
            } catch (e: Exception) {
                // If showing fails, the reference is cleared so the next call builds a new dialog,
                // and the delayed cancelable update below then does nothing.
                btPermissionDialogFragment = null
            }

            // After 100 ms on the main thread the dialog is made cancelable; failures are ignored.
            GlobalScope.launch(Dispatchers.Main) {
                delay(100)
                try {
                    btPermissionDialogFragment?.isCancelable = true
                } catch (e: Exception) {

                }

            }
        } else {
            btPermissionDialogFragment?.setType(type.ordinal)
        }
    }


    /**
     * Opens settings with a showForgot extra that is true only when the device manager already
     * holds Bluetooth devices, plus a title extra.
     */
    fun onSettingsClick() {
        val i = Intent(this, SettingsActivity::class.java)
        i.putExtra("showForgot",   RazerDeviceManager.getInstance().hasBluetoothDevices())
        i.putExtra("title",   getString(R.string.settings))
        startActivity(i)
    }

    /**
     * Cancelling the permission dialog clears the reference and leaves the screen, because
     * scanning cannot go on without the permission.
     */
    fun onCancelPermission() {
        btPermissionDialogFragment = null
        finish()
    }


    /**
     * The type arrives as a PermissionType ordinal. The connect and scan permissions both go to
     * the same runtime request, and the Bluetooth type launches the system enable request. Any
     * other ordinal does nothing.
     */
    fun onPermissionPositiveClick(type: Int) {

        if (type == PermissionType.BLUETOOTH_CONNECT.ordinal) {
            showBluetoothPermission()
        } else if (type == PermissionType.BLUETOOTH_SCAN.ordinal) {
            showBluetoothPermission()
        } else if (type == PermissionType.LOCATION_ENABLED.ordinal) {
            locationPermissionRequried()
        } else if (type == PermissionType.GPS_PERMISSION.ordinal) {
            showLocationSettings();
        } else if (type == PermissionType.BLUETOOTH.ordinal) {
            enableBtResult.launch(enableBtIntent)
        }
    }

    /**
     * Acts only on Android 12 (API 31) and later, where BLUETOOTH_SCAN and BLUETOOTH_CONNECT are
     * runtime permissions. If the system wants a rationale for either one, the app's details
     * settings page is opened. Otherwise both permissions are requested together with request code
     * 100.
     */
    private fun showBluetoothPermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT) || shouldShowRequestPermissionRationale(
                        Manifest.permission.BLUETOOTH_SCAN)){
                    val intent = Intent(
                        ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.flags = FLAG_ACTIVITY_NEW_TASK
                    val uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    startActivity(intent)
                } else {
                    ActivityCompat.requestPermissions(this, arrayOf(
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT,
                    ), 100);
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Dismissing can throw if the sheet is not attached or its state was already saved. That
     * exception is swallowed, so this is safe to call before every new sheet.
     */
    fun dismissBottomSheet() {
        try {
            sheet?.dismiss()
        } catch (e: Exception) {

        }
    }

    /**
     * The currently displayed bottom sheet dialog, replaced by showSearching, showTimeoutUi and
     * showConnectingDialog.
     */
    private var sheet: BottomSheetDialog? = null
    /**
     * The filter for supported devices is built and given to the presenter before super.onCreate,
     * so the presenter is ready for anything the base activity does during creation. View setup
     * follows after the layout is inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val filterList = RazerBluetoothScanner.createFilterForSupportedDevices()
        bluetoothPresenter = RazerBluetoothScanPresenterExtended(this, this, filterList)
        super.onCreate(savedInstanceState)
        binding = ActivityAddDeviceBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setUpToolbar()
        setListeners()
        setUpView()

    }

    private fun setUpView() {

        // The device list sheet starts collapsed and is expanded only once results arrive.
        sheetBehavior = BottomSheetBehavior.from(binding.bottomSheetContent.bottomLayout)
        sheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        binding.rvDeviceList.layoutManager = LinearLayoutManager(this)

        binding.rvDeviceList.addItemDecoration(ItemDecoration(this, ContextCompat.getColor(this,R.color.ck_colorWhite10),1f))
        adapter = DeviceItemAdapter(this@BluetoothPairActivity)
        binding.rvDeviceList.setAdapter(adapter);

        val gd = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(
                Color.parseColor("#ff00f4ff"),
                Color.parseColor("#00ff00e6")
            )
        )
        gd.gradientType = GradientDrawable.RADIAL_GRADIENT
        gd.gradientRadius = 0.5f * 1200

        val mDrawable = PaintDrawable();
        mDrawable.shape = RectShape();

        mDrawable.setShaderFactory(object: ShapeDrawable.ShaderFactory() {
            override fun resize(width: Int, height: Int): Shader {
                return LinearGradient(
                    0f,
                    0f,
                    width.toFloat(),
                    height.toFloat(),
                    intArrayOf(
                        Color.parseColor("#ff00f4ff"),
                    Color.parseColor("#ff00f4ff"),
                        Color.parseColor("#ff00e6"),
                    Color.parseColor("#ff00e6")
                    ),
                    floatArrayOf(0.5f,0.5f,0.55f,0.5f),
                    Shader.TileMode.REPEAT
                )
            }
        })
    }


    private fun setListeners() {

        // Starts a scan with a 2000 ms argument through the presenter.
        binding.btAddDevice.setSingleOnClickListener {
            bluetoothPresenter?.startScan(2000L)
        }

        // The sheet's OK button is relabeled as cancel below, and the separate cancel button is
        // hidden, so this one button closes the screen.
        binding.bottomSheetContent.btnOk.setSingleOnClickListener {
          closeActivity()
        }

        binding.bottomSheetContent.txtHeader.setText(getString(R.string.choose_a_device_to_pair))
        binding.bottomSheetContent.txtContent.setText(getString(R.string.select_a_device_to_connect))

        binding.bottomSheetContent.btnCancel.visibility=View.GONE
        binding.bottomSheetContent.btnOk.setStrokeColor(ContextCompat.getColor(this,R.color.ck_black))
        binding.bottomSheetContent.btnOk.setText(getString(R.string.cancel))


    }

    /**
     * The sheet is collapsed first, and the screen finishes after 100 ms, giving the collapse a
     * moment to start before the activity closes.
     */
    private fun closeActivity() {
        GlobalScope.launch(
            Dispatchers.Main, start = CoroutineStart.DEFAULT
        ) {
            sheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            delay(100)
            finish()
        }
    }

    private fun showConnectingDialog() {
        dismissBottomSheet()
        sheet = BottomSheetDialog.newInstance(ContextCompat.getColor(this, R.color.colorAccent))
        sheet?.setTitle(getString(R.string.connecting))
            ?.setBody(getString(R.string.this_might_few_seconds))
            ?.setPositiveText(getString(R.string.connect))
            ?.setPositiveAlpha(0.5f)
            ?.setNegativeStrokeTint(ContextCompat.getColor(this, R.color.ck_colorDarkBG))
        sheet?.setPositiveBackgroundTint(ContextCompat.getColor(this, R.color.white))
        sheet?.setProgressVisibility(View.VISIBLE)
            ?.setNegativeText(getString(R.string.cancel))
            ?.setNegativeClickListener(object : BottomSheetDialog.OnNegativeListener {
                override fun onCancel(view: View) {
                    dismissBottomSheet()
                }
            })
        sheet?.show(supportFragmentManager,"javaClass")
    }

    /**
     * The sheet is set to collapsed and then to expanded 100 ms later. This yields a real state
     * change even when the sheet was already expanded from an earlier result.
     */
    fun expandSheet() {
        GlobalScope.launch(Dispatchers.Main, CoroutineStart.DEFAULT) {
            sheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            delay(100)
            sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun setUpToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * The toolbar home button finishes the screen, and the item is still passed to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home){
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
