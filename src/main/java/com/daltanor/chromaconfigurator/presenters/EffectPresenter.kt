/*
 * Drives lighting effects on Chroma devices. applyEffect either sends a firmware effect through
 * RazerDeviceManager or starts a frame generator that calls onChromaFrameGenerated for each frame.
 * Every forwarded frame restarts a per-device timer on resetToStaticH. When frames stop,
 * RevertEffectRunnable force-applies the device's primary effect through the shared instance.
 * Generators and revert runnables live in companion maps shared by all presenter objects, while
 * brightness sends go through one reusable runnable throttled to about one send per 500 ms.
 */
package com.daltanor.chromaconfigurator.presenters

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.SparseArray

import com.daltanor.chromaconfigurator.model.ChromaDevice
import com.daltanor.chromaconfigurator.model.RazerDeviceManager
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Glitter
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Paris
import com.daltanor.chromaconfigurator.model.devices.usb.accessories.Charlie
import com.daltanor.chromaconfigurator.model.dynamicEffects.ChromaFrameGenerator
import com.daltanor.chromaconfigurator.model.dynamicEffects.ChromaFrameListener
import com.daltanor.chromaconfigurator.model.dynamicEffects.RazerChromaFramesEffectsFactory
import com.daltanor.chromaconfigurator.model.dynamicEffects.WaveChromaFrameGenerator
import com.daltanor.chromaconfigurator.model.effects.AudioReactive
import com.daltanor.chromaconfigurator.model.effects.AudioReactiveBars
import com.daltanor.chromaconfigurator.model.effects.Effect
import com.daltanor.chromaconfigurator.model.effects.WaveDynamic
import com.daltanor.chromaconfigurator.view.EffectView
import com.daltanor.commonbluetooth.base.BasePresenter

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

open class EffectPresenter : BasePresenter<EffectView>, ChromaFrameListener {
    /**
     * Time in ms of the last immediate brightness send; setBrightness compares against it to
     * choose between posting now and delaying.
     */
    var lastBrightnessUpdate = 0L

    companion object {
        /**
         * A single thread, so the brightness coroutines launched on it run one at a time in the
         * order they were launched.
         */
        val singlePoolExecutor: ExecutorService = Executors.newFixedThreadPool(1)

        private var presenter: EffectPresenter? = null

        /**
         * Created on first access with no view; RevertEffectRunnable calls through this object,
         * not through the presenter that started the frames.
         */
        val instance: EffectPresenter
            get() {
                if (presenter == null) {
                    presenter = EffectPresenter(null)
                }
                return presenter!!
            }

        /**
         * At most one running generator per device key, because applyEffect stops the old one
         * before putting a new one.
         */
        val generatorMap = HashMap<String, ChromaFrameGenerator>()


        /**
         * Holds one revert runnable per device id, reused so that removeCallbacks can find and
         * cancel the pending one.
         */
        val revertRunnableMap: SparseArray<RevertEffectRunnable> = SparseArray()

        /**
         * Bound to the looper of the thread that first touches the companion, so revert runnables
         * run on that thread.
         */
        val resetToStaticH = Handler(Looper.myLooper()!!)



        var notificationId = ""

    }

    /**
     * Shared across all devices, so applying the same effect to a second device is skipped unless
     * forceApply is set.
     */
    var lastEffect: Effect? = null
    var deviceList: List<ChromaDevice>? = null

    private val uiHandler = Handler(Looper.getMainLooper())

    open fun resetToOldEffect() {
        notificationId = ""
    }

    override fun onChromaFrameGeneratorEnd() {
    }

    constructor(view: EffectView?) : super(view)

    /**
     * Charlie devices get their frame converted by Charlie.translate; every other device is sent
     * the frame as generated.
     */
    override fun onChromaFrameGenerated(chromaDevice: ChromaDevice, frame: Array<IntArray>, finalColor: Int) {
        if (chromaDevice is Charlie) {
            val greenLightFrame: Array<IntArray> =
                Charlie.translate(frame)
            RazerDeviceManager.getInstance().sendChromaFrame(chromaDevice, greenLightFrame, finalColor)
        } else RazerDeviceManager.getInstance().sendChromaFrame(chromaDevice, frame, finalColor)

        // Pushes the revert back on every frame, so the primary effect returns only once frames
        // stop arriving.
        revertEffectReset(chromaDevice)
    }

    fun save(chromaDevice: ChromaDevice) {
        RazerDeviceManager.getInstance().getAdapterTypeByProductId(chromaDevice).putToDB(chromaDevice, false)
    }

    /**
     * device is a var so that the Bluetooth branch can swap in the object currently held by
     * RazerDeviceManager.
     */
    open class RevertEffectRunnable constructor(var device: ChromaDevice) : Runnable {
        override fun run() {
            println("")
            instance.resetToOldEffect()
            var d: ChromaDevice? = device

            if (d == null) {
                return
            }
            // resetToOldEffect has already cleared notificationId before this check returns.
            if (d.primaryEffect == null) {
                return
            }
            if (device is Paris) {
                RazerDeviceManager.getInstance().sendClearFrame(device)
            }
            if (d is BluetoothChromaDevice) {
                try {
                    val d1 = d as BluetoothChromaDevice
                    // Matches on MAC address; if nothing matches or the lookup throws, the
                    // original object is kept.
                    RazerDeviceManager.getInstance().getAllChromaDevice().find {
                        (it is BluetoothChromaDevice) && (it.macAddress.equals(d1.macAddress))
                    }?.let {
                        device = it
                        Log.e("revert", "replaced from db")
                    }
                } catch (e: Exception) {
                }
            }
            // forceApply true skips both duplicate checks in applyEffect, so the effect is resent
            // even when it equals lastEffect.
            instance.applyEffect(
                device,
                device.primaryEffect,
                true,
            )
        }
    }


    // Re-applies the device's primary effect 6 s after the last generated frame.
    open fun revertEffectReset(chromaDevice: ChromaDevice) {
        // The runnable keeps the device object from the first call for this id; later calls only
        // reschedule it.
        if (revertRunnableMap.indexOfKey(chromaDevice.id.toInt()) < 0) {
            val runnable = RevertEffectRunnable(chromaDevice)
            revertRunnableMap.put(chromaDevice.id.toInt(), runnable)
        }
        val runnable = revertRunnableMap.get(chromaDevice.id.toInt())
        // Removing first keeps a single pending revert per device; without it, every frame would
        // queue another one.
        resetToStaticH?.removeCallbacks(runnable)
        resetToStaticH?.postDelayed(runnable, 6000)
    }

 open var   notificationIdToDeviceIdMap = HashMap<String, ArrayList<String>>()


    open fun log(log: String) {
        uiHandler.post {
                Log.e("EffectPreseenter", log)
        }
    }


    /**
     * setBrightness overwrites these fields before each post, so a delayed run sends the newest
     * values.
     */
    class SendDelayedBrightnessRunnable : Runnable {
        var device: ChromaDevice? = null
        var newBrightness = 255
        var zoneTarget = 0
        override fun run() {

            // Moves the send off the posting thread and onto the single-thread executor.
            GlobalScope.launch(singlePoolExecutor.asCoroutineDispatcher()) {
                RazerDeviceManager.getInstance()
                    .sendBrightness(
                        device,
                        newBrightness, zoneTarget
                    )
            }
        }
    }

    var handler: Handler = Handler(Looper.getMainLooper())
    var sendDelayedBrightness= SendDelayedBrightnessRunnable()
    /**
     * Calls at t=0, 200 and 600 ms behave as follows: the first posts at once, the second is
     * scheduled for 700, and the third removes that pending run and posts at once because 600
     * exceeds 500.
     */
    fun setBrightness(
        device: ChromaDevice,
        brightness: Int,
        zoneTarget: Int,
    ) {

        sendDelayedBrightness.device = device
        sendDelayedBrightness.newBrightness = brightness
        sendDelayedBrightness.zoneTarget = zoneTarget
        delayedHandler.removeCallbacks(sendDelayedBrightness)
        if (System.currentTimeMillis() - lastBrightnessUpdate > 500) {
            lastBrightnessUpdate = System.currentTimeMillis()
            delayedHandler.post(sendDelayedBrightness)

        } else {
            // This branch leaves lastBrightnessUpdate unchanged, so the window is measured from
            // the last immediate send.
            delayedHandler.postDelayed(sendDelayedBrightness, 500)

        }
    }
    /**
     * Sends on the caller thread, bypassing the throttle, but stamps the time so that a
     * setBrightness within 500 ms is delayed.
     */
    fun setBrightnessNow(
        device: ChromaDevice,
        brightness: Int,
        zone: Int,
    ) {
        lastBrightnessUpdate = System.currentTimeMillis()
        RazerDeviceManager.getInstance().sendBrightness(device, brightness, zone)

    }
    fun offLed(device: ChromaDevice) {

        RazerDeviceManager.getInstance().sendOffLEd(device)

    }

    fun stopFrameGeneratorByDeviceKkey(deviceKey: String) {
        if (generatorMap.containsKey(deviceKey)) {
            val generator: ChromaFrameGenerator? = generatorMap.get(deviceKey)
            if (generator != null) {
                // Clears the listener before stopping so this presenter is no longer the frame
                // target.
                generator.setListener(null)
                generator.stop()
            }
            generatorMap.remove(deviceKey)
            log("mapByDevice:" + generatorMap)
            return
        }
    }

    /**
     * When chroma is on, Glitter devices get only an LED-on command; other devices get their
     * primary effect resent as a static effect.
     */
    fun chromaOnOff(device: ChromaDevice) {
        if (!device.chromaOn) {
            RazerDeviceManager.getInstance().sendOffLEd(device)
        } else{

            if(device is Glitter)

            {
                RazerDeviceManager.getInstance().sendOnLed(device)


            }else
            RazerDeviceManager.getInstance()
                .sendStaticEffect(device, device.primaryEffect, true)

        }
    }

    fun applyEffect(device: ChromaDevice, effect: Effect, forceApply: Boolean = false) {
        if (lastEffect != null && lastEffect!!.equals(effect)&& !forceApply) {
            println("")
            return
        }
        lastEffect = effect
        val devicekey: String? = device.devicekey
       // old is the stored copy with the same product id, used below to detect a request that
       // changes nothing.
       var adapterType = RazerDeviceManager.getInstance().getAdapterTypeByProductId(device)
        val old: ChromaDevice? = adapterType.getByProductId(device.productId)
        // The method continues after the off command, so zone and generator state are still
        // updated.
        if (!device.chromaOn) {
            RazerDeviceManager.getInstance().sendOffLEd(device)

        }
      // Returns early when the stored device has the same on/off state and the target zone already
      // holds this effect; product id 2000 and forced calls always proceed.
      if(old!=null  && (old.chromaOn == device.chromaOn )&&   !forceApply && device.productId!= 2000&&  effect.equals(device.zones.get(effect.profileTarget))
      ){
          return
      }
        stopFrameGeneratorByDeviceKkey(devicekey!!)
        device.zones.set(effect.profileTarget, effect)
        // A firmware effect is a single send on an IO coroutine with no generator, and this branch
        // does not call putToDB.
        if (effect.generationType == Effect.GenerationType.FIRMWARE) {

            GlobalScope.launch(Dispatchers.IO) {
                RazerDeviceManager.getInstance().sendStaticEffect(device, effect, false)

            }
            GlobalScope.launch(Dispatchers.Main) {
            view()?.effectApplied(device)
            }
        } else {

            // Wave uses waveColumns and waveRows with right-to-left direction, while the audio
            // effects use columns and rows. AudioReactive gets the two colours 0 and its first
            // colour, and other dynamic types start no generator.
            if (effect is WaveDynamic) {
                generatorMap.put(
                    device.devicekey,
                    RazerChromaFramesEffectsFactory.createWaveChromaFrameGenerator(
                        device,
                        WaveChromaFrameGenerator.DIRECTION.RIGHT_TO_LEFT,
                        device.waveColumns,
                        device.waveRows,
                        this@EffectPresenter,
                        effect.colors
                    )
                )
                generatorMap[devicekey]!!.start()
            } else if (effect is AudioReactiveBars) {
                generatorMap.put(
                    devicekey,
                    RazerChromaFramesEffectsFactory.createReactiveBarsChromaFrameGenerator(
                        view()?.context,
                        device,
                        50,
                        device.columns, device.rows, this@EffectPresenter, effect.colors
                    )
                )
                generatorMap[devicekey]?.start()
            } else if (effect is AudioReactive) {
                generatorMap.put(
                    devicekey,
                    RazerChromaFramesEffectsFactory.createReactiveChromaFrameGenerator(
                        view()?.context,
                        device,
                        50,
                        device.columns, device.rows, this@EffectPresenter, intArrayOf(0, effect.colors[0])
                    )
                )
                generatorMap[devicekey]?.start()
            }
            // The device is persisted after its generator starts, then the view is notified on the
            // main thread.
            adapterType.putToDB(device, false)
            GlobalScope.launch(Dispatchers.Main) {
                view()?.effectApplied(device)
            }

        }
    }



}
