/*
 * Acts as a USB attach landing screen: when usbAttached is called, it opens MainActivity with no
 * transition animation and finishes itself. Its UsbAttachDetachPresenter, built with this activity
 * as its view, is the only presenter that getPresenters returns. Most lifecycle overrides only
 * turn off transition animations. sendToThemestoreLite hands an id and type to an activity in
 * another package, then finishes.
 */
package com.daltanor.chromaconfigurator.view.activities

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.usb.UsbDevice
import android.os.Bundle
import android.os.PersistableBundle

import androidx.preference.PreferenceManager

import com.daltanor.chromaconfigurator.presenters.UsbAttachDetachPresenter
import com.daltanor.chromaconfigurator.view.UsbAttachDetachView
import com.daltanor.commonbluetooth.base.BasePresenter

class PermissionActivity : ChromaBaseActivity(), UsbAttachDetachView {
    fun sendToThemestoreLite(unique_id:String,type:String)
    {
        // setClassName below makes this ACTION_MAIN intent explicit, so it reaches exactly one
        // named activity.
        val newIntent = Intent(Intent.ACTION_MAIN)
        newIntent.putExtra("unique_id",unique_id)
        newIntent.putExtra("charlie","true")
        newIntent.putExtra("type",type)
        val paranoiaPackageName = "com.tallavik.themestorelite"
        val paranoiaClassName = "com.tallavik.themestorelite.activities.apply.ApplyActivity"
        newIntent.setClassName(paranoiaPackageName, paranoiaClassName)
        // If the start throws, for example when that package is not installed, the exception is
        // caught so finish still runs.
        try{
            startActivity(newIntent)
        }catch(e: Exception)
        {

        }
        finish()
    }
    private var connectivityPresenter = UsbAttachDetachPresenter(this)

    override fun usbAttached(device: UsbDevice?) {
        PreferenceManager.getDefaultSharedPreferences(this@PermissionActivity)
        val pref = "firstLaunch" + device?.productId
        val launchLogo = Intent(this@PermissionActivity, MainActivity::class.java)
        // Finishing right after the start keeps this activity out of the back stack.
        startActivity(launchLogo)
        overridePendingTransition(0, 0)
        overridePendingTransition(0, 0)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }
    override fun onStart() {
        // Passing 0 for both the enter and exit animations turns off the transition.
        overridePendingTransition(0, 0)
        super.onStart()
    }

    override fun onPause() {
        super.onPause()
        overridePendingTransition(0, 0)
    }
    override fun onStop() {
        overridePendingTransition(0, 0)
        super.onStop()
    }
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState, persistentState)
    }
    override fun getContext(): Context = this

    override fun getPresenters(): MutableList<BasePresenter<*>> =
        arrayListOf<BasePresenter<*>>(connectivityPresenter)

    /**
     * Returns false only on NameNotFoundException; any other exception from getPackageInfo is
     * passed on to the caller.
     */
    private fun isPackageInstalled(packagename: String, packageManager: PackageManager): Boolean {
        return try {
            packageManager.getPackageInfo(packagename, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
