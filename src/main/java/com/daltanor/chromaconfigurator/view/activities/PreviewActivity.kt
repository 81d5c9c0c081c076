/*
 * Shows two device tiles and a dialog button, and each one builds a ChromaConfiguration from a
 * newly created Glitter device and hands it to a chroma picker. The tiles open
 * ChromaPickerActivity with a shared-element transition, while the dialog button shows
 * ChromaPickerDialog over this screen. getModesByChromaDevice turns the device's first group of
 * supported effects into a ChromaKitConfig of modes, and marks as selected the mode whose effect
 * matches the device's primary effect. The activity also serves as the ChromaPickerCommunicator
 * and only logs the applied effects and close events.
 */
package com.daltanor.chromaconfigurator.view.activities

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair

import com.dorlaren.helper.TransitionHelper
import com.dorlaren.model.ChromaConfiguration
import com.dorlaren.model.ChromaKitMode
import com.dorlaren.model.ChromaNotificationProperty
import com.dorlaren.model.ChromaZone
import com.dorlaren.model.properties.ChromaPropertyLevels
import com.dorlaren.view.dialog.ChromaPickerDialog
import com.dorlaren.view.fragments.ChromaPickerCommunicator
import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.databinding.ActivityPreviewBinding
import com.daltanor.chromaconfigurator.model.ChromaDevice
import com.daltanor.chromaconfigurator.model.ChromaKitConfig
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Glitter
import com.daltanor.chromaconfigurator.model.effects.EffectType
import com.daltanor.chromaconfigurator.utils.ChromaPickerUtils

import timber.log.Timber

class PreviewActivity : AppCompatActivity(), ChromaPickerCommunicator {

    /**
     * Set in onCreate, and openChroma reads it to compare the clicked view id and to name the left
     * tile's transition, so clicks can only work after onCreate has run.
     */
    private lateinit var binding: ActivityPreviewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPreviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btLeft.root.setOnClickListener {
            openChroma(it)
        }
        binding.btLeft.tvDeviceName.setImageResource(R.drawable.ct_ic_kitty_hello_name_tile)
        binding.btRight.tvDeviceName.setImageResource(R.drawable.ct_ic_kitty_name_tile)
        binding.btRight.root.setOnClickListener {
            openChroma(it)
        }
        // The dialog path builds a single "All" zone and passes an empty Bundle, and unlike
        // openChroma it does not change selectedModeIndex afterwards.
        binding.dialog.setOnClickListener {
            val d = Glitter()
            var list = ArrayList<ChromaZone>()
            var list2 = java.util.ArrayList<Int>()
            // The modes!! call cannot fail here because d is never null, and
            // getModesByChromaDevice always assigns modes for a non-null device.
            list.addAll(arrayOf(ChromaZone("All", getModesByChromaDevice(d).modes!!, 0)))
            list2.add(-1)
            val chromaKitConfig = ChromaConfiguration(list, 0, list2)
            val chromaPickerDialog = ChromaPickerDialog.newInstance(Bundle())
            chromaPickerDialog.setChromaConfiguration(chromaKitConfig)
            chromaPickerDialog.show(supportFragmentManager, "")
        }
    }

    /**
     * The zones depend on which tile was clicked: the left tile gets four zones ("All" and three
     * parts) and the right tile gets only "All". Each zone gets its own call to
     * getModesByChromaDevice, so every zone holds a separate mode list built from the same device.
     */
    private fun openChroma(bt: View) {
        val d = Glitter()
        val list: ArrayList<ChromaZone>
        val chromaKitConfig : ChromaConfiguration
        val list2 = java.util.ArrayList<Int>()
        if(bt.id == binding.btLeft.root.id) {
            list =
                arrayListOf<ChromaZone>(
                    ChromaZone("All", getModesByChromaDevice(d).modes!!, 0),
                    ChromaZone("part 1", getModesByChromaDevice(d).modes!!, 0),
                    ChromaZone("part 2", getModesByChromaDevice(d).modes!!, 0),
                    ChromaZone("part 3", getModesByChromaDevice(d).modes!!, 0)
                )
            list2.add(-1)
            chromaKitConfig = ChromaConfiguration(list, 0, list2)
        } else {
            list =
                arrayListOf<ChromaZone>(
                    ChromaZone("All", getModesByChromaDevice(d).modes!!, 0)
                )
            list2.add(-1)
            chromaKitConfig = ChromaConfiguration(list, 0, list2)
        }
        // In both branches zone 0 is "All", and here its selected mode is set to index 1 before
        // the picker opens.
        chromaKitConfig.chromaZoneList[0].selectedModeIndex = 1
        val intent =
            ChromaPickerActivity.createIntent(this, chromaKitConfig, d)
        intent.putExtra("POSITION", 0)
        // The format argument 0 matches the POSITION extra, so this name is the same string used
        // for the first shared-element pair below.
        binding.btLeft.root.transitionName = getString(R.string.transition_chroma_layout, 0)
        // Three pairs are passed: the whole tile, its logo and its title, each keyed by its own
        // transition name string, so all three views animate into the picker screen.
        val participants = TransitionHelper.createSafeTransitionParticipants(
            this,
            false,
            Pair(bt, getString(R.string.transition_chroma_layout, 0)),
            Pair(bt.findViewById<View>(R.id.razerlogo), getString(R.string.transition_logo)),
            Pair(bt.findViewById<View>(R.id.tvDeviceName), getString(R.string.transition_title)),
        )
        val options =
            ActivityOptionsCompat.makeSceneTransitionAnimation(
                this, *participants
            )
        ActivityCompat.startActivity(this, intent,options.toBundle())
    }

    /**
     * A null device returns an empty ChromaKitConfig with modes left at their default. Otherwise
     * one mode is added for each effect in supportedEffects[0] for which createKitData returns
     * non-null, in the same order.
     */
    private fun getModesByChromaDevice(chromaDevice: ChromaDevice?): ChromaKitConfig {
        chromaDevice ?: return ChromaKitConfig()

        val chromaOn: Boolean = chromaDevice.chromaOn
        val chromaKitConfig = ChromaKitConfig()
        // The notification flag falls back to false when it is null. Notification support needs
        // notificationOn to be non-null and notificationsSupport to be a non-empty list.
        val notificationOn: Boolean = chromaDevice.notificationOn?: false
        val chromaNotificationData = ChromaNotificationProperty(
            chromaDevice.name, chromaDevice.notificationOn != null && chromaDevice.notificationsSupport != null && chromaDevice.notificationsSupport!!.size > 0,
            notificationOn
        )
        // The brightness of zone 0 maps to three levels: 0–85 is LOW, 86–169 is MEDIUM, and
        // anything from 170 up is HIGH. For example, 128 gives MEDIUM and 200 gives HIGH.
        val chromaPropertyLevels: ChromaPropertyLevels =
            if (chromaDevice.zoneBrightness.get(0) <= 85) ChromaPropertyLevels.LOW else if (chromaDevice.zoneBrightness.get(
                    0
                ) in 86..169
            ) ChromaPropertyLevels.MEDIUM else ChromaPropertyLevels.HIGH
        val chromaKitModes = java.util.ArrayList<ChromaKitMode>()
        // Only the first effect group is read, and an empty supportedEffects leaves modes as an
        // empty list.
        if (chromaDevice.supportedEffects.isNotEmpty()) {
            for (effectType: EffectType in chromaDevice.supportedEffects[0]) {
                val effectKit: ChromaKitMode? = ChromaPickerUtils.createKitData(
                    this,
                    effectType,
                    chromaDevice.primaryEffect,
                    chromaOn,
                    chromaNotificationData,
                    ArrayList(chromaDevice.supportedProperties.toList()),
                    255, chromaDevice
                )
                if (effectKit != null) {
                    chromaKitModes.add(effectKit)
                    try {
                        // The effect's className is compared, ignoring case, with the runtime
                        // class name of primaryEffect. If several modes match, the last one wins.
                        // An exception here is swallowed, and the mode stays in the list either
                        // way.
                        if (effectType.className.equals(
                                chromaDevice.primaryEffect.javaClass.name,
                                true
                            )
                        ) {
                            chromaKitConfig.selected = effectKit
                               }
                    } catch (ignore: Exception) {
                    }
                }
            }
        }
        chromaKitConfig.modes = chromaKitModes
        return chromaKitConfig
    }

    /**
     * This picker callback does nothing here.
     */
    override fun setNotification(notificationDate: ChromaNotificationProperty) {
    }

    /**
     * The applied mode is only logged, at error level, and is not stored or sent to the device.
     */
    override fun onEffectApply(chromadata: ChromaKitMode, profileID: Int) {
        Timber.e("onEffectApply $chromadata")
    }

    override fun onClose(allChromaData: ChromaConfiguration) {
        Timber.e("onClose onEffectApply $allChromaData")
    }

    /**
     * The answer is always true, so the picker is told this screen is for notifications.
     */
    override fun isForNotification(): Boolean {
        return true
    }
}
