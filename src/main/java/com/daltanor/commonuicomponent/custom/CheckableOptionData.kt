/*
 * Holds one selectable option's id, icons and texts; rightIcon and isSelected are var, so they can
 * change after creation.
 */
package com.daltanor.commonuicomponent.custom

import com.daltanor.commonuicomponents.R

data class CheckableOptionData(
    val id: Int,
    val leftIcon: Int?,
    val optionTitle: String,
    val optionSubTitle: String,
    var rightIcon : Int = R.drawable.ui_ic_green_tick,
    var isSelected: Boolean = false
)
