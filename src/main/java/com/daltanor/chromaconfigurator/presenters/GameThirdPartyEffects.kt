/*
 * For every Chroma device that lists GameReactive among its supported effects, this queues a task
 * on a shared background executor. The task turns the intent's colour, brightness and timing
 * extras into a full frame and sends it to the device. It may clear the frame after a delay, and
 * finally posts the device to the presenter's queue handler. Each device gets its own task, so the
 * function returns before any frame reaches a device.
 */
package com.daltanor.chromaconfigurator.presenters

import android.content.Intent
import com.daltanor.chromaconfigurator.model.RazerDeviceManager
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice
import com.daltanor.chromaconfigurator.model.dynamicEffects.ChromaFrameGenerator
import com.daltanor.chromaconfigurator.model.effects.EffectType

suspend fun NotificationEffectPresenter.gameThirdPartyEffects(intent: Intent, presenter: NotificationEffectPresenter) {
    val devices = RazerDeviceManager.getInstance().allChromaDevice

    for (device in devices) {
        // A null supportedEffects makes the safe call yield null, which is not true, so the device
        // is skipped.
        if (device.supportedEffects?.any { EffectType.GameReactive in it } == true) {
            ChromaFrameGenerator.nonUIExecutor.execute {
                val brightness = intent.getIntExtra("brightness", 255)
                // Colours come first from an int array under "color". If that is absent, the !!
                // throws and one int under "color" fills 13 entries. The default is 0.
                val colors = try {
                    intent.getIntArrayExtra("color")!!
                } catch (e: Exception) {
                    try {
                        val col = intent.getIntExtra("color", 0)
                        IntArray(13) { col }
                    } catch (e1: Exception) {
                        IntArray(13) { 0 }
                    }
                }
                val offAfter = intent.getLongExtra("offAfter", 0)
                val norevert = intent.getBooleanExtra("norevert", false)
                // Every row repeats the colour list, one entry per column.
                val frame = Array<IntArray>(device.rows) { IntArray(device.columns) }
                for (j in 0 until device.rows) {
                    frame[j] = IntArray(device.columns)
                    for (k in 0 until device.columns) {
                        try {
                            // Columns past the colour list become 0. For example, a 22-column
                            // device with 13 colours gets columns 13 to 21 set to 0.
                            frame[j][k] = colors[k]
                        } catch (e: Exception) {
                            frame[j][k] = 0
                        }

                    }

                }
                RazerDeviceManager.getInstance().sendChromaFrame(device, frame, 0)
                // Brightness is sent only to devices that are not Bluetooth.
                if (device !is BluetoothChromaDevice) {
                    RazerDeviceManager.getInstance().sendBrightness(device, brightness, 0)
                }
                // offAfter is in milliseconds and blocks this executor thread until the clear is
                // sent.
                if (offAfter > 0) {
                    Thread.sleep(offAfter)
                    RazerDeviceManager.getInstance().sendClearFrame(device)
                }

                // The message has what 0 and the device as obj. It is sent only after the frame
                // and any clear.
                val msg = presenter.queueHandler.obtainMessage(0, device)
                msg.sendToTarget()
            }
            println("")
        }
    }
}
