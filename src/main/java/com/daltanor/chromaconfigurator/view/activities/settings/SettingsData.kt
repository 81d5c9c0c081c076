/*
 * Model for one settings row: an id and title, optional styled description and subtitle, a
 * navigation drawable that defaults to a chevron, and switch and button options.
 */
package com.daltanor.chromaconfigurator.view.activities.settings

import android.text.SpannableString

import com.daltanor.chromaconfigurator.R

data class SettingsData(
    val id: Int,
    val settingsTitle: String,
    val settingsDescription: SpannableString? = null,
    val settingsSubTitle: SpannableString? = null,
    val settingsNavImage: Int = R.drawable.ic_chevron_arrow,
    var isSwitchChecked: Boolean = false,
    val isSwitchEnabled: Boolean = false,
    val showButton: Boolean = false,
    val buttonText: String = "",
    val buttonTint: Int = -1
)
