/*
 * Describes one mode as a data class that kotlinx.serialization and Java serialization can both
 * store. Identity, icons and lists are vals, though the ArrayList contents stay editable, while
 * name, notification, brightness and color choice are vars changed in place.
 */
package com.dorlaren.model

import com.dorlaren.model.properties.ChromaModeProperty
import com.dorlaren.model.properties.ChromaPropertyLevels
import com.dorlaren.model.properties.WavePatterns
import kotlinx.serialization.Serializable

/**
 * Defaulted trailing fields may be omitted; brightness starts at MEDIUM and supportedWavePatterns
 * at null.
 */
@Serializable
 data class ChromaKitMode constructor(


    var notificationEnabled: Boolean,
    val modeId: Int,
    var chromaName: String,
    val iconDashboard: Int,
    val iconDefault: Int,
    val iconSelected: Int,
    val colors: ArrayList<Int>,
    val intensities: ArrayList<Int>,
    val modeProperties: ArrayList<ChromaModeProperty>,
    val isSelectable: Boolean,

    var notificationData: ChromaNotificationProperty =ChromaNotificationProperty(showNotification = false, isNotificationChecked = false),
    var ledBrightness: ChromaPropertyLevels = ChromaPropertyLevels.MEDIUM,
    val hasFirmwareColor: Boolean = false,
    val hasUserSelection: Boolean = false,
   var isUserColorModeActivated : Boolean = true,
    var isSecondColorIsMuted: Boolean = false,
    var selectedColorPosition: Int = 0,
    var classNameToMatch: String = "",
    var supportedWavePatterns: WavePatterns? = null
): java.io.Serializable
