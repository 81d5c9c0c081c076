/*
 * Pushes the phone's do-not-disturb and battery-saver states to a PhoneStateView, normally only
 * when a state differs from the last value sent. Do-not-disturb is polled every four seconds on
 * the main looper while resumed, and battery saver is re-read when its change broadcast arrives.
 * Both checks run in GlobalScope coroutines that compare against the shared companion flags and
 * deliver view callbacks on the main dispatcher. onInit and onResume start the updates; onPause
 * stops the polling and drops the receiver.
 */
package com.daltanor.chromaconfigurator.presenters

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import com.daltanor.chromaconfigurator.view.PhoneStateView
import com.daltanor.commonbluetooth.base.BasePresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PhoneStatePresenter(view: PhoneStateView) : BasePresenter<PhoneStateView>(view) {

    companion object {
        var instance: PhoneStatePresenter? = null
        /**
         * Last states sent to the view, written from coroutines and read to skip updates that
         * change nothing.
         */
        @Volatile var dndMode: Boolean = false
        @Volatile var powerSaveMode: Boolean = false
        /**
         * Keeps one presenter; the first call builds it and every call rebinds it to the given
         * view.
         */
        fun getInstance(view: PhoneStateView): PhoneStatePresenter {
            if (instance == null)
                instance = PhoneStatePresenter(view)

            instance?.setView(view)
            return instance!!
        }
    }

    var powerSaverReceiever: BroadcastReceiver = object : BroadcastReceiver() {
        // Ignores the intent's contents and re-reads the state from PowerManager.
        override fun onReceive(context: Context, intent: Intent) {
            sendPowerStatate(false)
        }
    }

    /**
     * Guards register and unregister, since both onInit and onResume register the receiver.
     */
    private var powerReceiverRegistered = false

    override fun onInit(intent: Intent?) {
        super.onInit(intent)
        sendNotificationState(true)

        if (!powerReceiverRegistered) {
            getContext().applicationContext.registerReceiver(powerSaverReceiever, IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED))
            powerReceiverRegistered = true
        }
    }

    /**
     * forceUpdate sends the state even when unchanged, as onInit does so the view starts with a
     * value.
     */
    fun sendNotificationState(forceUpdate: Boolean = false)
    {
        GlobalScope.launch (Dispatchers.Default){

            val notificationManager = getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val state = notificationManager.currentInterruptionFilter

            // The NONE and PRIORITY interruption filters count as do-not-disturb
            if( dndMode != (state == NotificationManager.INTERRUPTION_FILTER_NONE || state == NotificationManager.INTERRUPTION_FILTER_PRIORITY) || forceUpdate){
                // NONE or PRIORITY gives true; any other filter, such as ALL, gives false.
                dndMode = state == NotificationManager.INTERRUPTION_FILTER_NONE || state == NotificationManager.INTERRUPTION_FILTER_PRIORITY

                withContext(Dispatchers.Main) {
                    view()?.onDonotDisturbState(dndMode)
                }
            }
        }
    }

    fun sendPowerStatate()
    {
        sendPowerStatate(false)
    }

    fun sendPowerStatate(forceUpdate: Boolean = false)
    {
        GlobalScope.launch (Dispatchers.Unconfined) {
            // The state is read one second after the call, not at the moment of the broadcast.
            delay(1000)
            try {
                val powerManager: PowerManager = getContext().getSystemService(Context.POWER_SERVICE) as PowerManager
                if(powerSaveMode != powerManager.isPowerSaveMode || forceUpdate) {

                    powerSaveMode = powerManager.isPowerSaveMode

                    if(powerSaveMode) {
                        withContext(Dispatchers.Main) {
                            view()?.onBatterySaverState(true)
                        }
                    }
                    else{
                            withContext(Dispatchers.Main) {
                                view()?.onBatterySaverState(false)
                        }
                    }
                }
            } catch (e: Exception)
            {
                // On failure the error is printed and the view gets no update.
                e.printStackTrace()
            }

        }


    }

    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Re-posts itself every 4000 ms; removing first keeps at most one pending copy in the queue.
     */
    private val checkDndStateRunnable = object : Runnable {
        override fun run() {
            this@PhoneStatePresenter.sendNotificationState(false)
            handler.removeCallbacks(this)
            handler.postDelayed(this, 4000)
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops polling and drops the receiver, so the view gets no updates while paused.
        handler.removeCallbacks(checkDndStateRunnable)
        if (powerReceiverRegistered) {
            getContext().applicationContext.unregisterReceiver(powerSaverReceiever)
            powerReceiverRegistered = false
        }
    }

    override fun onResume() {
        super.onResume()
        handler.post(checkDndStateRunnable)
        if (!powerReceiverRegistered) {
            getContext().applicationContext.registerReceiver(powerSaverReceiever, IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED))
            powerReceiverRegistered = true
        }
        // Re-checks battery saver, since change broadcasts go unheard while the receiver is
        // unregistered.
        sendPowerStatate(false)
    }
}
