/*
 * Turns incoming phone notifications into light flashes on connected lighting devices, and keeps
 * the user's notification colour settings in an ObjectBox box mirrored by
 * thirdPartyNotificationlist. notificationReceived filters a notification, sorts it into call,
 * alarm, SMS or per-app, and each case ends in createFlashNotification. That method starts a frame
 * generator per device and files the device key under a key built from the notification, which
 * notificationRemoved later uses to stop those generators. onInit seeds the built-in entries and
 * loads the list the SMS and alarm handlers read; until it has run they find no entry and flash
 * nothing. applyChromaData and changeColor throttle picker changes onto one shared background
 * handler thread, where applyEffectsFromData turns a ChromaKitMode into an Effect and a
 * brightness.
 */
package com.daltanor.chromaconfigurator.presenters

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.service.notification.StatusBarNotification
import android.util.Log
import com.dorlaren.model.ChromaKitMode
import com.dorlaren.model.properties.ChromaModeProperty
import com.dorlaren.model.properties.ChromaProperty
import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.model.ChromaDevice
import com.daltanor.chromaconfigurator.model.ObjectBox
import com.daltanor.chromaconfigurator.model.OtherApp
import com.daltanor.chromaconfigurator.model.RazerDeviceManager
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Paris
import com.daltanor.chromaconfigurator.model.dynamicEffects.ChromaFrameListener
import com.daltanor.chromaconfigurator.model.dynamicEffects.RazerChromaFramesEffectsFactory
import com.daltanor.chromaconfigurator.model.effects.Breathing
import com.daltanor.chromaconfigurator.model.effects.Effect
import com.daltanor.chromaconfigurator.model.effects.EffectFactory
import com.daltanor.chromaconfigurator.model.effects.EffectType
import com.daltanor.chromaconfigurator.model.effects.Spectrum
import com.daltanor.chromaconfigurator.model.effects.Starlight
import com.daltanor.chromaconfigurator.model.effects.Wave
import com.daltanor.chromaconfigurator.model.effects.WaveDynamic
import com.daltanor.chromaconfigurator.model.effects.Wheel
import com.daltanor.chromaconfigurator.model.notifications.ChromaNotification
import com.daltanor.chromaconfigurator.model.notifications.ChromaNotification_
import com.daltanor.chromaconfigurator.model.notifications.NotificationType
import com.daltanor.chromaconfigurator.view.NotificationEffectView
import com.daltanor.commonbluetooth.base.BaseView
import io.objectbox.Box
import io.objectbox.query.QueryBuilder
import java.util.Random
import kotlin.jvm.Volatile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Serves both a notification settings screen and a view-less instance from getInstance; every UI
 * call goes through view(), so with no view those calls are skipped.
 */
class NotificationEffectPresenter(view: NotificationEffectView?) : EffectPresenter(view), ChromaFrameListener {
    /**
     * Overwritten by createFlashNotification for each device in turn, so after a notification it
     * holds the last device flashed, not all of them.
     */
    var chromaDeviceToApplyEffect: ChromaDevice? = null
    var revertAfter = false
    /**
     * A positive count sends createFlashNotification to the finite pulse generator; SMS and
     * per-app flashes use it, while calls and alarms pass -1 for a flash that runs until removal.
     */
    val temporaryNotificationPulseCount = 2
    /**
     * These three package names are compared exactly in isCall; DIALER_PHONE counts only when the
     * channel id also contains phone_incoming_call.
     */
    var SAMSUNG_PHONE_PACKAGE: String = "com.samsung.android.phone"
    var DEFAULT_PHONE_PACAKGE: String = "com.android.phone"
    var DIALER_PHONE: String = "com.android.dialer"
    /**
     * Holds built-in entries (null packageName, typed call, SMS or alarm) and per-app entries,
     * newest first: onInit loads them by createdAt descending and addNewApp inserts at index 0.
     * Add and remove keep it in step with notificationBox by writing to both.
     */
    var thirdPartyNotificationlist: ArrayList<ChromaNotification> = ArrayList()
    /**
     * Persistent store of the same entries; call, alarm and SMS handlers read notificationBox.all
     * on every notification to check whether the built-in entry is switched off.
     */
    val notificationBox: Box<ChromaNotification> =
        ObjectBox.get().boxFor(ChromaNotification::class.java)

    /**
     * Registered in onInit for the com.daltanor.chroma.effect_static action.
     * Dispatchers.Unconfined starts gameThirdPartyEffects on the thread that delivered the
     * broadcast and only leaves it at its first suspension.
     */
    var gameThirdPartyReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            GlobalScope.launch(Dispatchers.Unconfined) {
                gameThirdPartyEffects(intent, this@NotificationEffectPresenter)
            }

        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this presenter.
     * msg.obj must be a ChromaDevice or null; any other object makes the cast throw, and null is
     * ignored.
     */
    var queueHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val device = msg.obj as ChromaDevice?
            if (device != null) {
                revertEffectReset(device)
            }
        }
    }

    /**
     * When the cached app set is already filled, it skips loading and shows the filtered list
     * after a 100 ms delay on the main thread. Otherwise it tells the view that loading has
     * started and runs loadAllApps on the Default dispatcher.
     */
    fun showALLAppsForPicking(ctx: Context) {
        if (!filteredPackages.isEmpty()) {
            GlobalScope.launch(Dispatchers.Main) {
                delay(100)
                showFilteredList()
            }
            return
        }
        view()?.gettinAllApps()
        GlobalScope.launch(Dispatchers.Default) {
            loadAllApps(ctx)
        }
    }

    /**
     * A HashSet, so whether two apps count as duplicates depends on OtherApp's equals.
     * showALLAppsForPicking treats a non-empty set as already loaded.
     */
    val filteredPackages = HashSet<OtherApp>()
    /**
     * Keeps only apps with no matching entry in thirdPartyNotificationlist, compared
     * case-insensitively through isInExistingList. The list is built off the main thread and
     * handed to the view on Dispatchers.Main.
     */
    fun showFilteredList() {
        GlobalScope.launch(Dispatchers.Unconfined) {
            val filtered = arrayListOf<OtherApp>()
            for (app in filteredPackages) {
                if (isInExistingList(app)) {
                    continue
                }
                filtered.add(app)
            }
            withContext(Dispatchers.Main) {
                showFilteredListReady(filtered)
            }
        }
    }

    /**
     * Entries with a null or empty package are the built-in call, SMS and alarm entries, which
     * cannot be removed; the view is told and nothing changes. Otherwise the loop has no break, so
     * when several entries share the package, the last one (the oldest) is removed. The view is
     * refreshed even when no entry matched.
     */
    fun removeApp(otherApp: ChromaNotification) {
        if (otherApp.packageName.isNullOrEmpty()) {
            view()?.cannotBeRemoved()
            return
        }
        var toRemove: ChromaNotification? = null
        for (n in thirdPartyNotificationlist) {
            // The comparison is case-sensitive, unlike isInExistingList.
            if (n.packageName == otherApp.packageName) {
                toRemove = n
            }
        }
        if (toRemove != null) {
            notificationBox.remove(toRemove)
            thirdPartyNotificationlist.remove(toRemove)
        }
        view()?.onNotificationListRefresh(thirdPartyNotificationlist)
    }

    /**
     * Keys of the devices the power saver switched off while they were on. The adapters' off
     * command marks a device off, so restartAllDeviceEffects marks these on again first.
     */
    private val switchedOffBySaver = HashSet<String>()

    /**
     * With no device list yet it fetches one from ConnectivityPresenter. Only devices with a
     * primary effect are switched off. Example: A is on and B is already off, both with effects:
     * only A's key is recorded, and offLed runs for both.
     */
    fun powerSave() {
        if (deviceList == null) {
            ConnectivityPresenter.getInstance().fetchAllDevices("power saver")
            deviceList = ConnectivityPresenter.getInstance().allDevices
        }
        deviceList?.let { deviceList ->
            deviceList.forEach { device ->
                if (device.primaryEffect != null) {
                    if (device.chromaOn) switchedOffBySaver.add(device.devicekey)
                    GlobalScope.launch(Dispatchers.Unconfined) {
                        offLed(device)
                    }
                }
            }
        }
    }

    /**
     * Only keys found in switchedOffBySaver get chromaOn set back, and they leave the set, so a
     * repeat call does not touch those flags again. Continuing the example: A is marked on again
     * and B's flag stays as it was, but the primary effect and zone 0 brightness are reapplied to
     * both.
     */
    fun restartAllDeviceEffects() {
        if (deviceList == null) {
            ConnectivityPresenter.getInstance().fetchAllDevices("restart all device effect")
            deviceList = ConnectivityPresenter.getInstance().allDevices
        }
        deviceList?.let { deviceList ->
            deviceList.forEach { device ->
                if (device.primaryEffect != null) {
                    if (switchedOffBySaver.remove(device.devicekey)) device.chromaOn = true
                    GlobalScope.launch(Dispatchers.Unconfined) {
                        // Forced: the effect is the one last applied, and the lights were off.
                        applyEffect(device, device.primaryEffect, true)
                        // Only the first zone's brightness and resource are restored, whatever the
                        // device's other zones hold.
                        setBrightness(device, device.zoneBrightness[0], device.zoneIdResource[0])
                    }
                }
            }
        }
    }

    /**
     * Gives the app a random opaque colour and speed 0.5, stores it and puts it at the head of the
     * list to match the newest-first order. There is no duplicate check here; showFilteredList
     * keeps already listed apps out of the picker.
     */
    fun addNewApp(otherApp: OtherApp) {
        val rnd = Random()
        // nextInt(256) returns 0..255, so each channel covers the full byte range and alpha is
        // fixed at 255.
        val color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256))
        val notification = ChromaNotification()
        notification.name = otherApp.appname
        notification.packageName = otherApp.packageName
        notification.color = color
        notification.speed = 0.5
        notificationBox.put(notification)
        thirdPartyNotificationlist.add(0, notification)
        view()?.onNotificationListRefresh(thirdPartyNotificationlist)
    }

    /**
     * Kotlin's String?.equals with ignoreCase treats two nulls as equal, so an app with a null
     * package would match a built-in entry.
     */
    fun isInExistingList(otherApp: OtherApp): Boolean {
        for (o in thirdPartyNotificationlist) {
            if (o.packageName.equals(otherApp.packageName, true)) {
                return true
            }
        }
        return false
    }

    fun save(otherApp: OtherApp) {

    }

    /**
     * Gates run in this order: the global acceptNotification flag, a fixed set of system and own
     * packages, packages without a launcher activity, then Do Not Disturb. Each device that passes
     * its own checks then gets one handler, chosen in the order call, alarm, SMS, per-app.
     * Example: a WhatsApp notification with category "call" becomes a call flash and never reaches
     * the per-app colour.
     */
    fun notificationReceived(
        context: Context,
        sbn: StatusBarNotification,
        list: List<ChromaDevice>
    ) {
        // acceptNotification lives in the companion object, so one flag silences every instance at
        // once.
        if (!acceptNotification){
            Log.e("notification","ignoring. user is in config effect screen")
            return
        }
        if (sbn.packageName.equals("android", ignoreCase = true) ||
            sbn.packageName.equals(context.packageName, ignoreCase = true) ||
            sbn.packageName.equals("com.huawei.iconnect", true) ||
            sbn.packageName.equals("com.android.vending", true) ||
            sbn.packageName.equals("com.google.android.gms", true) ||
            sbn.packageName.equals("com.google.android.apps.pixelmigrate", true) ||
            sbn.packageName.equals("com.android.server.telecom", true) ||
            sbn.packageName.equals("com.android.systemui", true)
        ) {
            Log.e("notification","ignoring notif:" + sbn.packageName)
            return
        }
        // An app with no launch intent has no launcher activity, and its notifications are
        // dropped. Any exception from the lookup is swallowed, and the notification then goes on
        // as if it passed.
        try {
            val manager = context.packageManager
            if (manager.getLaunchIntentForPackage(sbn.packageName) == null) {
                println("")
                Log.e("notification","ignoring notif:" + sbn.packageName)
                return
            }
        } catch (e: Exception) {
        }
        // Stores the context and device list on the presenter:
        // createApplicationSpecificNotification reads context for its default colour, and
        // powerSave and restartAllDeviceEffects reuse deviceList.
        this.context = context
        deviceList = list
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val interruptionFilter = notificationManager.currentInterruptionFilter

        // Only the priority-only and total-silence filters suppress flashes; the other filter
        // values, including INTERRUPTION_FILTER_ALARMS, fall through to the else branch.
        if (interruptionFilter == NotificationManager.INTERRUPTION_FILTER_PRIORITY || interruptionFilter == NotificationManager.INTERRUPTION_FILTER_NONE) {
            //Supress
        } else {
            log("notificationReceived:$sbn\n\n")
            for (chromaDevice in list) {
                // A device is skipped when notificationsSupport or notificationOn is null,
                // notificationOn is false, or its lighting is off.
                if (chromaDevice.notificationsSupport == null || chromaDevice.notificationOn == null || chromaDevice.notificationOn == false || !chromaDevice.chromaOn) {
                    println("")
                    continue
                }
                // Per-device type support is checked inside each create method, so an unsupported
                // call is dropped rather than passed on as a per-app flash.
                if (isCall(sbn)) {
                    createCallNotification(sbn, chromaDevice)
                } else if (isAlarm(sbn) || isGoogleAlarmTriggered(sbn)) {
                    createAlarmNotification(sbn, chromaDevice)
                } else if (isSMS(sbn)) {
                    createSMSNotification(sbn, chromaDevice)
                } else {
                    createApplicationSpecificNotification(sbn, chromaDevice)
                }
            }
        }
    }

    /**
     * Exact package matches only; messages from other apps reach the per-app branch.
     */
    fun isSMS(sbn: StatusBarNotification): Boolean {
        if (sbn.packageName.contentEquals("com.google.android.apps.messaging")) {
            return true
        }
        if (sbn.packageName.contentEquals("com.android.mms")) {
            return true
        }
        if (sbn.packageName.contentEquals("com.samsung.android.messaging")) {
            return true
        }
        return false
    }

    /**
     * Two clock packages always count as alarms. The ColorOS clock counts unless its text contains
     * " will ring soon". A missing text makes the !! throw, the catch swallows it, and the
     * notification still counts as an alarm.
     */
    fun isAlarm(sbn: StatusBarNotification): Boolean {
        if (sbn.packageName.equals("com.android.deskclock")) {
            return true
        }
        if (sbn.packageName.contentEquals("com.sec.android.app.clockpackage")) {
            return true
        }
        if (sbn.packageName.contentEquals("com.coloros.alarmclock")) {
            try {
                val title = sbn.notification.extras.getCharSequence("android.text")
                if (title!!.contains(" will ring soon")) return false
            } catch (e: Exception) {
            }
            println("")
            return true
        }
        return false
    }

    //only the alarm tone
    fun isGoogleAlarmTriggered(sbn: StatusBarNotification): Boolean {
        return sbn.packageName.equals("com.google.android.deskclock")
                && sbn.notification.channelId == "Firing"
    }

    /**
     * Matches every notification from the Google clock package whatever its channel; only
     * notificationRemoved uses it.
     */
    fun isGoogleAlarm(sbn: StatusBarNotification): Boolean {
        if (sbn.packageName.equals("com.google.android.deskclock")) {
            return true

        }
        return false
    }

    /**
     * Checks run from package-only matches, through app-specific channel or category rules, to
     * channel ids that count for any package. The first match returns true, so a duplicated check
     * later in the chain never changes the result.
     */
    fun isCall(sbn: StatusBarNotification): Boolean {
        if (sbn.packageName.contentEquals("com.android.incallui")) return true
        if (sbn.packageName.contentEquals("com.samsung.android.incallui")) {
            return true
        }
        if (sbn.packageName.contentEquals(SAMSUNG_PHONE_PACKAGE)) {
            return true
        }
        if (sbn.packageName.contentEquals(DEFAULT_PHONE_PACAKGE)) {
            return true
        }
        if (sbn.packageName.contentEquals("com.samsung.android.incallui")) {
            return true
        }
        if (sbn.packageName.contentEquals("com.samsung.android.contacts")) {
            return true
        }
        if (sbn.packageName.contentEquals("com.samsung.android.dialer")) {
            return true
        }
        if (sbn.packageName.contentEquals(DIALER_PHONE)) {
            if (sbn.notification.channelId.contains("phone_incoming_call")) {
                return true
            }
        }
        // WeChat counts as a call unless its category contains "msg". Example: category null gives
        // true, and category "msg" gives false unless the later reminder_channel_id check matches.
        if ("com.tencent.mm".contentEquals(sbn.packageName)
            &&
            (sbn.notification.category == null
                    ||
                    !sbn.notification.category.contains("msg"))
        ) {
            return true
        }
        if ("com.facebook.orca".contentEquals(sbn.packageName)
            &&
            sbn.notification.channelId.contains("voip")
        ) {
            return true
        }
        if (sbn.packageName.contentEquals("com.whatsapp")
            &&
            sbn.notification.category != null
            &&
            sbn.notification.category.contains("call")
        ) {
            return true
        }
        // Compared case-insensitively and for every package, so any app posting on a channel with
        // one of these ids is treated as a call.
        if ("phone_incoming_call".equals(sbn.notification.channelId, true)) return true
        if ("CHANNEL_ID_INCOMING_CALL".equals(sbn.notification.channelId, true)) return true
        if (sbn.packageName.contentEquals("com.facebook.orca")
            && sbn.notification.channelId != null
            && sbn.notification.channelId.contains("voip")
        ) {
            return true
        }
        if (sbn.packageName.contentEquals("com.tencent.mm") && "reminder_channel_id".equals(
                sbn.notification.channelId
            )
        ) {
            return true
        }
        if (sbn.packageName == "com.whatsapp" && sbn.notification.category == "call") {
            return true
        }
        if (sbn.packageName == "org.telegram.messenger" && sbn.notification.category == "call") {
            return true
        }
        return false
    }

    /**
     * Returns when the device lacks call support or any stored call entry is switched off. Colour
     * and speed default to green and 1 and are replaced by the last call entry in the list, if
     * there is one. The flash is continuous and lasts until notificationRemoved stops it.
     */
    fun createCallNotification(
        sbn: StatusBarNotification,
        chromaDevice: ChromaDevice
    ) {
        if (!chromaDevice.notificationsSupport.contains(
                NotificationType.NOTIFICATION_INCOMING_CALL
            )
        ) {
            return
        }
        // Reads every stored entry from the box, not the in-memory list, so a switch that is saved
        // but not yet reflected in the list still applies.
        for (n in notificationBox.all) {
            if (n.type == NotificationType.NOTIFICATION_INCOMING_CALL.ordinal && !n.on) {
                return
            }
        }
        var color = Color.GREEN
        var speed = 1f
        for (notification in thirdPartyNotificationlist) {
            if (NotificationType.NOTIFICATION_INCOMING_CALL.ordinal == notification.type) {
                color = notification.color
                speed = notification.speed.toFloat()
            }
        }
        createContinousFlash(
            sbn,
            chromaDevice,
            color,
            speed
        )
    }

    /**
     * Stops at the first entry whose package matches case-insensitively; a matched entry that is
     * switched off produces nothing. No per-device support check is made here, unlike the typed
     * handlers.
     */
    fun createApplicationSpecificNotification(
        sbn: StatusBarNotification,
        chromaDevice: ChromaDevice
    ) {
        var foundPackage = false
        for (notification in thirdPartyNotificationlist) {
            if (sbn.packageName.equals(
                    notification.packageName,
                    true
                )
            ) {
                foundPackage = true
                if (notification.on) {
                    createFlashNotification(
                        sbn,
                        chromaDevice,
                        notification.color,
                        temporaryNotificationPulseCount,
                        notification.speed.toFloat()
                    )
                }
                break
            }
        }
        // An unlisted app flashes its own notification colour; Notification.color is 0 when the
        // app sets none, and then the razer_color resource is used. It gets two pulses at speed
        // 0.5.
        if (!foundPackage) {
            val defaultColor =
                context.getColor(R.color.razer_color)
            createFlashNotification(
                sbn,
                chromaDevice,
                if (sbn.notification.color != 0) sbn.notification.color else defaultColor,
                temporaryNotificationPulseCount,
                0.5f
            )
        }
    }

    /**
     * Unlike the call handler, nothing flashes unless the list holds an alarm entry that is on;
     * with no entry, on stays false. The speed default of -1 is only a placeholder, replaced
     * whenever an entry is found.
     */
    fun createAlarmNotification(
        sbn: StatusBarNotification,
        chromaDevice: ChromaDevice
    ) {
        if (!chromaDevice.notificationsSupport.contains(
                NotificationType.NOTIFICATION_ALARM
            )
        ) {
            println("")
            return
        }
        for (n in notificationBox.all) {
            if (n.type == NotificationType.NOTIFICATION_ALARM.ordinal && !n.on) {
                return
            }
        }
        var color = Color.GREEN
        var speed = -1f
        var on = false
        for (notification in thirdPartyNotificationlist) {
            if (NotificationType.NOTIFICATION_ALARM.ordinal == notification.type) {
                color = notification.color
                on = notification.on
                speed = notification.speed.toFloat()
            }
        }
        if (on) {
            Log.e("alarm", "alarm effect created")
            createContinousFlash(
                sbn,
                chromaDevice,
                color,
                speed
            )
        }
    }

    /**
     * The same gates as createAlarmNotification, but it gives three pulses at a fixed speed of 0.5
     * and ignores the stored speed.
     */
    fun createAlarmNotificationShort(
        sbn: StatusBarNotification,
        chromaDevice: ChromaDevice
    ) {
        if (!chromaDevice.notificationsSupport.contains(
                NotificationType.NOTIFICATION_ALARM
            )
        ) {
            return
        }
        for (n in notificationBox.all) {
            if (n.type == NotificationType.NOTIFICATION_ALARM.ordinal && !n.on) {
                return
            }
        }
        var on = false
        var color = Color.GREEN

        for (notification in thirdPartyNotificationlist) {
            if (NotificationType.NOTIFICATION_ALARM.ordinal == notification.type) {
                color = notification.color
                on = notification.on
            }
        }
        if (on) {
            createFlashNotification(
                sbn,
                chromaDevice,
                color,
                3,
                0.5f
            )
        }


    }

    /**
     * Needs SMS support on the device, no disabled stored SMS entry, and an SMS entry in the list
     * that is on; it then gives two pulses at the entry's speed.
     */
    fun createSMSNotification(
        sbn: StatusBarNotification,
        chromaDevice: ChromaDevice
    ) {
        if (!chromaDevice.notificationsSupport.contains(
                NotificationType.NOTIFICATION_SMS
            )
        ) {
            println("")
            return
        }
        for (n in notificationBox.all) {
            if (n.type == NotificationType.NOTIFICATION_SMS.ordinal && !n.on) {
                return
            }
        }
        var color = Color.GREEN
        var speed = 0.5f
        var on = false
        for (notification in thirdPartyNotificationlist) {
            if (NotificationType.NOTIFICATION_SMS.ordinal == notification.type) {
                color = notification.color
                on = notification.on
                speed = notification.speed.toFloat()
            }
        }
        if (on) {
            Log.e("notification", "sms pulse")
            createFlashNotification(
                sbn,
                chromaDevice,
                color,
                temporaryNotificationPulseCount,
                speed
            )
        }
    }

    /**
     * Runs on delayHandler's background thread. It stamps the time first, so the 300 ms window in
     * changeColor is measured from when the update starts, and it does the box update on the IO
     * dispatcher.
     */
    var updateRunnable = Runnable {
            lastNotificationUpdate = System.currentTimeMillis()
            GlobalScope.launch(Dispatchers.IO) {
                updateNotificationBox()
            }
    }

    var lastNotificationUpdate = 0L
    /**
     * Only the most recent change is kept; earlier ones waiting in the throttle window are
     * replaced.
     */
    var lastNotificationChange:ChromaNotification? = null
    // Throttles colour updates to at most one every 300 ms
    fun changeColor(notification: ChromaNotification) {
        lastNotificationChange = notification
        // Removing first keeps at most one update pending. Example: an update ran at t=1000; a
        // call at 1100 is within 300 ms and schedules for 1400; a call at 1200 cancels that and
        // schedules for 1500. Calls made faster than every 300 ms keep pushing the update later.
        delayHandler.removeCallbacks(updateRunnable)
        if (System.currentTimeMillis() - lastNotificationUpdate > 300){
            delayHandler.post(updateRunnable)
            return
        }
        delayHandler.postDelayed(updateRunnable, 300)
    }

    /**
     * Passes a flash count of -1, which sends createFlashNotification to the flash generator
     * instead of the finite pulse generator.
     */
    fun createContinousFlash(
        notification: StatusBarNotification,
        chromaDevice: ChromaDevice,
        color: Int,
        speed: Float
    ) {
        createFlashNotification(
            notification,
            chromaDevice,
            color,
            -1,
            speed
        )
    }

    /**
     * Returns null when the attached view is another BaseView type or there is none, as for the
     * instance built by getInstance.
     */
    override fun view(): NotificationEffectView? {
        val baseView: BaseView? = super.view()
        return if (baseView is NotificationEffectView) baseView else null
    }

    /**
     * Seeds each built-in entry (call, SMS, alarm) only when no stored entry has that type. The
     * list is loaded only when empty, so running this again adds nothing. The receiver is
     * registered on the application context and exported, since games and other apps send it.
     */
    override fun onInit(intent: Intent?) {
        // Dispatchers.Main posts the launch, so when onInit is called on the main thread,
        // onInitWork runs after the code below has finished.
        super.onInit(intent)
        GlobalScope.launch(Dispatchers.Main) {
            onInitWork()
        }
        // Seeding needs a view, because the entry names come from the view's context strings; the
        // view-less instance seeds nothing.
        if (view() != null) {
            var callUserSetup = true
            var smsUserSetup = true
            var alarmUserSetup = true
            // Each built-in type found in the box clears its flag, so only missing types are
            // created.
            if (!notificationBox.isEmpty) {
                for (n in notificationBox.all) {
                    if (n.type == NotificationType.NOTIFICATION_ALARM.ordinal) {
                        alarmUserSetup = false
                    } else if (n.type == NotificationType.NOTIFICATION_SMS.ordinal) {
                        smsUserSetup = false
                    } else if (n.type == NotificationType.NOTIFICATION_INCOMING_CALL.ordinal) {
                        callUserSetup = false
                    }
                }
            }
            if (callUserSetup) {
                val chromaNotification = ChromaNotification()
                chromaNotification.name = view()?.context?.getString(R.string.phone_calls)
                // The null package marks a built-in entry: removeApp refuses it, and
                // createApplicationSpecificNotification never matches it because a posting app
                // always has a package.
                chromaNotification.packageName = null
                chromaNotification.type = NotificationType.NOTIFICATION_INCOMING_CALL.ordinal
                chromaNotification.color = Color.RED
                chromaNotification.speed = 0.5
                notificationBox.put(chromaNotification)
            }
            if (smsUserSetup) {
                val chromaNotification = ChromaNotification()
                chromaNotification.name = view()?.context?.getString(R.string.phone_sms)
                chromaNotification.packageName = null
                chromaNotification.type = NotificationType.NOTIFICATION_SMS.ordinal
                chromaNotification.color = Color.parseColor("#0AEBF3")
                chromaNotification.speed = 0.5
                notificationBox.put(chromaNotification)
            }
            if (alarmUserSetup) {
                val chromaNotification = ChromaNotification()
                chromaNotification.name = view()?.context?.getString(R.string.phone_alarm)
                chromaNotification.packageName = null
                chromaNotification.type = NotificationType.NOTIFICATION_ALARM.ordinal
                chromaNotification.color = Color.parseColor("#FF4E00")
                chromaNotification.speed = 0.5
                notificationBox.put(chromaNotification)
            }
        }
        // Loaded for the service too (started at boot with no view), so the chosen colours
        // apply before the dashboard is opened.
        if (thirdPartyNotificationlist.isEmpty()) {
            // Entries seeded just above are already in the box, so they are included when this
            // load runs. If the list was already filled, this call's seeds are not added to it.
            thirdPartyNotificationlist.addAll(
                notificationBox.query()
                    .order(ChromaNotification_.createdAt, QueryBuilder.DESCENDING).build()
                    .find()
            )
        }
        view()?.onNotificationListReady(thirdPartyNotificationlist)

        // A later onInit (another screen, the service) first drops the earlier registration, so
        // each broadcast is handled once.
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which happens on the first run and is swallowed. With no view both this call and the
            // registration below are skipped.
            view()?.context?.applicationContext?.unregisterReceiver(gameThirdPartyReceiver)
        } catch (e: IllegalArgumentException) {
        }
        view()?.context?.applicationContext?.registerReceiver(
            gameThirdPartyReceiver,
            IntentFilter("com.daltanor.chroma.effect_static"),
            Context.RECEIVER_EXPORTED
        )
    }

    /**
     * Passes the current in-memory list to the view as it stands, with no reload from the box.
     */
    fun refreshList(){
        view()?.onNotificationListRefresh(thirdPartyNotificationlist)
    }

    /**
     * Stops the device's running generator first, so a new notification replaces any flash already
     * on that device. The device key is filed once under the notification key so
     * notificationRemoved can stop it later. The colours alternate between black and the chosen
     * colour, and this presenter is passed as the frame listener.
     */
    fun createFlashNotification(
        sbn: StatusBarNotification,
        chromaDevice: ChromaDevice,
        color: Int,
        flashCount: Int,
        pulseSpeed: Float
    ) {

        stopFrameGeneratorByDeviceKkey(chromaDevice.devicekey)
        val tag = createKeyFromNotification(sbn)
        // The first device for a key creates an empty list; the contains check stops the same
        // device from being listed twice when a notification is updated.
        if (!notificationIdToDeviceIdMap.containsKey(tag)) {
            notificationIdToDeviceIdMap[tag] = ArrayList()
        }
        if (notificationIdToDeviceIdMap[tag] != null) {
            if (!notificationIdToDeviceIdMap[tag]!!.contains(chromaDevice.devicekey)) {
                notificationIdToDeviceIdMap[tag]?.add(chromaDevice.devicekey)
            }
        }
        log("create flash")
        chromaDeviceToApplyEffect = chromaDevice
        // Example: SMS passes 2 and gets two pulses from the pulse generator; calls pass -1 and go
        // to the flash generator.
        if (flashCount > 0) {
            generatorMap[chromaDevice.devicekey] =
               RazerChromaFramesEffectsFactory.creatPulseNotifcation(
                    chromaDevice,
                    flashCount,
                    chromaDevice.columns,
                    chromaDevice.rows,
                    this,
                   intArrayOf(
                       Color.BLACK,
                        color
                    ),
                    pulseSpeed
                )
        } else {
            generatorMap[chromaDevice.devicekey] =
                RazerChromaFramesEffectsFactory.createFlashEffectFrameGenerator(
                    chromaDevice,
                    flashCount,
                    chromaDevice.columns,
                    chromaDevice.rows,
                    this,
                    intArrayOf(
                        Color.BLACK,
                        color
                    ), pulseSpeed
                )
        }
        // Read back from the map and started here, so the running generator is the one
        // stopFrameGeneratorByDeviceKkey will find by device key.
        val generator = generatorMap[chromaDevice.devicekey]
        if (generator != null) {
            generator.start()
        }

    }

    /**
     * String concatenation turns a null tag or channel id into the text "null". Example: id 1, tag
     * null, channel "Upcoming Alarms" gives "1nullUpcoming Alarms", the literal key used in
     * notificationRemoved.
     */
    fun createKeyFromNotification(sbn: StatusBarNotification): String {
        var tag = sbn.id.toString() + sbn.tag
        return tag + sbn.notification.channelId
    }

    /**
     * A flash ends only when the next createFlashNotification replaces it on that device or
     * notificationRemoved stops it by notification key.
     */
    override fun onChromaFrameGeneratorEnd() {

    }

    /**
     * Stops every device generator filed under the removed notification's key and drops that key.
     * For the Google clock, removing an upcoming-alarm notification starts a continuous alarm
     * flash. Removing a firing notification stops whatever is still filed under the upcoming-alarm
     * key.
     */
    fun notificationRemoved(
        sbn: StatusBarNotification,

        list: List<ChromaDevice>
    ) {
        log("notificationRemoved:$sbn\n\n")
        // notificationId is cleared only when it holds this notification's key; resetToOldEffect
        // clears it unconditionally.
        if (notificationId == createKeyFromNotification(sbn)) {
            notificationId = ""
        }
        // Removals from this package return early, so their flashes are not stopped here.
        if (sbn.packageName.contentEquals("com.android.mms")) return
        log("notificationRemoved tag=" + createKeyFromNotification(sbn))
        if (notificationIdToDeviceIdMap[createKeyFromNotification(sbn)] != null) {
            for (deviceId in notificationIdToDeviceIdMap[createKeyFromNotification(sbn)]!!) {
                stopFrameGeneratorByDeviceKkey(deviceId)
            }
        }
        // The key is dropped before the alarm branch below, so the flash that branch starts files
        // its devices under the same key again and that entry stays.
        notificationIdToDeviceIdMap.remove(createKeyFromNotification(sbn))
        if (isGoogleAlarm(sbn)) {
            if (sbn.notification.channelId.lowercase().contains("upcoming alarms")) {
                // Uses the same device checks as notificationReceived before starting the
                // continuous alarm flash.
                for (chromaDevice in list) {
                    if (chromaDevice.notificationsSupport == null || chromaDevice.notificationOn == null || chromaDevice.notificationOn == false || !chromaDevice.chromaOn) {
                        println("")
                        continue
                    }
                    createAlarmNotification(sbn, chromaDevice)
                }
            }
            if (sbn.notification.channelId.lowercase().contains("firing")) {
                // "1nullUpcoming Alarms" is the key createKeyFromNotification builds for id 1, no
                // tag and channel "Upcoming Alarms". Only flashes filed under exactly that key are
                // stopped.
                if (notificationIdToDeviceIdMap["1nullUpcoming Alarms"] != null) {
                    for (deviceId in notificationIdToDeviceIdMap["1nullUpcoming Alarms"]!!) {
                        stopFrameGeneratorByDeviceKkey(deviceId)
                    }
                }
                notificationIdToDeviceIdMap.remove("1nullUpcoming Alarms")
            }
        }
    }

    /**
     * The handler thread is started once when the class loads and is shared by every instance's
     * delayHandler.
     */
    companion object {
        var handlerThread: HandlerThread = HandlerThread("effectApplyDelay")

        init {
            handlerThread.start()
        }

        /**
         * Volatile so that a write from the configuration screen is seen by the thread that
         * delivers notifications.
         */
        @Volatile
        var acceptNotification = true
            get() = field
        private var presenterInstance: NotificationEffectPresenter? = null
        /**
         * The instance is built with a null view, so view() returns null and onInit skips seeding
         * and receiver registration for it.
         */
        fun getInstance(): NotificationEffectPresenter {
            if (presenterInstance == null) presenterInstance = NotificationEffectPresenter(null)
            return presenterInstance!!
        }
    }
    var lastChromaKitData: ChromaKitMode? = null
    var lastChromaDevice: ChromaDevice? = null
    /**
     * Sets the flag on the device and saves it at once; a null device skips the assignment and
     * null is passed to saveDeviceChanges.
     */
    fun applyNotificationChanges(
        device: ChromaDevice?,
        on: Boolean

    ) {
        device?.notificationOn = on
        RazerDeviceManager.getInstance().saveDeviceChanges(device, false)
    }

    var lastUpdate: Long = 0
    var lastProfileIndex = 0
    // Throttles effect updates to at most one every 500 ms
    fun applyChromaData(
        chromaDevice:ChromaDevice,
        selectedChromaKitData:ChromaKitMode,
        profileIndex:Int
    ) {
        lastProfileIndex = profileIndex
        lastChromaKitData = selectedChromaKitData
        lastChromaDevice = chromaDevice
        // The same trailing throttle as changeColor, with a 500 ms window. Example: an apply ran
        // at t=0; a call at 200 schedules for 700, and a call at 600 replaces it with one at 1100.
        // The runnable then applies only the latest device, mode and profile.
        delayHandler.removeCallbacks(applyRunnable)
        if (System.currentTimeMillis() - lastUpdate > 500){
            delayHandler.post(applyRunnable)
            return
        }
        delayHandler.postDelayed(applyRunnable, 500)
    }
    /**
     * Both throttled runnables run on this background looper, so applyEffectsFromData and the
     * update stamps never run on the main thread.
     */
    val delayHandler: Handler = Handler(handlerThread.getLooper())

    /**
     * Reads the fields when it runs, not when it is scheduled, so only the latest applyChromaData
     * arguments are applied.
     */
    var applyRunnable: Runnable = Runnable {
        if (lastChromaDevice != null && lastChromaKitData != null) {
            lastUpdate = System.currentTimeMillis()
            applyEffectsFromData(lastChromaDevice!!, lastChromaKitData!!, lastProfileIndex)
        }
    }

    /**
     * Maps modeId to an Effect through EffectFactory, then replaces the intensities and applies
     * the effect forced, with one exception for Paris devices. It then pushes brightness when
     * needed. The mode must carry a BRIGHTNESS property, or the !! below throws after the effect
     * has already been applied.
     */
    fun applyEffectsFromData(
        chromaDevice: ChromaDevice,
        selectedChromaKitData: ChromaKitMode,
        profileIndex: Int
    ) {
        var brightness: ChromaModeProperty? = null

        for (x in selectedChromaKitData.modeProperties) {
            if (x.id == ChromaProperty.BRIGHTNESS) {
                brightness = x
                break
            }
        }
        var effect: Effect? = null
        var equals = false
        // An unrecognised modeId matches no branch and leaves effect null.
        if (selectedChromaKitData.modeId == EffectType.OFF.id) {
            effect = EffectFactory.createOffEffect()
            println("")
        } else if (selectedChromaKitData.modeId == EffectType.Breathing.id) {
            // User colour mode with the second colour muted uses only the first colour and
            // intensity; otherwise every colour is used; without user colours, empty arrays are
            // passed. The casts sit in try blocks so a failure keeps the effect without per-branch
            // intensities.
            if (selectedChromaKitData.isUserColorModeActivated) {
                if (selectedChromaKitData.isSecondColorIsMuted) {
                    effect = EffectFactory.createBreathing(intArrayOf(selectedChromaKitData.colors[0])) as Effect
                    try {
                        (effect as Breathing?)!!.intensities =
                            intArrayOf(selectedChromaKitData.intensities[0])
                    } catch (e: Exception) {
                    }
                } else {
                    effect = EffectFactory.createBreathing(selectedChromaKitData.colors.toIntArray())
                    try {
                        (effect as Breathing?)!!.intensities =
                            selectedChromaKitData.intensities.toIntArray()
                    } catch (e: Exception) {
                    }
                }
            } else {
                effect = EffectFactory.createBreathing(IntArray(0))
                try {
                    (effect as Breathing?)!!.intensities = IntArray(0)
                } catch (e: Exception) {
                }
            }
        } else if (selectedChromaKitData.modeId == EffectType.Breathing2.id) {
            // Unlike Breathing, this mode always uses every colour, whatever the user colour and
            // mute flags say.
            effect = EffectFactory.createBreathing(selectedChromaKitData.colors.toIntArray())
            try {
                (effect as Breathing?)!!.intensities =
                    selectedChromaKitData.intensities.toIntArray()
            } catch (e: Exception) {
            }
        } else if (selectedChromaKitData.modeId == EffectType.Starlight.id) {
            if (selectedChromaKitData.isUserColorModeActivated) {
                if (selectedChromaKitData.isSecondColorIsMuted) {
                    effect =
                        EffectFactory.createStartLight(selectedChromaKitData.colors[0]) as Effect
                    try {
                        (effect as Starlight?)!!.intensities = intArrayOf(
                            selectedChromaKitData.intensities[0]
                        )
                    } catch (e: Exception) {
                    }
                } else {
                    effect =
                        EffectFactory.createStartLight(selectedChromaKitData.colors.toIntArray())
                    try {
                        (effect as Starlight?)!!.intensities =
                            selectedChromaKitData.intensities.toIntArray()
                    } catch (e: Exception) {
                    }
                }
            } else {
                effect = EffectFactory.createStartLight(IntArray(0))
                try {
                    (effect as Starlight?)!!.intensities = IntArray(0)
                } catch (e: Exception) {
                }
            }
            try {
                var speed: ChromaModeProperty? = null
                for (x in selectedChromaKitData.modeProperties) {
                    if (x.id == ChromaProperty.SPEED) {
                        speed = x
                        break
                    }
                }
                // The slider value v is the rate, as the picker reads it back. Without a SPEED
                // property, the !! throws, the catch swallows it and the effect keeps its own rate.
                val percent = speed!!.value

                (effect as Starlight?)!!.rate = percent.toInt()
            } catch (e: Exception) {
            }
        } else if (selectedChromaKitData.modeId == EffectType.BreathingWithFirmare.id) {
            if (selectedChromaKitData.isUserColorModeActivated) {
                if (selectedChromaKitData.isSecondColorIsMuted) {
                    effect = EffectFactory.createBreathing(intArrayOf(selectedChromaKitData.colors[0])) as Effect
                    try {
                        (effect as Breathing?)!!.intensities =
                            intArrayOf(selectedChromaKitData.intensities[0])
                    } catch (e: Exception) {
                    }
                } else {
                    effect = EffectFactory.createBreathing(selectedChromaKitData.colors.toIntArray())
                    try {
                        (effect as Breathing?)!!.intensities =
                            selectedChromaKitData.intensities.toIntArray()
                    } catch (e: Exception) {
                    }
                }
            } else {
                effect = EffectFactory.createBreathing(IntArray(0))
                try {
                    (effect as Breathing?)!!.intensities = IntArray(0)
                } catch (e: Exception) {
                }
            }
            // A SPEED value v sets the breathing rate to v.toInt(); with no SPEED property the !!
            // throws, the catch swallows it, and the effect keeps its own rate.
            try {
                var speed: ChromaModeProperty? = null
                for (x in selectedChromaKitData.modeProperties) {
                    if (x.id == ChromaProperty.SPEED) {
                        speed = x
                        break
                    }
                }
                val percent = speed!!.value

                (effect as Breathing?)!!.rate = percent.toInt()
            } catch (e: Exception) {
            }
        } else if (selectedChromaKitData.modeId == EffectType.Spectrum.id) {
            // Same SPEED mechanism as Starlight and firmware breathing: v becomes the rate, and a
            // missing property leaves the default.
            effect = EffectFactory.createSpectrum(selectedChromaKitData.colors.toIntArray())
            try {
                var speed: ChromaModeProperty? = null
                for (x in selectedChromaKitData.modeProperties) {
                    if (x.id == ChromaProperty.SPEED) {
                        speed = x
                        break
                    }
                }
                val percent = speed!!.value
                (effect as Spectrum?)!!.rate = percent.toInt()
            } catch (e: Exception) {
            }
        } else if (selectedChromaKitData.modeId == EffectType.Static.id) {
            // Only the first colour is used; an empty colour list throws here.
            effect = EffectFactory.createStaticEffect(selectedChromaKitData.colors[0])
        } else if (selectedChromaKitData.modeId == EffectType.WaveFirmware.id) {
            // A DIRECTION_LEFT value of 2 means left to right and any other value right to left. A
            // missing property throws inside the try and leaves the LeftToRight default.
            var direction: ChromaModeProperty? = null
            var selectedDirection = Wave.Direction.LeftToRight
            try {
                for (x in selectedChromaKitData.modeProperties) {
                    if (x.id == ChromaProperty.DIRECTION_LEFT) {
                        direction = x
                        break
                    }
                }
                selectedDirection =
                    if (direction!!.value == 2) Wave.Direction.LeftToRight else Wave.Direction.RightToLeft
                println("")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            var speed = 255f
            try {
                var speed5: ChromaModeProperty? = null
                for (x in selectedChromaKitData.modeProperties) {
                    if (x.id == ChromaProperty.SPEED_5) {
                        speed5 = x
                        break
                    }
                }
                // 255 * (v / 255f) gives back v as a float, so v = 128 gives speed 128. A missing
                // SPEED_5 keeps 255.
                speed = 255 * (speed5!!.value / 255.0f)
                println()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The selected pattern's ordinal is passed on; with no supported patterns the !!
            // throws and pattern stays 0.
            var pattern = 0
            try {
                pattern =
                    selectedChromaKitData.supportedWavePatterns!!.selectedPattern.ordinal
            } catch (e: Exception) {
            }
            effect =
                EffectFactory.createWaveStatic(
                    selectedChromaKitData.colors.toIntArray(),
                    selectedDirection,
                    speed.toInt(),
                    pattern
                )
            println("")
        } else if (selectedChromaKitData.modeId == EffectType.Wheel.id) {
            // Here a value of 3 means clockwise and any other value counterclockwise; a missing
            // property keeps Clockwise. Speed comes from SPEED, not SPEED_5 as in the wave branch.
            var direction: ChromaModeProperty? = null
            var selectedDirection = Wheel.Direction.Clockwise
            try {
                for (x in selectedChromaKitData.modeProperties) {
                    if (x.id == ChromaProperty.DIRECTION_LEFT) {
                        direction = x
                        break
                    }
                }
                selectedDirection =
                    if (direction!!.value == 3) Wheel.Direction.Clockwise else Wheel.Direction.CounterClockwise
                println("")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            var speed = 255f
            try {
                var speedObject: ChromaModeProperty? = null
                for (x in selectedChromaKitData.modeProperties) {
                    if (x.id == ChromaProperty.SPEED) {
                        speedObject = x
                        break
                    }
                }
                speed = 255 * (speedObject!!.value / 255.0f)
                println()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            var pattern = 0
            try {
                pattern =
                    selectedChromaKitData.supportedWavePatterns!!.selectedPattern.ordinal
            } catch (e: Exception) {
            }
            effect =
                EffectFactory.createWheel(
                    selectedChromaKitData.colors.toIntArray(),
                    selectedDirection,
                    speed.toInt(),
                    pattern
                )
            println("")
        } else if (selectedChromaKitData.modeId == EffectType.WaveDynamic.id) {
            // The direction is fixed to RightToLeft; no direction property is read for this mode.
            effect =
                EffectFactory.createWaveDynamic(
                    selectedChromaKitData.colors.toIntArray(),
                    WaveDynamic.Direction.RightToLeft
                )
        } else if (selectedChromaKitData.modeId == EffectType.AudioReactiveBars.id) {
            // Bars use every colour while AudioReactive below uses only the first, and both use a
            // fixed factor of 1.
            effect =
                EffectFactory.createAudioReactiveBars(selectedChromaKitData.colors.toIntArray(), 1f)
        } else if (selectedChromaKitData.modeId == EffectType.AudioReactive.id) {
            effect =
                EffectFactory.createAudioReactive(intArrayOf(selectedChromaKitData.colors[0]), 1f)
        } else if (selectedChromaKitData.modeId == EffectType.AudioReactiveFirmware.id) {
            // Without user colour mode an empty colour array is passed, as in the Breathing and
            // Starlight branches.
            if (selectedChromaKitData.isUserColorModeActivated) {
                effect =
                    EffectFactory.createAudioReactiveFirmware(selectedChromaKitData.colors.toIntArray())
            } else {
                effect =
                    EffectFactory.createAudioReactiveFirmware(IntArray(0))
            }
        } else if (selectedChromaKitData.modeId == EffectType.AudioReactiveFirmware2.id) {
            // Firmware variants 2 through 7 build the same effect from every colour, without the
            // user colour check of the first variant.
            effect =
                EffectFactory.createAudioReactiveFirmware(selectedChromaKitData.colors.toIntArray())
        } else if (selectedChromaKitData.modeId == EffectType.AudioReactiveFirmware3.id) {
            effect =
                EffectFactory.createAudioReactiveFirmware(selectedChromaKitData.colors.toIntArray())
        } else if (selectedChromaKitData.modeId == EffectType.AudioReactiveFirmware4.id) {
            effect =
                EffectFactory.createAudioReactiveFirmware(selectedChromaKitData.colors.toIntArray())
        } else if (selectedChromaKitData.modeId == EffectType.AudioReactiveFirmware5.id) {
            effect =
                EffectFactory.createAudioReactiveFirmware(selectedChromaKitData.colors.toIntArray())
        } else if (selectedChromaKitData.modeId == EffectType.AudioReactiveFirmware6.id) {
            effect =
                EffectFactory.createAudioReactiveFirmware(selectedChromaKitData.colors.toIntArray())
        } else if (selectedChromaKitData.modeId == EffectType.AudioReactiveFirmware7.id) {
            effect =
                EffectFactory.createAudioReactiveFirmware(selectedChromaKitData.colors.toIntArray())
        }


        // Compares with the last applied effect through Effect's equals; the result only changes
        // behaviour for Paris devices.
        if (lastEffect != null) {
            if (lastEffect == effect) {
                equals = true
                println("")
            }
        }
        if (effect != null) {
            // These intensities replace any set inside the branches. Example: intensities [80, 60]
            // with the second colour muted become [80, 0]; unmuted they stay [80, 60].
            if (selectedChromaKitData.isSecondColorIsMuted) {
                effect.intensities =
                    intArrayOf(
                        selectedChromaKitData.intensities[0],
                        0,
                    )
            } else {
                effect.intensities = selectedChromaKitData.intensities.toIntArray()
            }
            effect.profileTarget = profileIndex
            // A Paris device is not sent an effect equal to the last one; every other device gets
            // it again, forced.
            val isParis = chromaDevice is Paris
            if (!isParis || (isParis && !equals)) {
                applyEffect(chromaDevice, effect, true)
            }
        } else {
            // A null effect is logged, and the brightness step below still runs.
            Log.e("effect","effect null. misconfigured chroma picker ui")
        }
        val brightnessValue = brightness!!.value
        // Brightness is pushed when the stored zone value is null, differs from the new one, or
        // the profile changed since the last call. Example: previousIndex 0, stored 100, new 100
        // and profile 1 still sends, because the profile changed.
        if (chromaDevice.zoneBrightness[profileIndex] == null || chromaDevice.zoneBrightness[profileIndex] != brightnessValue || previousIndex != profileIndex) {
            setBrightnessNow(
                chromaDevice, brightness.value, chromaDevice.zoneIdResource[profileIndex]
            )
        }
        // Recorded after the brightness check so that the next call can detect a profile switch.
        previousIndex = profileIndex
    }

    /**
     * Starts at -1, which matches no profile index, so the first applyEffectsFromData call always
     * pushes brightness.
     */
    var previousIndex = -1
    /**
     * Also clears notificationId, which notificationRemoved clears only when it matches the
     * removed notification's key.
     */
    override fun resetToOldEffect() {
        super.resetToOldEffect()
        notificationId = ""
    }
}
