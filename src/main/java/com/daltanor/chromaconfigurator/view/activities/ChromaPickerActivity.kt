/*
 * Hosts the colour-effect picker for one Chroma device. The device comes from a companion field
 * and the configuration from the launching intent, and together they drive a ChromaPickerFragment
 * placed in the chroma container. Effects picked in the fragment come back through onEffectApply
 * and go to the device through the shared NotificationEffectPresenter, unless the device is
 * controlled by Synapse; in that case a take-over dialog must succeed first, and the last picked
 * mode is then replayed. Adapter listener callbacks keep the fragment in step with effect and
 * brightness changes made on the device, and close the screen on disconnect or when lighting is
 * switched off. Glitter devices also get a strip scan that enables or hides zones, and
 * shared-element transitions animate the device name and background.
 */
package com.daltanor.chromaconfigurator.view.activities

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.TextUtils
import android.transition.Transition
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.app.SharedElementCallback
import androidx.core.content.ContextCompat

import com.dorlaren.helper.chromaElementEnterTransition
import com.dorlaren.helper.chromaElementExitTransition
import com.dorlaren.model.ChromaConfiguration
import com.dorlaren.model.ChromaKitMode
import com.dorlaren.model.ChromaNotificationProperty
import com.dorlaren.model.properties.ChromaProperty
import com.dorlaren.utils.findFragmentById
import com.dorlaren.utils.replaceFragment
import com.dorlaren.view.fragments.ChromaPickerCommunicator
import com.dorlaren.view.fragments.ChromaPickerFragment
import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.adapters.IListener
import com.daltanor.chromaconfigurator.adapters.bluetooth.RazerBluetoothV1Adapter
import com.daltanor.chromaconfigurator.adapters.bluetooth.RazerGlitterAdapter
import com.daltanor.chromaconfigurator.databinding.ActivityChromaContainerBinding
import com.daltanor.chromaconfigurator.model.ChromaDevice
import com.daltanor.chromaconfigurator.model.RazerDeviceManager
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Glitter
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Paris
import com.daltanor.chromaconfigurator.presenters.NotificationEffectPresenter
import com.daltanor.chromaconfigurator.utils.ChromaPickerUtils
import com.daltanor.chromaconfigurator.view.EffectView
import com.daltanor.chromaconfigurator.view.dialog.AlertDialog
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.commonbluetooth.base.BaseView
import com.daltanor.commonbluetooth.base.bluetooth.view.dialog.putIntArray

import java.util.Arrays

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class ChromaPickerActivity : ChromaBaseActivity(), ChromaPickerCommunicator, EffectView,
    MenuItem.OnMenuItemClickListener, IListener {

    /**
     * Set only by attachChromaFragment; checkPorts and the device callbacks look the fragment up
     * again by container id instead of using this field.
     */
    var chromaPickerFragment: ChromaPickerFragment? = null
    val effectPresenter = NotificationEffectPresenter.getInstance()
    /**
     * Counts taps on the large device name; see the click listener in setToolbar.
     */
    var factoryResetCounter = 0
    /**
     * Starts at full 8-bit brightness and stays 255 when the brightness lookup in onCreate fails.
     */
    var lastGlitterZone0Brightness = 255

    private var chromaKitConfigData: ChromaConfiguration? = null
    private var menuNotification: MenuItem? = null
    /**
     * Picks the direction of the shared-element animations: false while entering, true once
     * onBackPressed has run.
     */
    private var isBackPressed: Boolean = false
    private var alertDialog: AlertDialog? = null
    /**
     * Null when the device manager returns an adapter of another type, because of the safe cast in
     * onCreate.
     */
    var thisAdapter: RazerBluetoothV1Adapter? = null
    lateinit var binding: ActivityChromaContainerBinding
    /**
     * Last mode and profile sent by the fragment, kept so onControlClicked can reapply them after
     * a successful take-over.
     */
    var lastChromaKitMode: ChromaKitMode? = null
    var lastProfileId = 0

    companion object {
        /**
         * The device is handed over through the companion field, not the intent, so this must be
         * called before the activity starts; otherwise every chromaDevice!! in the activity
         * throws.
         */
        fun createIntent(
            context: Context,
            chromaKitConfig: ChromaConfiguration,
            pChromaDevice: ChromaDevice
        ): Intent {
            val intent = Intent(context, ChromaPickerActivity::class.java)
            intent.putExtra("config", chromaKitConfig)
            chromaDevice = pChromaDevice
            return intent
        }

        /**
         * Shared by every instance of the activity; the next createIntent call replaces it.
         */
        var chromaDevice: ChromaDevice? = null
    }

    override fun getContext(): Context {
        return this
    }

    override fun getPresenters(): List<BasePresenter<out BaseView>> {
        // Returns the same singleton that effectPresenter holds, so the base activity and this
        // class drive one presenter.
        return arrayListOf(NotificationEffectPresenter.getInstance())
    }

    //Lifecyles start
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before any content is added, so the transitions are
        // set up before setContentView.
        setSharedElements()
        binding = ActivityChromaContainerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The position extra, 0 when absent, is formatted into the transition name so it matches
        // the shared element of the launching screen.
        val index = intent.getIntExtra("POSITION", 0)

        binding.chromaBgContainer.transitionName =
            getString(R.string.transition_chroma_layout, index)

        if (chromaDevice is Glitter) {
            binding.rlDottedProgress.visibility = View.VISIBLE
            binding.dottedCircle.visibility = View.VISIBLE
        }
        window.sharedElementEnterTransition.addListener(object : Transition.TransitionListener {
            override fun onTransitionStart(transition: Transition) {
                // Shows the small name tile and hides the large name at the start of the enter
                // transition; onSharedElementStart swaps them back after a delay.
                binding.tvDeviceName.alpha = 0f
                binding.tvDeviceNameTile.alpha = 1f
            }

            override fun onTransitionCancel(transition: Transition) {
            }

            override fun onTransitionEnd(transition: Transition) {
            }

            override fun onTransitionPause(transition: Transition) {
            }

            override fun onTransitionResume(transition: Transition) {
            }
        })
        setToolbar()
        setSharedElementCallBack()
        // Holds the enter transition until the fragment is attached, so the shared elements
        // animate into a filled layout.
        postponeEnterTransition()
        chromaKitConfigData =
            intent.getSerializableExtra("config") as ChromaConfiguration?
        if (chromaDevice is Glitter) {
            try {
                // Reads the BRIGHTNESS property of the selected mode in zone 0. A missing config,
                // an empty zone list or a missing property throws, and the empty catch leaves the
                // default 255.
                lastGlitterZone0Brightness = (chromaKitConfigData!!.chromaZoneList[0].chromaModeList[(chromaKitConfigData!!.chromaZoneList[0]).selectedModeIndex]
                    .modeProperties
                    .firstOrNull { it.id == ChromaProperty.BRIGHTNESS })!!.value
            } catch (ex: Exception) {
            }
        }
        chromaKitConfigData?.let { attachChromaFragment(it) }
        startPostponedEnterTransition()
        if (chromaDevice?.isControlledBySynapse == true) {
            // While Synapse controls the device, nothing picked here is applied until the user
            // takes control.
            showTakeOverDialog()
        }
        thisAdapter =
            RazerDeviceManager.getInstance().getAdapterTypeByProductId(chromaDevice) as? RazerBluetoothV1Adapter
        // Registers for device events; onDestroy removes the same listener.
        thisAdapter?.addListener(this)

        if (chromaDevice is Glitter) {

            // Waits 350 ms off the main thread, then scans strips on the main thread only if the
            // activity is still alive.
            GlobalScope.launch(Dispatchers.IO) {
                delay(350)
                GlobalScope.launch(Dispatchers.Main) {
                    if (!isFinishing && !isDestroyed) checkPorts()

                }
            }
        } else {
            // Non-Glitter devices never show the progress indicator.
            binding.rlDottedProgress.visibility = View.GONE
        }
    }

    /**
     * Blocks the picker behind an overlay with a progress indicator, asks the Glitter adapter for
     * per-port LED counts on the IO dispatcher, then updates the UI on the main thread. Both casts
     * throw if the container holds another fragment or the device has a non-Glitter adapter. It
     * runs from onCreate after a delay and from the refresh menu item.
     */
    fun checkPorts() {
        binding.viewBlocking.visibility = View.VISIBLE
        binding.rlDottedProgress.visibility = View.VISIBLE
        binding.dottedCircle.visibility = View.VISIBLE
        binding.tvBlockingText.visibility = View.GONE
        val chromaPickerFragment =
            findFragmentById(R.id.chroma_container) as ChromaPickerFragment
        val adapter =
            RazerDeviceManager.getInstance()
                .getAdapterTypeByProductId(chromaDevice) as RazerGlitterAdapter
        GlobalScope.launch(Dispatchers.IO) {

            val stripCount = adapter.ledCount(chromaDevice)
            try {
               withContext(Dispatchers.Main){
                    binding.dottedCircle.visibility = View.GONE
                    binding.rlDottedProgress.visibility = View.GONE
                    binding.tvBlockingText.visibility = View.GONE
                    binding.viewBlocking.visibility = View.GONE
                    Timber.e("testing count ${Arrays.toString(stripCount)}")
                    // Only the first three counts are checked; when all are zero the overlay stays
                    // up with a no-strips message and the picker is disabled.
                    if (stripCount[0] == 0  && stripCount[1] == 0 && stripCount[2] == 0) {
                        binding.tvBlockingText.visibility = View.VISIBLE
                        binding.viewBlocking.visibility = View.VISIBLE
                        binding.tvBlockingText.text = getString(R.string.no_strips_detected)
                        chromaPickerFragment.chromaDisable()

                    } else {
                        val presentChipsList = ArrayList<Int>()
                        val absentChipList = ArrayList<Int>()
                        var count = 0
                        // Sorts 1-based port numbers: a port with count zero goes into
                        // presentChipsList and any other port into absentChipList. Counts [0,5,7]
                        // give presentChipsList [1] and absentChipList [2,3].
                        stripCount.forEach {
                            ++count
                            if (it == 0) {
                                presentChipsList.add(count)
                            } else {
                                absentChipList.add(count)
                            }
                        }
                        //add all item by default

                        if(absentChipList.size> 1){
                            absentChipList.add(0,0)
                        }else{
                            presentChipsList.add(0,0)
                        }
                        chromaPickerFragment.chromaEnable()
                        // The two lists are passed in this order to the fragment, which decides
                        // what each one hides or shows.
                        chromaPickerFragment.showOrHideZones(presentChipsList, absentChipList)
                        showRefreshHintDialog()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Timber.e("Exception $Unit")
            }

        }


    }

    /**
     * Shows the refresh hint dialog once per install. The preference flag is set as soon as the
     * dialog is shown, so later scans skip it even if the user never closed it.
     */
    fun showRefreshHintDialog() {
        val pref = PreferenceManager.getDefaultSharedPreferences(this)
        val showHint = pref.getBoolean("show_refresh_hint", false)
        if (!showHint) {

            val dialog = Dialog(this, R.style.DialogTheme)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.setBackgroundDrawable(ColorDrawable(getColor(R.color.colorOnyx_80)))
            dialog.setCancelable(true)
            dialog.setContentView(R.layout.layout_refresh_hint)
            val ivClose = dialog.findViewById<AppCompatImageView>(R.id.ivClose)
            ivClose.setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
            // Hides the refresh menu item while the hint is on screen; the dismiss listener brings
            // it back.
            menuNotification?.isVisible = false
            dialog.setOnDismissListener {
                menuNotification?.isVisible = true
            }
            pref.edit().apply {
                putBoolean("show_refresh_hint", true)
            }.apply()

        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any activity started for a result that returns RESULT_OK also closes this screen.
        if (resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    /**
     * Builds a dialog that cannot be cancelled, so the user must either take control of the device
     * or leave the screen. Both buttons go to the methods below. It is shown again after a failed
     * take-over and when the adapter reports a take-over of this device.
     */
    fun showTakeOverDialog() {
        val msg = getString(
            R.string.device_control_required_msg,
            getString(chromaDevice!!.deviceNameResource)
        )
        alertDialog = AlertDialog.newInstance(
            getString(R.string.device_control_required), msg
        )
        alertDialog
            ?.setNegativeText(getString(R.string.cancel))
            ?.setPositiveText(getString(R.string.control))
            ?.setPositiveTextColor(ContextCompat.getColor(this, R.color.ck_colorDarkBG))
            ?.setNegativeTintColor(ContextCompat.getColor(this, R.color.ck_colorDavyGray))
            ?.setPositiveTintColor(ContextCompat.getColor(this, R.color.ck_colorAccent))
            ?.setTitleTextColor(ContextCompat.getColor(this, R.color.ck_colorDarkBG))
            ?.setMessageTextColor(ContextCompat.getColor(this, R.color.ck_colorTaupeGray))
        alertDialog?.setCancelable(false)
        alertDialog?.onPositiveClick = this::onControlClicked
        alertDialog?.onNegativeClick = this::onCancelTakeOver
        alertDialog?.show(supportFragmentManager, "")
    }

    /**
     * The button text argument is not used; declining control closes the screen with the return
     * transition.
     */
    fun onCancelTakeOver(cancel: String) {
        finishAfterTransition()
    }

    /**
     * Runs the blocking take-over call on the IO dispatcher. On failure the dialog is shown again.
     * On success the mode kept by onEffectApply is reapplied, so a choice made while under Synapse
     * control reaches the device. Errors from that reapply are swallowed.
     */
    fun onControlClicked(control: String) {
        GlobalScope.launch(Dispatchers.IO) {
            if (!RazerDeviceManager.getInstance().takeOver(chromaDevice)) {
                withContext(Dispatchers.Main) { showTakeOverDialog() }
            } else {

                GlobalScope.launch(Dispatchers.Main) {
                    try {
                        if (lastChromaKitMode != null) {
                            effectPresenter.applyChromaData(
                                chromaDevice!!,
                                lastChromaKitMode!!,
                                lastProfileId
                            )
                        }
                    }
                    catch (e:Exception)
                    {

                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        thisAdapter?.removeListener(this)
    }


    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Attaches this activity to the singleton presenter on every resume, so the presenter
        // reports to the screen now in front.
        effectPresenter.setView(this)

    }


    private fun setSharedElements() {
        // The same five view ids are shared by the enter, exit and return transitions, so the
        // elements animate the same way in both directions.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        window.setSharedElementsUseOverlay(false)
        window.sharedElementEnterTransition = chromaElementEnterTransition(
            R.id.chroma_bg_container, R.id.tvDeviceName, R.id.tvDeviceNameTile,
            R.id.razerlogo, R.id.description
        )
        window.sharedElementExitTransition = chromaElementExitTransition(
            R.id.chroma_bg_container, R.id.tvDeviceName, R.id.tvDeviceNameTile,
            R.id.razerlogo, R.id.description
        )
        window.sharedElementReturnTransition = chromaElementExitTransition(
            R.id.chroma_bg_container, R.id.tvDeviceName, R.id.tvDeviceNameTile,
            R.id.razerlogo, R.id.description
        )

    }

    private fun setSharedElementCallBack() {

        // Called when the shared elements start moving in either direction.
        ActivityCompat.setEnterSharedElementCallback(this, object : SharedElementCallback() {
            override fun onSharedElementsArrived(
                sharedElementNames: MutableList<String>?,
                sharedElements: MutableList<View>?,
                listener: SharedElementCallback.OnSharedElementsReadyListener?
            ) {
                super.onSharedElementsArrived(sharedElementNames, sharedElements, listener)

            }

            override fun onSharedElementStart(
                sharedElementNames: MutableList<String>?,
                sharedElements: List<View>,
                sharedElementSnapshots: List<View>?
            ) {
                super.onSharedElementStart(
                    sharedElementNames,
                    sharedElements,
                    sharedElementSnapshots
                )
                // Assumes the container background is a TransitionDrawable, otherwise the cast
                // throws. It plays forward over 700 ms on entry and in reverse when going back.
                val tDrawable = binding.chromaBgContainer.background as TransitionDrawable
                if (!isBackPressed)
                    tDrawable.startTransition(700)
                else
                    tDrawable.reverseTransition(700)
                GlobalScope.launch {
                    // Waits 200 ms on entry and 400 ms on return, then swaps which name image is
                    // visible on the main thread. A duration of 0 makes the change instant.
                    delay(if (!isBackPressed) 200 else 400)
                    withContext(Dispatchers.Main) {
                        binding.tvDeviceName.animate().alpha(if (!isBackPressed) 1f else 0f)
                            .setDuration(0)
                        binding.tvDeviceNameTile.animate().alpha(if (!isBackPressed) 0f else 1f)
                            .setDuration(0)
                    }
                }
            }

            override fun onSharedElementEnd(
                sharedElementNames: MutableList<String>?,
                sharedElements: List<View>,
                sharedElementSnapshots: List<View>?
            ) {
                super.onSharedElementEnd(
                    sharedElementNames,
                    sharedElements,
                    sharedElementSnapshots
                )
            }
        })
    }

    private fun setToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        supportActionBar?.setHomeAsUpIndicator(R.drawable.ck_ic_arrow_back)
        // -1 is used when there is no device or resource.
        binding.tvDeviceNameTile.setImageResource(chromaDevice?.deviceNameTileResource ?: -1)
        binding.tvDeviceName.setImageResource(chromaDevice?.deviceNameTileResourceLarge ?: -1)
        // A long press shows the device class name and version in a toast; a null device throws
        // inside the try and nothing is shown. Returning true consumes the long press.
        binding.tvDeviceName.setOnLongClickListener {

            try {
                val m = "${chromaDevice!!.javaClass.simpleName}v:${chromaDevice!!.version}"
                Toast.makeText(
                    this,
                    m,
                    Toast.LENGTH_LONG
                ).show()
            } catch (ex: Exception) {

            }
            true
        }

        binding.tvDeviceName.setOnClickListener {
            // The counter is incremented before the check, so the 16th tap passes and resets it to
            // 0. The configuration screen opens only for Glitter or Paris, using the Bluetooth MAC
            // address; for other devices the counter still resets.
            if (++factoryResetCounter > 15) {
                factoryResetCounter = 0
                if (chromaDevice is Glitter || chromaDevice is Paris) {
                    val intent = Intent(this, DeviceConfigurationScreen::class.java)
                    intent.putExtra(
                        "mac",
                        (chromaDevice as BluetoothChromaDevice).macAddress
                    )
                    startActivity(intent)
                }
            }
        }
        binding.description.text = chromaDevice?.version
        // Hides the version line when the version is null or empty.
        if (TextUtils.isEmpty(chromaDevice?.version)) {
            binding.description.visibility = View.GONE
        }
    }

    private fun attachChromaFragment(chromaConfigurationData: ChromaConfiguration) {
        // Reuses a fragment already in the container, for example one restored by the fragment
        // manager after recreation, and only creates one from the configuration when none is
        // there. The fragment is then put back into the container.
        if (findFragmentById(R.id.chroma_container) == null) {
            chromaPickerFragment = ChromaPickerFragment.newInstance(
                chromaConfigurationData
            )

        } else {
            chromaPickerFragment =
                findFragmentById(R.id.chroma_container) as ChromaPickerFragment?
            if (chromaPickerFragment == null) {
                chromaPickerFragment =
                    ChromaPickerFragment.newInstance(chromaConfigurationData)
            }
        }
        replaceFragment(R.id.chroma_container, chromaPickerFragment!!)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Glitter devices get only the refresh item. Other devices get the notification toggle
        // only when notificationOn is non-null, and otherwise no menu at all.
        if (chromaDevice!! is Glitter) {
            menuInflater.inflate(R.menu.menu_refresh, menu)
            menuNotification = menu?.findItem(R.id.action_refresh)
            menuNotification?.setOnMenuItemClickListener(this)
        } else if (chromaDevice?.notificationOn != null) {
            menuInflater.inflate(R.menu.menu_notification, menu)
            menuNotification = menu?.findItem(R.id.action_notification)
            menuNotification?.apply {
                // An alpha of 255 shows the notification icon as on and 50 shows it dimmed as off;
                // the content description follows the same state.
                icon?.alpha = if (chromaDevice?.notificationOn!!) 255 else 50
                contentDescription =
                    if (chromaDevice?.notificationOn!!) getString(R.string.on) else getString(
                        R.string.off
                    )
            }
            menuNotification?.setOnMenuItemClickListener(this)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Goes through onBackPressed so isBackPressed is set and the shared elements play in
        // reverse.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    //interfaces
    override fun onEffectApply(chromadata: ChromaKitMode, profileID: Int) {
        Timber.e("onEffectApply apply $chromadata")
        // The mode and profile are stored before the Synapse check, so a choice made while the
        // device is controlled elsewhere can be replayed after take-over.
        lastChromaKitMode = chromadata
        lastProfileId = profileID
        if (chromaDevice!!.isControlledBySynapse) return
        effectPresenter.applyChromaData(
            chromaDevice!!, chromadata, profileID

        )

    }

    /**
     * Keeps the whole configuration on the device and saves it through the presenter. It then
     * stores the colour list under notifColors, writing an empty list when there are no colours so
     * older colours are replaced.
     */
    override fun onClose(allChromaData: ChromaConfiguration) {
        Timber.e("all effect onClose apply $allChromaData")
        chromaDevice!!.lastSharedData = allChromaData
        effectPresenter.save(chromaDevice!!)
        try {
            val pref: SharedPreferences? =
                PreferenceManager.getDefaultSharedPreferences(this)
            if (allChromaData.commonLibColorList.size > 0) {
                pref!!.edit()
                    .putIntArray("notifColors", allChromaData.commonLibColorList).apply()

            } else {
                pref!!.edit()
                    .putIntArray("notifColors", arrayListOf()).apply()

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        isBackPressed = true
    }

    override fun onDeviceEffectChange(chromaDevice: ChromaDevice?) {
        val fragment =
            findFragmentById(R.id.chroma_container)
        // Rebuilds a picker mode from zone 0 of the device and its zone 0 brightness. A null mode
        // makes the !! throw, and the empty catch then leaves the fragment unchanged.
        val mode: ChromaKitMode? = ChromaPickerUtils.createKitDataFromEffect(
            this, chromaDevice!!.zones[0],
            chromaDevice.zoneBrightness[0].toInt(), chromaDevice
        )
        try {
            if (fragment is ChromaPickerFragment) {
                fragment.changeSelectedChromaMode(mode!!)
            }
        } catch (e: Exception) {
        }


    }

    /**
     * Assumes the reported device is a Bluetooth device. The take-over dialog is shown only when
     * its MAC address matches the device shown here.
     */
    override fun onDeviceTakeOver(thisDevice: ChromaDevice?) {
        val device = thisDevice as BluetoothChromaDevice
        if (chromaDevice is BluetoothChromaDevice) {
            if ((chromaDevice as BluetoothChromaDevice).macAddress == device.macAddress)
                showTakeOverDialog()
        }
    }

    override fun onChromaDeviceAttached(chromaDevice: ChromaDevice?) {
    }

    override fun onDeviceChromaOFFOn(chromaDevice: ChromaDevice?, chromaon: Boolean) {
        // Leaves the screen when lighting is reported as off; reports of it turning on are
        // ignored.
        if (!chromaon) finish()
    }

    override fun onChromaDeviceRemoved(chromaDevice: ChromaDevice?) {
    }

    override fun onChromaDeviceChanged(chromaDevice: ChromaDevice?) {
    }

    override fun setNotification(notification: ChromaNotificationProperty) {
    }

    /**
     * Tells the presenter this view is the effect picker, not the notification settings screen.
     */
    override fun isForNotification(): Boolean {
        return false
    }

    /**
     * The notification item flips notificationOn, updates its icon alpha and description the same
     * way as onCreateOptionsMenu, and saves the device. The refresh item runs the strip scan
     * again. Any exception, such as a null notificationOn, is swallowed, and the click is always
     * reported as handled.
     */
    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        try {
            when (menuItem.itemId) {
                R.id.action_notification -> {
                    val enabled = !chromaDevice!!.notificationOn!!
                    menuNotification?.icon?.alpha = if (enabled) 255 else 50
                    menuNotification?.contentDescription =
                        if (enabled) getString(R.string.on) else getString(R.string.off)
                    chromaDevice?.notificationOn = enabled
                    chromaDevice?.let { effectPresenter.save(it) }
                }
                R.id.action_refresh -> {
                    checkPorts()
                }
            }
        } catch (ex: Exception) {

        }



        return true
    }

    /**
     * Passes brightness changes made on the device to the fragment by zone index, if the picker
     * fragment is in the container.
     */
    override fun onDeviceBrightnessChange(
        chromaDevice: ChromaDevice?,
        zone: Int,
        newBrightess: Int
    ) {
        val fragment =
            findFragmentById(R.id.chroma_container)
        if (fragment is ChromaPickerFragment) {
            fragment.onDeviceBrightnessChange(zone, newBrightess)
        }
    }

    override fun effectApplied(chromaDevice: ChromaDevice?) {
    }

    override fun onChromaDisconnected(thisCurrentDevice: ChromaDevice?) {
        // Only Bluetooth devices are compared; the screen closes when the disconnected device has
        // the same MAC address as the one shown.
        if ((thisCurrentDevice !is BluetoothChromaDevice) || (chromaDevice !is BluetoothChromaDevice)) return
        if ((thisCurrentDevice as BluetoothChromaDevice).macAddress.contentEquals(
                (chromaDevice as BluetoothChromaDevice).macAddress
            )
        )
            finish()
    }
}
