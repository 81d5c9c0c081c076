package com.daltanor.commonuicomponent.custom

import android.content.Context
import android.util.AttributeSet

import com.google.android.material.switchmaterial.SwitchMaterial

/**
 * The settings rows' on/off switch. Only the (Context, AttributeSet?) constructor exists, as for
 * RazerButton.
 */
class RazerSwitch(context: Context, attrs: AttributeSet?) : SwitchMaterial(context, attrs)
