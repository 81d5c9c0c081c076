/*
 * A MaterialButton subclass with no added behavior, built through the two-argument constructor
 * that XML inflation uses.
 */
package com.daltanor.commonuicomponent.custom

import android.content.Context
import android.util.AttributeSet

import com.google.android.material.button.MaterialButton

class RazerButton(context: Context, attrs: AttributeSet?)  : MaterialButton(context, attrs)
