/*
 * Builds the ChromaKitMode that a picker screen uses to show one effect type's colors, intensities
 * and adjustable properties. createKitDataFromEffect works out the EffectType from an existing
 * effect's class name, forcing Breathing to BreathingWithFirmare, and passes createKitData a fixed
 * set of supported properties and an empty notification property. createKitData copies the
 * effect's colors only when its class name matches the type, then pads them from the color_fillers
 * resource up to the type's colorCount. It reads rate and direction from the effect's concrete
 * subtype and adds brightness, direction, speed and library properties by type and device. The
 * game reactive type gets no kit.
 */
package com.daltanor.chromaconfigurator.utils

import android.content.Context

import com.dorlaren.model.ChromaKitMode
import com.dorlaren.model.ChromaNotificationProperty
import com.dorlaren.model.properties.ChromaDirection
import com.dorlaren.model.properties.ChromaModeProperty
import com.dorlaren.model.properties.ChromaProperty
import com.dorlaren.model.properties.ChromaPropertyCustomization
import com.dorlaren.model.properties.ChromaPropertyLevels
import com.dorlaren.model.properties.ColorPattern
import com.dorlaren.model.properties.WavePatterns
import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.model.ChromaDevice
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Glitter
import com.daltanor.chromaconfigurator.model.effects.Breathing
import com.daltanor.chromaconfigurator.model.effects.Effect
import com.daltanor.chromaconfigurator.model.effects.EffectProperties
import com.daltanor.chromaconfigurator.model.effects.EffectType
import com.daltanor.chromaconfigurator.model.effects.Spectrum
import com.daltanor.chromaconfigurator.model.effects.Starlight
import com.daltanor.chromaconfigurator.model.effects.Wave
import com.daltanor.chromaconfigurator.model.effects.Wheel

object ChromaPickerUtils {

    /***
     * This method returns a ChromaKitMode for the given effect type
     * @param   context
     *          current context
     * @param   it
     *          effect type to create ChromaKitMode
     * @param   primaryEffect
     *          current effect to adjust palette color
     * @return initialized ChromaKitMode, or null for the game reactive effect
     */
    fun createKitData(
        context: Context,
        it: EffectType,
        primaryEffect: Effect?,
        chromaEnabled: Boolean,
        notificationData: ChromaNotificationProperty,
        supportedProperties: ArrayList<EffectProperties>,
        currentBrightness: Int,
        device: ChromaDevice
    ): ChromaKitMode? {

        // Game reactive effect has no kit mode.
        if (it == EffectType.GameReactive) return null

        // Get color fillers
        val resColors = context.resources.getIntArray(R.array.color_fillers)
        // Holds the current effect's colors and intensities, gathered for any non-null effect
        // except Spectrum; they reach the result only if the match below succeeds.
        val cachedColors = ArrayList<Int>()
        val cachedIntensity = ArrayList<Int>()

        val colors = ArrayList<Int>()
        val intensities = ArrayList<Int>()

        if (primaryEffect != null && primaryEffect !is Spectrum) {
            for (i in primaryEffect.colors.indices) {
                cachedColors.add(primaryEffect.colors[i])
                try {
                    // If intensities has no entry at index i, the exception is caught and 255
                    // (full) is used, so this list always grows in step with cachedColors.
                    cachedIntensity.add(primaryEffect.intensities[i])
                } catch (ex: Exception) {
                    cachedIntensity.add(255)
                }
            }
        }

        // The match is a substring test on the effect's simple class name, so a Starlight effect
        // feeds a Starlight kit, while any other type starts from filler colors.
        if (primaryEffect != null && primaryEffect::class.java.simpleName.contains(it.className)) {
            // `primaryEffect` has color data
            colors.addAll(cachedColors)
            intensities.addAll(cachedIntensity)
        }

        // True only when colors were copied from a matching effect with at least one color.
        val colorEnabled = colors.size > 0

        // Fill the rest from rez array
        var count = colors.size
        // Padding starts at the current size, so with colorCount 2 and one copied color only
        // resColors[1] is appended; color_fillers must hold at least colorCount entries or the
        // index throws. For a matching two-color BreathingWithFirmare, the padded intensity is 0
        // (muted) when a color was copied, otherwise 255.
        while (count < it.colorCount) {
            // If the color data empty, get from res
            colors.add(resColors[count])

            // its looks ugly, remove it later
            if (primaryEffect != null && primaryEffect::class.java.simpleName.contains(it.className)
                && it == EffectType.BreathingWithFirmare && it.colorCount == 2
            ) {
                // Mute the second color only if color already enabled by default
                if (colorEnabled) intensities.add(0) else intensities.add(255)
            } else {
                // intensity value for each color, 0(muted)-255(active)
                intensities.add(255)
            }
            count++
        }

        // The wave and wheel branches share this. A LeftToRight wave or a counter-clockwise wheel
        // gives 0x02, and the opposite direction gives 0x03.
        var direction = 0x02
        // Brightness is always the first property and carries currentBrightness.
        val properties = ArrayList<ChromaModeProperty>()
        val brightnessProperty = ChromaModeProperty(ChromaProperty.BRIGHTNESS, context.getString(R.string.brightness), R.drawable.ck_ic_breathing_filled)
        brightnessProperty.value = currentBrightness
        properties.add(brightnessProperty)

        // Each speed keeps its default (0x7F, or 0xD7 for wave) unless the effect is the matching
        // subtype, whose rate replaces it.
        val speed: Int = if (primaryEffect is Breathing) primaryEffect.rate else 0x7F

        val spectrumSpeed: Int = if (primaryEffect is Spectrum) primaryEffect.rate else 0x7F

        var waveSpeed = 0xD7
        if (primaryEffect is Wave) {
            waveSpeed = primaryEffect.rate
            // Wave and Wheel both write direction; with neither, it stays 0x02.
            direction = if (primaryEffect.direction == Wave.Direction.LeftToRight) {
                0x02
            } else {
                0x03
            }
        }

        val starlightSpeed: Int = if (primaryEffect is Starlight) primaryEffect.rate else 0x7F
        var wheelSpeed = 0x7F
        if (primaryEffect is Wheel) {
            wheelSpeed = primaryEffect.rate
            direction = if (primaryEffect.direction == Wheel.Direction.CounterClockwise) {
                0x02
            } else {
                0x03
            }
            println("")
        }

        // A wheel always gets a direction property listing counterclockwise and clockwise choices
        // built from ChromaDirection values; its speed is added only when PROPERTY_WAVE_SPEED is
        // supported.
        if (it.id == EffectType.Wheel.id) {
            val customizationList: ArrayList<ChromaPropertyCustomization> = ArrayList<ChromaPropertyCustomization>()
            customizationList.add(ChromaPropertyCustomization(
                ChromaDirection.RIGHT_TO_LEFT.value, context.getString(R.string.counterclockwise), R.drawable.ic_counter_clockwise
            ))
            customizationList.add(ChromaPropertyCustomization(
                ChromaDirection.LEFT_TO_RIGHT.value, context.getString(R.string.clockwise), R.drawable.ic_clockwise
            ))
            // The current direction (0x02 or 0x03 from the effect) becomes the selected value.
            val chromaModeProperty = ChromaModeProperty(ChromaProperty.DIRECTION_LEFT, context.getString(R.string.direction), direction, tempCustomization = customizationList)
            chromaModeProperty.value = direction
            properties.add(chromaModeProperty)

            // Add speed
            if (supportedProperties.contains(EffectProperties.PROPERTY_WAVE_SPEED)) {
                val speedProperty = ChromaModeProperty(ChromaProperty.SPEED, context.getString(R.string.speed), wheelSpeed)
                properties.add(speedProperty)
            }
        }

        // A firmware wave gets direction only with PROPERTY_WAVE_DIRECTION and a SPEED_5 property
        // carrying waveSpeed only with PROPERTY_WAVE_SPEED_5.
        if (it.id == EffectType.WaveFirmware.id) {
            // Add direction
            if (supportedProperties.contains(EffectProperties.PROPERTY_WAVE_DIRECTION)) {
                val chromaModeProperty = ChromaModeProperty(ChromaProperty.DIRECTION_LEFT, context.getString(R.string.direction), direction)
                chromaModeProperty.value = direction
                properties.add(chromaModeProperty)
            }

            // Add speed
            if (supportedProperties.contains(EffectProperties.PROPERTY_WAVE_SPEED_5)) {
                properties.add(ChromaModeProperty(ChromaProperty.SPEED_5, context.getString(R.string.speed), waveSpeed))
            }
        }

        // Add starlight speed
        if (it.id == EffectType.Starlight.id) {
            // Starlight speed is gated on the same PROPERTY_WAVE_SPEED flag as the wheel speed.
            if (supportedProperties.contains(EffectProperties.PROPERTY_WAVE_SPEED)) {
                properties.add(ChromaModeProperty(ChromaProperty.SPEED, context.getString(R.string.speed), starlightSpeed))
            }
        }

        // Breathing and spectrum speeds depend only on the device being Glitter, not on
        // supportedProperties.
        if (it.id == EffectType.BreathingWithFirmare.id && device is Glitter) {
            properties.add(ChromaModeProperty(ChromaProperty.SPEED, context.getString(R.string.speed), speed))
        }


        if (it.id == EffectType.Spectrum.id && device is Glitter) {
            properties.add(
                ChromaModeProperty(
                    ChromaProperty.SPEED,
                    context.getString(R.string.speed),
                    spectrumSpeed
                )
            )
        }
        // Show library button only for colors
        if (it.colorCount > 0) properties.add(ChromaModeProperty(ChromaProperty.COLOR_LIBRARY, "Library", R.drawable.ck_ic_breathing_filled))

        // ledBrightness is fixed at HIGH and the firmware-color, user-selection and class-name
        // fields come straight from the type.
        val singleKitMode = ChromaKitMode(
            chromaEnabled,
            it.id,
            context.getString(it.labelResource),
            it.icDashboard,
            it.icNormalState,
            it.icSelectedState,
            colors,
            intensities,
            properties,
            false,
            notificationData = notificationData,
            ledBrightness = ChromaPropertyLevels.HIGH,
            hasFirmwareColor = it.hasFirmwareColors,
            hasUserSelection = it.hasUserSelection,
            classNameToMatch = it.className
        )
        // Any BreathingWithFirmare kit not built from a Breathing effect, including one with no
        // effect, starts with its second color muted.
        if (primaryEffect !is Breathing && it.id == EffectType.BreathingWithFirmare.id) singleKitMode.isSecondColorIsMuted = true

        // selectedWaveType indexes ColorPattern.values(), so a wavePattern outside the enum's
        // ordinal range throws; with no Wave effect the first pattern is selected. The offered
        // list is always PATTERN_1 to PATTERN_5.
        if (device is Glitter && it.id == EffectType.WaveFirmware.id) {
            // Check current selected pattern
            val selectedWaveType: Int = if (primaryEffect is Wave) primaryEffect.wavePattern else 0 // Default pattern = 0

            // custom wave patterns
            val currentPattern: ColorPattern = ColorPattern.values()[selectedWaveType]
            val supportedPatternList = arrayListOf(
                ColorPattern.PATTERN_1,
                ColorPattern.PATTERN_2,
                ColorPattern.PATTERN_3,
                ColorPattern.PATTERN_4,
                ColorPattern.PATTERN_5
            )
            singleKitMode.supportedWavePatterns = WavePatterns(selectedPattern = currentPattern, patternList = supportedPatternList)
        }

        return singleKitMode
    }

    /**
     * Despite the nullable parameter, primaryEffect is dereferenced with !!, so null throws
     * NullPointerException.
     */
    fun createKitDataFromEffect(context: Context, primaryEffect: Effect?, currentBrightness: Int, device: ChromaDevice): ChromaKitMode? {
        val notificationData = ChromaNotificationProperty("", false, false)
        val supportedFeatures = arrayListOf(
            EffectProperties.PROPERTY_WAVE_DIRECTION, EffectProperties.PROPERTY_WAVE_SPEED, EffectProperties.PROPERTY_WAVE_SPEED_5
        )

        // The first EffectType, in declaration order, whose className is contained in the effect's
        // simple class name wins; if none match and the effect is not Breathing, type!! below
        // throws.
        var type: EffectType? = null
        for (e in EffectType.values()) {
            if (primaryEffect!!::class.java.simpleName.contains(e.className)) {
                type = e
                break
            }
        }

        // Breathing always maps to BreathingWithFirmare, whatever the loop found.
        if (primaryEffect is Breathing) {
            type = EffectType.BreathingWithFirmare
        }

        // The kit is built as enabled and with all three wave properties supported, so direction
        // and speed controls depend only on the type and device.
        return createKitData(
            context,
            type!!,
            primaryEffect,
            true,
            notificationData,
            supportedFeatures,
            currentBrightness,
            device
        ).apply {
            // A Starlight or Breathing effect with exactly one color gets its second color marked
            // muted; this!! throws if createKitData returned null.
            if (primaryEffect is Starlight || (primaryEffect is Breathing)) {
                if (primaryEffect.colors.size == 1) this!!.isSecondColorIsMuted = true
            }
        }
    }
}
