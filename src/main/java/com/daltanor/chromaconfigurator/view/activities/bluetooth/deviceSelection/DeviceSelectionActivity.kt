/*
 * Hosts the device-selection list and decides which pairing screen a tapped device opens. A tap
 * reaches onListFragmentInteraction, which starts either the pairing-instruction screen or the
 * scan screen for a result. This activity closes once that flow reports success. The settings icon
 * opens the settings screen, and the audio-product dialog launches the companion app or, if it is
 * not installed, opens a link.
 */
package com.daltanor.chromaconfigurator.view.activities.bluetooth.deviceSelection

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.databinding.DeviceSelectionActivityBinding
import com.daltanor.chromaconfigurator.model.ChromaDevice
import com.daltanor.chromaconfigurator.model.RazerDeviceManager
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Glitter
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Paris
import com.daltanor.chromaconfigurator.view.activities.bluetooth.ScanPairActivity
import com.daltanor.chromaconfigurator.view.activities.bluetooth.scan_connect_pair.ScanPairInstructionActivity
import com.daltanor.chromaconfigurator.view.activities.settings.SettingsActivity
import com.daltanor.chromaconfigurator.view.dialog.VerticalAlertDialog
import com.daltanor.commonbluetooth.base.bluetooth.view.dialog.setSingleOnClickListener

class DeviceSelectionActivity : AppCompatActivity(), DeviceSelectionFragment.OnListFragmentInteractionListener {

    private lateinit var binding: DeviceSelectionActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DeviceSelectionActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setUpToolbar(binding.toolbar)

        // Add the fragment only on a fresh start, because after recreation the fragment manager
        // restores it and a second copy would stack on top.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, DeviceSelectionFragment.newInstance(1))
                    .commitNow()
        }

        binding.menuSettings.setSingleOnClickListener {
            onMenuSelected()
        }
    }

    private fun setUpToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
    }

    private fun onMenuSelected() {
        val intent = Intent(this, SettingsActivity::class.java)
        // "showForgot" carries whether the device manager currently reports any Bluetooth devices.
        intent.putExtra("showForgot",
                RazerDeviceManager.getInstance().hasBluetoothDevices())
        intent.putExtra("title", getString(R.string.settings))
        startActivity(intent)
    }

    override fun onListFragmentInteraction(item: ChromaDevice) {

        // Glitter and Paris items count as install clicks only when no known Chroma device shares
        // their productId; for example, a Paris item whose productId is already in
        // getAllChromaDevice() goes to ScanPairActivity, as do all other device types.
        val isInstallClick: Boolean = (item is Glitter || item is Paris) && RazerDeviceManager.getInstance().getAllChromaDevice().none { it.productId == item.productId }
        val nextClass = if(isInstallClick) ScanPairInstructionActivity::class.java else ScanPairActivity::class.java
        val intent = Intent(this, nextClass)
        // The tapped item is sent as a one-element ArrayList under "devices".
        intent.putExtra("devices", arrayListOf(item))
        // Pass the flag on when this screen was itself opened from the device list
        if (this.intent.hasExtra("isFromDeviceList")) {
            intent.putExtra("isFromDeviceList", true)
        }
        // Request code 10 has to match the branch in onActivityResult.
        startActivityForResult(intent, 10)
    }

    fun onLaunchAudioApp() {
        if (isAudioAppInstalled()) {
            // AudioApp is installed, launch it
            val launchIntent: Intent = packageManager.getLaunchIntentForPackage("com.daltanor.audiocompanion")!!
            startActivity(launchIntent)
        } else {
            // AudioApp isn't installed, open the audio app link
            val playStoreIntent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.http_rzr_to_audio)))
            // If no activity can open the link, the exception is caught and nothing else happens.
            try {
                startActivity(playStoreIntent)
            } catch (e: ActivityNotFoundException) {
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 10, the pairing flow, is handled here; RESULT_OK closes this screen, and
        // any other result leaves it open.
        when (requestCode) {
            10 -> {
                if (resultCode == Activity.RESULT_OK) {
                    this.finish()
                }
            }
        }
    }

    private fun isAudioAppInstalled(): Boolean {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, so
        // reaching the next line means it is present.
        return try {
            packageManager.getPackageInfo("com.daltanor.audiocompanion", 0)
            true // AudioApp is installed
        } catch (e: PackageManager.NameNotFoundException) {
            false // AudioApp isn't installed
        }
    }

    fun showInstallAudioApp() {
        val deviceConnectedDialog: VerticalAlertDialog = VerticalAlertDialog.newInstance(
            getString(R.string.audio_app_is_here),
            getString(R.string.moved_desc),
            true
        )
        // With setCancelable(false), the user has to pick one of the two buttons.
        deviceConnectedDialog.setNegativeText(getString(R.string.dismiss))
            .setPositiveText(getString(R.string.launch_audio_app))
            .setPositiveTextColor(ContextCompat.getColor(this@DeviceSelectionActivity,R.color.ck_colorDarkBG))
            .setNegativeTintColor(ContextCompat.getColor(this@DeviceSelectionActivity,R.color.ck_colorDavyGray))
            .setPositiveTintColor(ContextCompat.getColor(this@DeviceSelectionActivity,R.color.colorLimeGreen))
            .setTitleTextColor(ContextCompat.getColor(this@DeviceSelectionActivity,R.color.ck_colorDarkBG))
            .setMessageTextColor(ContextCompat.getColor(this@DeviceSelectionActivity,R.color.ck_colorDarkBG))
            .setCancelable(false)
        // The dialog is dismissed before the app or link is opened.
        deviceConnectedDialog.onPositiveClick = {
            deviceConnectedDialog.dismiss()
            onLaunchAudioApp()
        }
        // The negative button adds no action of its own.
        deviceConnectedDialog.onNegativeClick = {  }
        deviceConnectedDialog.show(supportFragmentManager, "")
    }
}
