/*
 * Connects the color picker dialog to chroma devices in both directions. onChange turns the mode
 * the user picks into an Effect and a brightness value and hands them to the view for the device
 * held in lastChromaDeviceSelected. getModesByChromaDeviceWithZones builds the picker's
 * configuration from the device's saved data or, on first start, from its supported effects, then
 * updates each mode from the effects the device is running. If the locale has changed since the
 * last run, it relabels zones and modes first and saves the device. createNotificationConfigDialg
 * builds a one-zone picker for a notification on a background coroutine and shows it on the main
 * thread.
 */
package com.daltanor.chromaconfigurator.presenters

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import com.dorlaren.model.ChromaConfiguration
import com.dorlaren.model.ChromaKitMode
import com.dorlaren.model.ChromaNotificationProperty
import com.dorlaren.model.ChromaZone
import com.dorlaren.model.properties.ChromaModeProperty
import com.dorlaren.model.properties.ChromaProperty
import com.dorlaren.model.properties.ChromaPropertyLevels
import com.dorlaren.model.properties.ColorPattern
import com.dorlaren.model.properties.WavePatterns
import com.dorlaren.view.dialog.ChromaPickerDialog
import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.constants.C
import com.daltanor.chromaconfigurator.model.ChromaDevice
import com.daltanor.chromaconfigurator.model.ChromaKitConfig
import com.daltanor.chromaconfigurator.model.RazerDeviceManager
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Glitter
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Paris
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
import com.daltanor.chromaconfigurator.utils.ChromaPickerUtils
import com.daltanor.chromaconfigurator.utils.ParcelableUtil
import com.daltanor.chromaconfigurator.view.ChromaKitDialogView
import com.daltanor.chromaconfigurator.view.chromakit.ChromakitListener
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.commonbluetooth.base.bluetooth.view.dialog.getIntArray
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as the picker's change listener, so onChange is called back with each mode the user
 * selects.
 */
class ChromaKitDialogPresenter(view: ChromaKitDialogView) : BasePresenter<ChromaKitDialogView>(view), ChromakitListener {
    /**
     * The device that onChange writes the notification flag to and passes to the view; set it
     * before changes arrive, since a null here only skips the write.
     */
    var lastChromaDeviceSelected: ChromaDevice? = null
    var chromaPickerDialog: ChromaPickerDialog? = null

    /**
     * Narrows the base presenter's view to the dialog view type so its dialog-specific callbacks
     * can be called.
     */
    override fun view(): ChromaKitDialogView = super.view() as ChromaKitDialogView

    /**
     * Maps the chosen mode to a brightness level and an Effect, updates the device's notification
     * flag, and reports both to the view in one onEffectSelected call.
     */
    override fun onChange(
        modes: ArrayList<ChromaKitMode>?,
        chromaKitMode: ChromaKitMode?
    ) {
        // HIGH gives 255 and MEDIUM gives 127; any other level, or a null mode, keeps the default
        // of 40.
        var brightness = 40

        when (chromaKitMode?.ledBrightness) {
            ChromaPropertyLevels.HIGH -> {
                brightness =  255
            }

            ChromaPropertyLevels.MEDIUM -> {
                brightness =  127
            }

            else -> {
            }
        }

        // Picks a factory call by modeId; an unknown id yields a null effect, and the view is
        // still told about it.
        val effect: Effect? = when (chromaKitMode?.modeId) {
            EffectType.Breathing.id -> {
                EffectFactory.createBreathing(chromaKitMode!!.colors.toIntArray())
            }

            EffectType.Spectrum.id -> {
                EffectFactory.createSpectrum(chromaKitMode!!.colors.toIntArray())
            }

            EffectType.Static.id -> {
                // Static uses only the first color, so an empty color list throws here.
                EffectFactory.createStaticEffect(chromaKitMode!!.colors[0])
            }
            EffectType.AudioReactiveBars.id -> {
                EffectFactory.createAudioReactiveBars(chromaKitMode!!.colors.toIntArray(), 1.0f)
            }
            EffectType.AudioReactive.id -> {
                // Audio-reactive pairs black with the mode's first color, giving a two-color
                // array.
                EffectFactory.createAudioReactive(intArrayOf(Color.BLACK, chromaKitMode!!.colors[0]), 1.0f)
            }
            EffectType.Starlight.id -> {
                // Starlight is built without any of the mode's colors.
                EffectFactory.createStartLight()
            }


            // Wave reads direction and speed by list position, not by property id; a missing
            // property leaves the default set just before it.
            EffectType.WaveFirmware.id -> {
                var direction = Wave.Direction.LeftToRight
                try {
                    // A value of 2 gives left-to-right and anything else right-to-left; an empty
                    // property list throws, the catch swallows it, and the direction stays
                    // left-to-right.
                    direction = if ((chromaKitMode!!.modeProperties[0]).value == 2) {
                        Wave.Direction.LeftToRight
                    } else {
                        Wave.Direction.RightToLeft
                    }
                } catch (e: Exception) {
                }
                var speed = 255f

                try {
                    // Inverts the slider so that a higher value gives a lower speed: a value of 55
                    // gives 255 × (1 − 55/255) = 200, a value of 0 gives 255 and a value of 255
                    // gives 0.
                    speed = 255 * (1f - (chromaKitMode!!.modeProperties[1]).value / 255f)
                } catch (e: Exception) {
                }
                var patternOrdinal = 0

                // The pattern ordinal stays 0 unless the mode carries wave patterns, in which case
                // the selected pattern is used.
                if (chromaKitMode!!.supportedWavePatterns != null) {
                    patternOrdinal = chromaKitMode.supportedWavePatterns!!.selectedPattern.ordinal
                }

                // The float speed is truncated by toInt, so 199.9 becomes 199.
                EffectFactory.createWaveStatic(
                    chromaKitMode.colors.toIntArray(),
                    direction,
                    speed.toInt(),
                    patternOrdinal
                )


            }

            EffectType.Wheel.id -> {
                // DIRECTION_LEFT holds 2 for counterclockwise and 3 for clockwise, as the picker
                // writes it. Without a speed property the picker's default 0x7F is used.
                val direction = if (chromaKitMode!!.modeProperties.firstOrNull { it.id == ChromaProperty.DIRECTION_LEFT }?.value == 2) {
                    Wheel.Direction.CounterClockwise
                } else {
                    Wheel.Direction.Clockwise
                }
                val rate = chromaKitMode.modeProperties.firstOrNull { it.id == ChromaProperty.SPEED }?.value ?: 0x7F
                EffectFactory.createWheel(chromaKitMode.colors.toIntArray(), direction, rate, 0)
            }

            // Dynamic wave always runs right-to-left; the mode's properties are not read.
            EffectType.WaveDynamic.id -> {
                EffectFactory.createWaveDynamic(
                    chromaKitMode!!.colors.toIntArray(),
                    WaveDynamic.Direction.RightToLeft
                )
            }

            else -> {
                null
            }
        }





        // A null mode or missing notification data writes null to the device's flag rather than
        // false.
        lastChromaDeviceSelected?.notificationOn = chromaKitMode?.notificationData?.isNotificationChecked

        // The view hears about the notification toggle only when the mode carries notification
        // data.
        chromaKitMode?.notificationData?.let {
            view().onNotificationToggle(lastChromaDeviceSelected, it.isNotificationChecked)
        }

        // Per-color intensities are copied onto the effect; with a null effect this line does
        // nothing.
        effect?.intensities = chromaKitMode?.intensities?.toIntArray()

        // Requires a non-null mode: the !! throws NullPointerException when chromaKitMode is null.
        view().onEffectSelected(chromaKitMode?.notificationEnabled!!, lastChromaDeviceSelected,effect,brightness)

    }

    /**
     * Returns the configuration the picker shows for this device. It reuses and changes the
     * device's saved configuration object when there is one, builds zones on first start, and
     * marks in each zone the mode that matches the device's current effect.
     */
    fun getModesByChromaDeviceWithZones(chromaDevice: ChromaDevice): ChromaConfiguration {

        // With no saved data this is a first start: zones are built from scratch below, and color
        // defaults come from C.CHROMA_COLORS.
        var firstStart = false

        if (chromaDevice.lastSharedData == null) {
            firstStart = true
        }
        val chromaOn: Boolean = chromaDevice.chromaOn
        ChromaKitConfig()
        // Notifications count as supported only when notificationOn is set and
        // notificationsSupport is non-empty; they count as checked only when notificationOn is
        // true.
        val property = ChromaNotificationProperty(
            chromaDevice.name,
            chromaDevice.notificationOn != null && chromaDevice.notificationsSupport != null && chromaDevice.notificationsSupport!!.size > 0,
            chromaDevice.notificationOn == true
        )

        // Library colors saved under "notifColors" in prefs; a missing key gives an empty array.
        val notifColors: IntArray = prefs.getIntArray("notifColors") ?: intArrayOf()

        val commonLibColorList = ArrayList<Int>()

        try {
            for (color in notifColors) {
                commonLibColorList.add(color)
            }
        } catch (e: Exception) {
        }


        try {

        if (chromaDevice.lastSharedData != null && chromaDevice.paddedVersion  != null && chromaDevice is Paris) {
            if (chromaDevice.paddedVersion!! >= "01.00.07.00") {
                val found = null != chromaDevice.lastSharedData!!.chromaZoneList[0].chromaModeList.firstOrNull { it.modeId== EffectType.Wheel.id }

                // Add the Wheel mode when the saved configuration lacks it
                if (!found) {
                    try {
                        val kitList = chromaDevice.lastSharedData!!.chromaZoneList[0].chromaModeList
                        var kitModeData: ChromaKitMode? = null

                        // The Wheel entry is built from the first zone's current effect and
                        // brightness, the same inputs the first-start loop uses for zone 0.
                        kitModeData = ChromaPickerUtils
                            .createKitData(
                                view().context,
                                EffectType.Wheel,
                                ArrayList(chromaDevice.zones)[0],
                                chromaOn,
                                property,
                                ArrayList(chromaDevice.supportedProperties),
                                chromaDevice.zoneBrightness[0],
                                chromaDevice
                            )



                        // Appends to the saved list in place, so the Wheel mode becomes part of
                        // lastSharedData and appears after the existing modes.
                        kitList.add(kitModeData!!)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }} catch (e: Exception) {
            e.printStackTrace()
        }




        // The saved configuration is used as is and changed in place below; without one, an empty
        // configuration with zone 0 selected is the starting point.
        val chromaConfiguration: ChromaConfiguration = chromaDevice.lastSharedData
            ?: ChromaConfiguration(ArrayList(), 0, ArrayList())


        // Builds one zone per profileNameResource entry, indexing supportedEffects, zones and
        // zoneBrightness with the same index i, so those lists must line up.
        if (firstStart) {
            val zoneList = ArrayList<ChromaZone>()
            for (i in chromaDevice.profileNameResource.indices) {
                val chromaKitModes = ArrayList<ChromaKitMode>()
                val zoneEffects = chromaDevice.supportedEffects
                // An empty supportedEffects list leaves every zone with no modes.
                if (!zoneEffects!!.isEmpty()) {
                    val effectList =
                        zoneEffects[i]
                    for (eff in effectList) {
                        // Game-reactive effects are never offered in the picker.
                        if (eff == EffectType.GameReactive) continue
                        val kitModeData: ChromaKitMode? = ChromaPickerUtils
                            .createKitData(
                                view().context,
                                eff,
                                ArrayList(chromaDevice.zones)[i],
                                chromaOn,
                                property,
                                ArrayList(chromaDevice.supportedProperties),
                                chromaDevice.zoneBrightness[i],
                                chromaDevice
                            )
                        if (kitModeData != null) chromaKitModes.add(kitModeData)
                    }
                }
                // Modes are ordered alphabetically by their displayed name before the off mode is
                // moved.
                if (chromaKitModes.size > 1) chromaKitModes.sortBy { it.chromaName }

                // The off mode goes last
                var offModeData = chromaKitModes.firstOrNull { it.modeId == 0 }

                if (offModeData != null) {
                    chromaKitModes.remove(offModeData)
                    chromaKitModes.add(offModeData)
                }
                // Each zone is titled from its profile string resource and starts with
                // selectedModeIndex -1; the sync loop below replaces that value.
                zoneList.add(
                    ChromaZone(
                        view().context.getString(
                            chromaDevice.profileNameResource[i]
                        ), chromaKitModes, -1,i
                    )
                )
            }

            chromaConfiguration.chromaZoneList = zoneList

            // Glitter devices open on zone 1 and all other devices on zone 0.
            if (chromaDevice is Glitter) {
                chromaConfiguration.selectedZoneIndex = 1
            } else {
                chromaConfiguration.selectedZoneIndex = 0
            }

        }

        // When the language tag differs from the device's stored tag, the tag is updated, zone
        // titles and mode and property labels are reloaded in the new locale, and the device is
        // saved.
        if (chromaDevice.languageTag != Locale.getDefault().toLanguageTag()){

            chromaDevice.languageTag = Locale.getDefault().toLanguageTag()

            chromaConfiguration.chromaZoneList?.let {
                // The zone index is used as an index into profileNameResource, so there must be no
                // more zones than resources.
                it.forEachIndexed { index, zone ->
                    zone.title = getContext().getString(chromaDevice.profileNameResource[index])

                    zone.chromaModeList.forEach {
                        // Related mode ids share one label: both Breathing ids, both
                        // audio-reactive ids, and the firmware and dynamic wave ids; other ids
                        // keep their name.
                        if ( it.modeId == EffectType.Breathing.id || it.modeId == EffectType.BreathingWithFirmare.id) {
                            it.chromaName = getContext().getString(EffectType.Breathing.labelResource)
                        } else if (it.modeId == EffectType.AudioReactive.id || it.modeId == EffectType.AudioReactiveFirmware.id) {
                            it.chromaName = getContext().getString(EffectType.AudioReactiveFirmware.labelResource)
                        } else if (it.modeId == EffectType.Starlight.id) {
                            it.chromaName = getContext().getString(EffectType.Starlight.labelResource)
                        } else if (it.modeId == EffectType.Static.id) {
                            it.chromaName = getContext().getString(EffectType.Static.labelResource)
                        } else if (it.modeId == EffectType.WaveFirmware.id  || it.modeId == EffectType.WaveDynamic.id) {
                            it.chromaName = getContext().getString(EffectType.WaveFirmware.labelResource)
                        } else if (it.modeId == EffectType.Spectrum.id) {
                            it.chromaName = getContext().getString(EffectType.Spectrum.labelResource)
                        } else if (it.modeId == EffectType.Wheel.id) {
                            it.chromaName = getContext().getString(EffectType.Wheel.labelResource)
                        }

                        // Property labels are chosen by id; the three direction ids share one
                        // label, as do the two speed ids, and unknown ids are left unchanged.
                        it.modeProperties.forEach {
                            when (it.id) {
                                ChromaProperty.DIRECTION_ALL , ChromaProperty.DIRECTION_LEFT ,ChromaProperty.DIRECTION_IN_OUT -> {
                                    it.modeName = getContext().getString(R.string.direction)
                                }
                                ChromaProperty.BRIGHTNESS -> {
                                    it.modeName = getContext().getString(R.string.brightness)
                                }
                                ChromaProperty.SPEED,  ChromaProperty.SPEED_5  -> {
                                    it.modeName = getContext().getString(R.string.speed)
                                }
                                ChromaProperty.PULSESPEED -> {
                                    it.modeName = getContext().getString(R.string.pulse_speed)
                                }
                                else -> {
                                }
                            }
                        }
                    }
                }
            }


            // Saves the device with the new language tag before the per-zone sync below runs.
            save(chromaDevice)
        }

        // The library colors are attached on every call, replacing any list held by the saved
        // configuration.
        chromaConfiguration.commonLibColorList = commonLibColorList

        // zoneIndex walks the zones in step with zoneBrightness and zones, which must each have at
        // least as many entries as chromaZoneList.
        var zoneIndex = 0

        for (zone in chromaConfiguration.chromaZoneList) {
            var selectedModeIndex = 0

            val currentZone = chromaConfiguration.chromaZoneList[zoneIndex]

            // On devices other than Glitter, the zone brightness is written into the BRIGHTNESS
            // property of every mode visited, and the !! throws if that brightness is null.
            var brightness: Int? = chromaDevice.zoneBrightness[zoneIndex]
            val currentEffect : Effect = chromaDevice.zones[zoneIndex]
            val simpleName = currentEffect.javaClass.simpleName
            for (mode in currentZone.chromaModeList) {

                Log.e("brightness","zoneBrightness:" + brightness)

                if (chromaDevice !is Glitter) {

                    val brightnessProperty =
                        mode.modeProperties.firstOrNull { it.id == ChromaProperty.BRIGHTNESS }

                    brightnessProperty?.let { 
                        brightnessProperty.value = brightness!!
                    }
                }


                // Every mode visited gets its notification checkbox and enabled flag from the
                // device's current notificationOn.
                val enabledNotifications = chromaDevice.notificationOn == true

                mode.notificationData.isNotificationChecked = enabledNotifications

                mode.notificationEnabled = enabledNotifications

                val zone = currentEffect


                Log.e("matchclass", "zone:" + simpleName + " vs " + mode.classNameToMatch)

                // Matching is a substring test of the effect's simple class name against the
                // mode's classNameToMatch. The first match is selected and ends the loop, so modes
                // after it skip the brightness and notification updates above.
                if (simpleName.contains(mode.classNameToMatch)) {

                    if (zone is Breathing)     zone.rate
                    if (zone is Spectrum)      zone.rate
                    if (zone is Starlight)     zone.rate

                    if (zone is Wave)          zone.rate
                    if (zone is Wave)          zone.direction
                    if (zone is Wave)          zone.wavePattern

                    // Copies the running Wheel's rate and rotation back into the picker. Clockwise
                    // becomes 3 and counterclockwise 2, the same codes onChange reads, and a
                    // missing property throws and is ignored.
                    if (zone is Wheel)     {
                        val rate      = zone.rate
                        val direction = if (zone.direction == Wheel.Direction.Clockwise) 3 else 2

                        if (mode.modeId == EffectType.Wheel.id) {
                            try {
                                val speedProperty =
                                    mode.modeProperties.firstOrNull { it.id == ChromaProperty.SPEED }
                                speedProperty!!.value = rate
                            } catch (e: Exception) {
                            }

                            try {
                                val rotationDirection =
                                    mode.modeProperties.firstOrNull { it.id == ChromaProperty.DIRECTION_LEFT }

                                rotationDirection!!.value = direction
                            } catch (e: Exception) {

                            }
                        }



                    }

                    // The index of the matched mode becomes the zone's selected mode at the end of
                    // this pass.
                    selectedModeIndex = currentZone.chromaModeList.indexOf(mode)

                    Log.e("matchclass", "found match at index $selectedModeIndex")

                    // For effects other than Breathing, Starlight and AudioReactiveFirmware, the
                    // mode's colors are simply replaced by the effect's colors.
                    if (simpleName != "Breathing" && simpleName != "Starlight" && simpleName != "AudioReactiveFirmware") {

                        mode.colors.clear()
                        mode.colors.addAll(ParcelableUtil.toIntArrayList(currentEffect.colors))
                    } else {

                        // Only on first start: user color mode is off when the effect has no
                        // colors or exactly seven, and on otherwise.
                        if (firstStart) {
                            if (currentEffect.colors == null || currentEffect.colors.size == 7) {
                                mode.isUserColorModeActivated = false
                            } else {
                                mode.isUserColorModeActivated = true
                            }

                        }

                        // Muting is only ever switched on here: a mode already muted stays muted
                        // when the effect has, say, two colors, because the condition is then
                        // false.
                        if (!mode.isSecondColorIsMuted || currentEffect.colors.size == 1) {
                            mode.isSecondColorIsMuted =
                                currentEffect.colors.size == 1
                        }

                        // For Breathing and Starlight, user color mode follows whether the effect
                        // has any colors, overriding the first-start choice above.
                        if (simpleName == "Breathing" || simpleName == "Starlight") {
                            mode.isUserColorModeActivated =
                                currentEffect.colors.size.toInt() > 0
                        }

                        var existingColorArray = ArrayList<Int>(mode.colors)
                        mode.colors.clear()

                        // The slot count is the colorCount of the firmware breathing type for
                        // Breathing and Starlight, and of the audio-reactive type otherwise.
                        val endNumber =
                            if (simpleName == "Breathing" || simpleName == "Starlight") EffectType.BreathingWithFirmare.colorCount - 1 else EffectType.AudioReactive.colorCount - 1

                        // Fills each slot from the effect's own color. A seven-color effect keeps
                        // the mode's previous colors, and a missing entry falls back to the
                        // previous color, or on first start to C.CHROMA_COLORS. For example, a
                        // one-color effect with two slots takes slot 0 from the effect and slot 1
                        // from the fallback.
                        for (i in 0..endNumber) {
                            try {
                                if (currentEffect.colors.size == 7) {
                                    mode.colors.add(existingColorArray[i])
                                } else {

                                    mode.colors.add(currentEffect.colors[i])

                                }
                            } catch (e: Exception) {
                                try {
                                    if (!firstStart) {
                                        mode.colors.add(existingColorArray[i])
                                    } else {
                                        mode.colors.add(C.CHROMA_COLORS[i])
                                    }
                                } catch (e: Exception) {
                                    mode.colors.add(C.CHROMA_COLORS[i])
                                }
                            }
                        }

                        println("")
                    }

                    println("")

                    // Stops at the first matching mode; its selection and colors are final for
                    // this zone.
                    break
                } else {
                    // Modes that are not the current effect get their speed and direction reset to
                    // fixed values: 127 for firmware breathing, Spectrum and Starlight, and for
                    // firmware wave SPEED_5 215 with DIRECTION_LEFT 2. A missing property is
                    // skipped.
                    if (mode.modeId == EffectType.BreathingWithFirmare.id) {
                        try {
                            val speedProperty =
                                mode.modeProperties.firstOrNull { it.id == ChromaProperty.SPEED }
                            speedProperty!!.value = 127
                        } catch (e: Exception) {
                        }
                    }

                    if (mode.modeId == EffectType.Spectrum.id) {
                        try {
                            val speedProperty =
                                mode.modeProperties.firstOrNull { it.id == ChromaProperty.SPEED }
                            speedProperty!!.value = 127
                        } catch (e: Exception) {
                        }
                    }

                    if (mode.modeId == EffectType.Starlight.id) {
                        try {
                            val speedProperty =
                                mode.modeProperties.firstOrNull { it.id == ChromaProperty.SPEED }
                            speedProperty!!.value = 127
                        } catch (e: Exception) {
                        }
                    }

                    // A direction value of 2 is what onChange reads as left-to-right when it is
                    // the wave's first property.
                    if (mode.modeId == EffectType.WaveFirmware.id) {
                        try {
                            val speedProperty =
                                mode.modeProperties.firstOrNull { it.id == ChromaProperty.SPEED_5 }
                            speedProperty!!.value = 215
                        } catch (e: Exception) {
                        }

                        try {
                            val speedProperty =
                                mode.modeProperties.firstOrNull { it.id == ChromaProperty.DIRECTION_LEFT }
                            speedProperty!!.value = 2
                        } catch (e: Exception) {
                        }

                        // Glitter wave modes are given every ColorPattern with the first one
                        // selected, replacing any earlier selection each time this runs.
                        if (chromaDevice is Glitter) {
                            mode.supportedWavePatterns = WavePatterns(
                                ColorPattern.values()[0],
                                ArrayList(ColorPattern.values().asList().toMutableList())
                            )
                        }
                    }
                }
            }

            // A zone with no matching mode falls back to selecting its first mode.
            currentZone.selectedModeIndex = selectedModeIndex

            zoneIndex++

            println("")
        }

        return chromaConfiguration;
    }


    /**
     * Looks up the adapter for the device's product id and stores the device through it.
     */
    fun save(chromaDevice: ChromaDevice) {
        RazerDeviceManager.getInstance().getAdapterTypeByProductId(chromaDevice)
            .putToDB(chromaDevice, false)
    }

    /**
     * Builds the picker for one notification on the Default dispatcher and shows it on the main
     * thread.
     */
    fun createNotificationConfigDialg(item: ChromaNotification) {

        GlobalScope.launch(Dispatchers.Default) {

            val args = Bundle()

            val pulseSpeedProperty = ChromaModeProperty(
                ChromaProperty.PULSESPEED,
                view().context.getString(R.string.pulse_speed),
                R.drawable.ck_ic_breathing_filled
            )
            // Converts the notification's speed fraction to the 0–255 slider range; 0.5 gives
            // 127.5, truncated to 127.
            pulseSpeedProperty.value = (item.speed * 255.0).toInt()


            // The dialog is created from an empty Bundle; its state comes from the setters that
            // follow.
            val chromaDialog = ChromaPickerDialog.newInstance(args)
            chromaDialog.setIsNotificationEnabled(item.on)

            // The same "notifColors" preference used for device configurations feeds the dialog's
            // color library.
            val commonLibColorList: IntArray =
                prefs.getIntArray("notifColors") ?: intArrayOf()

            val confColors = ArrayList<Int>()

            try {
                for (i in 0..commonLibColorList.size - 1) {
                    confColors.add(commonLibColorList[i])
                }
            } catch (e: Exception) {

            }

            // A single zone holding a single mode with the notification's one color, intensity
            // 255, the pulse-speed and color-library properties, HIGH brightness and the second
            // color muted. Both the zone and the mode index are 0.
            chromaDialog.setChromaConfiguration(
                ChromaConfiguration(
                    arrayListOf(
                        ChromaZone(
                            "", arrayListOf(
                                ChromaKitMode(
                                    item.on,
                                    0,
                                    "",
                                    0,
                                    0,
                                    0,
                                    arrayListOf(item.color),
                                    arrayListOf(255),
                                    arrayListOf(
                                        pulseSpeedProperty,
                                        ChromaModeProperty(
                                            ChromaProperty.COLOR_LIBRARY,
                                            "color",
                                            R.drawable.ck_ic_breathing_filled
                                        )
                                    ),
                                    true,
                                    ChromaNotificationProperty(item.name, true, item.on),
                                    ChromaPropertyLevels.HIGH,
                                    hasUserSelection = true,
                                    isUserColorModeActivated = false,
                                    isSecondColorIsMuted = true

                                )
                            ), 0
                        )
                    ), 0, confColors
                )
            )

            // Showing a dialog has to happen on the main thread, so the coroutine switches from
            // Default for this call.
            withContext(Dispatchers.Main) {
                chromaDialog.show(view().fragmentManagerForView, "")
            }
        }
    }

    /**
     * Dismisses the tracked picker only when it is showing; with no dialog set, nothing happens.
     */
    fun dismissDialog() {
        chromaPickerDialog?.let {
            if (chromaPickerDialog!!.isVisible) {
                chromaPickerDialog?.dismiss()
            }
        }
    }

}
