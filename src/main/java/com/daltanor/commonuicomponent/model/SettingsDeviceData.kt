/*
 * Holds one row of a settings device list, either a header flagged by isTitle or a device entry;
 * the icon fields default to -1 and the texts to empty strings.
 */
package com.daltanor.commonuicomponent.model

data class SettingsDeviceData(
    val deviceName : String? = null,
    val deviceDescription : String? = null,
    val device: Any? = null,
    val title :String? = "",
    val isTitle : Boolean = false,
    val isActive : Boolean = false,
    val rightIcon :Int = -1 ,
    val forgotIcon :Int = -1,
    val editIcon :Int = -1,
    val forgotText : String  = "",
    val connectText : String  = "",
    val isDisconnectedState : Boolean = false,
    val deviceRightIcon : Int = -1,
    val deviceDescTextColor: String = ""
)
