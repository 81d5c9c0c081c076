/*
 * Sets up the app when the process starts: the local store, the device manager, the account SDK
 * and the UI SDK. It copies a bundled raw video into the cache so the UI config can take it as a
 * file URI. The class registers itself for activity lifecycle callbacks and stores resume times in
 * companion fields, which isAppOnForeGround reads. The companion's startFirmwareUpdate runs on a
 * single-thread executor: it starts a BLE scan, waits on a latch that the shared scan callback
 * releases, stops the scan, then starts the DFU service and keeps its controller. A nested
 * receiver puts notification effects into power save when a camera-open action arrives and
 * restarts them on any other action.
 */
package com.daltanor.chromaconfigurator

import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import com.daltanor.chromaconfigurator.model.ObjectBox
import com.daltanor.chromaconfigurator.model.RazerDeviceManager
import com.daltanor.chromaconfigurator.presenters.NotificationEffectPresenter
import com.daltanor.chromaconfigurator.services.RazerDfuService
import com.tallavik.android.auth.AuthCore
import com.tallavik.android.auth.base.BaseAuthConfig
import com.tallavik.android.ui.UiCore
import com.tallavik.android.ui.base.UiConfig
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import no.nordicsemi.android.dfu.DfuServiceController
import no.nordicsemi.android.dfu.DfuServiceInitiator

class ChromaApplication : Application(), Application.ActivityLifecycleCallbacks {
    override fun onCreate() {
        super.onCreate()
        // Registering here sends callbacks for every activity in the process to this object, which
        // keeps lastResume and lastScreeenUpTime current.
        registerActivityLifecycleCallbacks(this)
        // The channel is created at startup so it already exists before startFirmwareUpdate can
        // launch the DFU service.
        DfuServiceInitiator.createDfuNotificationChannel(applicationContext)
        ObjectBox.init(this)
        // This must run before queryAllDevices at the end of onCreate, which reaches the manager
        // through getInstance().
        RazerDeviceManager.initialize(this)

        // The account servers' address when set (e.g. the sign-in stand-in on this machine); unset, the SDK keeps its own hosts
        val serverBase: String? = System.getProperty(SERVER_BASE_PROPERTY)
        // The first account init sets staging to false; a null serverBase is passed through
        // unchanged.
        AuthCore.init(this, BaseAuthConfig.Builder()
                .setIsStaging(false)
                .setServerBase(serverBase)
                .build())

        val uiConfigBuilder: UiConfig.Builder = UiConfig.Builder(this) // same context object passed to AuthCore.init()
                .setAppInfo(R.string.app_name, R.drawable.ic_splash_icon)
        uiConfigBuilder.setDarkTheme(true)

        uiConfigBuilder.setSplashInfo(R.drawable.razer_logo2,1000)

        // Copy the bundled splash video into the cache once so it can be referenced by file URI
        val splashVideoFile: File = File(this.cacheDir,"splashVideo")
        // The copy runs only when the file is missing, so it happens again after the cache is
        // cleared or after a failed copy removed the file.
        if(!splashVideoFile.exists())
        {
            try{
                val out: OutputStream = BufferedOutputStream(FileOutputStream(splashVideoFile))
                out.use {
                    val inputStream: InputStream = BufferedInputStream(this.resources.openRawResource(R.raw.splash))
                    inputStream.use {
                        // The buffer is 32 KiB; the loop ends when read returns -1 at end of
                        // stream.
                        val buffer = ByteArray(32 * 1024)
                        var read = 0
                        while (inputStream.read(buffer).also { read = it } > 0) {
                            out.write(buffer, 0, read)
                        }
                        out.flush()
                    }
                }
            }catch (e: Exception){
                Log.e(TAG, "splash video copy failed", e)
                splashVideoFile.delete()
            }
        }

        // This URI is passed only when the copy above left a file.
        if (splashVideoFile.exists())
            uiConfigBuilder.setBgVideoRawResource(Uri.fromFile(splashVideoFile).toString(), false)


        uiConfigBuilder.setWebViewLogin(true)

        uiConfigBuilder.setEnableMultipleAccount(false)
        uiConfigBuilder.setEnableGuest(true)
        uiConfigBuilder.setGoInDirectlyWhenGuest(true)

        uiConfigBuilder.setBclearTaskAfterLogin(false)
        uiConfigBuilder.setDarkTheme(true)


        // A second init with the same server base; the staging flag here is left at the builder's
        // default.
        AuthCore.init(this, BaseAuthConfig.Builder()
                .setServerBase(serverBase)
                .build())
        // The UI SDK is initialized after the account SDK.
        UiCore.init(this, null,null, uiConfigBuilder.build())
        // Devices are queried only after every SDK above has been set up.
        RazerDeviceManager.getInstance().queryAllDevices()
    }

    private val TAG = "RazerAudioActivityLifeCycle"
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Log.e(TAG, "onActivityCreated():" + activity.javaClass.simpleName)
    }

    override fun onActivityStarted(activity: Activity) {
        Log.e(TAG, "onActivityStarted():" + activity.javaClass.simpleName)
    }

    /**
     * Each resume stamps both fields with the current time; lastScreeenUpTime is what
     * isAppOnForeGround compares against.
     */
    override fun onActivityResumed(activity: Activity) {
        lastScreeenUpTime = System.currentTimeMillis()
        lastResume = System.currentTimeMillis()
        Log.e(TAG, "onActivityResumed():" + activity.javaClass.simpleName)
    }

    override fun onActivityPaused(activity: Activity) {
        Log.e(TAG, "onActivityPaused():" + activity.javaClass.simpleName)
    }

    override fun onActivityStopped(activity: Activity) {

        Log.e(TAG, "onActivityStopped():" + activity.javaClass.simpleName)
    }

    /*
    *  Switching between activities also calls this method, so a call within one second
    *  of the last resume is ignored instead of being treated as going to background.
    * */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        Log.e(TAG, "onActivitySaveInstanceState():" + activity.javaClass.simpleName)
        // Example: a resume at 10,000 ms and a save at 10,400 ms gives 400, which is under 1000,
        // so the event is ignored; a save at 12,000 ms gives 2000 and falls through.
        if((System.currentTimeMillis()-lastResume)<1000){
            Log.e(TAG, "onActivitySaveInstanceState():isRecentlySwitched activity ignoring this event")
            return
        }
        // Zero makes isAppOnForeGround return false until the next resume, because the current
        // time minus 0 is far above 60,000.
        lastScreeenUpTime=0
        Log.e(TAG, "is on background")
    }

    override fun onActivityDestroyed(activity: Activity) {

        Log.e(TAG, "onActivityDestroyed():" + activity.javaClass.simpleName)
    }

    /**
     * The action is compared case-insensitively; any other action, including a null one, restarts
     * all device effects.
     */
    class RazerCameraReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("com.daltanor.intent.ACTION_CAMERA_OPEN".equals(
                    intent.action,
                    ignoreCase = true
                )
            ) NotificationEffectPresenter.getInstance().powerSave() else NotificationEffectPresenter.getInstance()
                .restartAllDeviceEffects()
        }
    }


    companion object{
        /** System property: the account SDK's server base, read at the start. */
        const val SERVER_BASE_PROPERTY = "chromaconfigurator.serverBase"
        /**
         * Written on resume and read only by the one-second check in onActivitySaveInstanceState.
         */
        var lastResume:Long=0
        /**
         * Set on resume and zeroed when the app is judged to be in the background.
         */
        var lastScreeenUpTime:Long=0
        /**
         * Volatile because the DFU executor thread assigns the latch while the scan callback reads
         * and clears it on another thread.
         */
        @Volatile
        var scanLatch: CountDownLatch? = null
        /**
         * Holds the controller from the most recent DFU start; each call replaces it.
         */
        var dfuController:DfuServiceController? = null
        /**
         * A single thread runs queued firmware updates one at a time, and its sleeps and latch
         * waits block only this thread.
         */
        var dfuExecutor: Executor = Executors.newSingleThreadExecutor()
        /**
         * Shared by every scan started in startFirmwareUpdate; only onScanResult acts, and the
         * other overrides just call super.
         */
        var scanCallback: ScanCallback = object :ScanCallback(){
            override fun onBatchScanResults(results: MutableList<ScanResult>?) {
                super.onBatchScanResults(results)
            }

            override fun onScanFailed(errorCode: Int) {
                super.onScanFailed(errorCode)
            }

            override fun onScanResult(callbackType: Int, result: ScanResult) {
                super.onScanResult(callbackType, result)
                Log.e("dfu","dfu scan result:"+result.device)
                // Only the first result counts the latch down; clearing it means later results
                // only log. A result that arrives before the latch is assigned is not counted.
                if(scanLatch!=null) {
                    Log.e("dfu", "releasing latch:" + result.device)
                    scanLatch!!.countDown()
                    scanLatch=null
                }
            }
        }

        /**
         * Example: a resume 30 s ago gives 30,000 < 60,000, so true; 90 s ago, or a zeroed stamp,
         * gives false.
         */
        fun isAppOnForeGround():Boolean{
            Log.e("audioshare", "current time:" + System.currentTimeMillis() + " las resume:" + lastScreeenUpTime)
            return (System.currentTimeMillis()-lastScreeenUpTime)<(60*1000)
        }

        /**
         * mac is the target device address handed to the DFU initiator; rawResourceFile is the raw
         * resource id later passed to setZip.
         */
        fun startFirmwareUpdate(context: Context,mac:String, rawResourceFile:Int) {
            Log.e("dfu","mac:"+mac)
            val starter: DfuServiceInitiator = DfuServiceInitiator(mac)
                .setKeepBond(true)
            starter.setForeground(false)
            starter.setDisableNotification(true)
            // GlobalScope ties this job to no lifecycle, so it keeps running after the caller goes
            // away.
            GlobalScope.launch(dfuExecutor.asCoroutineDispatcher()) {
                try{
                    Log.e("dfu", "prep scan")
                    Log.e("dfu", "delaying for 2sec")
                    Log.e("dfu", "end delay 2sec")
                    // Any exception from here through the scan handling is caught below, so the
                    // DFU start further down still runs.
                    val adapter = BluetoothAdapter.getDefaultAdapter()
                    val scanner=adapter.bluetoothLeScanner
                    // There are no filters, so an advertisement from any nearby device releases
                    // the latch.
                    val scanSettings=ScanSettings.Builder().setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE).setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
                    Log.e("dfu", "before start scan")
                    scanner.startScan(null,scanSettings,scanCallback)
                    Log.e("dfu", "scan started")
                    // The latch is created only after startScan returns.
                    scanLatch= CountDownLatch(1)
                    Log.e("dfu", "latch created")
                    // Waits up to 8 s; this returns true only if a scan result counted the latch
                    // down.
                    if(scanLatch!!.await(8000, TimeUnit.MILLISECONDS)) {
                        Log.e("dfu", "scan released successfully. wiating for 3sec more")
                        // There are exact matches against two spellings: a match waits 5 s before
                        // stopping the scan, anything else waits 3 s.
                        if("Razer".contentEquals(Build.MANUFACTURER) || "razer".contentEquals(Build.MANUFACTURER))
                        {
                            Thread.sleep(5*1000)
                        }
                        else {
                            Thread.sleep(3000)
                        }
                        Log.e("dfu", "end wait 3sec")
                        Log.e("dfu", "stopping scan")
                        scanner.stopScan(scanCallback)
                        Log.e("dfu", "scan stopped")
                    }
                    else{
                        Log.e("dfu", "8sec latch reached timeout!!!!!!!!!")
                        Log.e("dfu", "stopping scan")
                        scanner.stopScan(scanCallback)
                        Log.e("dfu", "scan stopped")
                        Log.e("dfu", "retrying scan")
                        scanner.startScan(null,scanSettings,scanCallback)
                        Thread.sleep(5000)
                        Log.e("dfu", "stopping scan")
                        scanner.stopScan(scanCallback)
                        Log.e("dfu", "scan stopped")
                    }

                }catch (e:java.lang.Exception){
                    e.printStackTrace()
                    Log.e("dfu","error scan:"+e.message)

                }

                // This one-second pause happens after both success and failure of the scan.
                Log.e("dfu", " delaying 1sec")
                Thread.sleep(1*1000)
                Log.e("dfu", " 1sec delay ended")
                // The same manufacturer check picks 300 instead of 100 for the prepare-object
                // delay.
                if("Razer".contentEquals(Build.MANUFACTURER) || "razer".contentEquals(Build.MANUFACTURER))
                {
                    starter.setPrepareDataObjectDelay(300)
                }
                else {
                    starter.setPrepareDataObjectDelay(100)
                }
                starter.setZip(rawResourceFile)
                // The application context keeps the service start independent of the calling
                // activity; the returned controller is stored for later use.
                dfuController=starter.start(context.applicationContext, RazerDfuService::class.java)
                println()
            }
        }

    }
}
