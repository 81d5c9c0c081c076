/*
 * Holds one HSV color as a three-element array in the order that Color.HSVToColor expects. Each
 * setter passes its input through a range helper before storing it, and rgb converts through the
 * platform color functions.
 */
package com.dorlaren.view.hue

import android.graphics.Color
import com.dorlaren.utils.ensureNumberWithinRange

class HsvColor(hue: Float = 0f, saturation: Float = 0f, value: Float = 0f) {

  private val hsv = floatArrayOf(
      ensureHueWithinRange(hue),
      ensureSaturationWithinRange(saturation),
      ensureValueWithinRange(value)
  )

  var hue: Float
    get() = hsv[0]
    set(value) {
      hsv[0] = ensureHueWithinRange(value)
    }

  var saturation: Float
    get() = hsv[1]
    set(value) {
      hsv[1] = ensureSaturationWithinRange(value)
    }

  var value: Float
    get() = hsv[2]
    set(value) {
      hsv[2] = ensureValueWithinRange(value)
    }

  var rgb: Int
    get() = Color.HSVToColor(hsv)
    set(value) {
      // colorToHSV writes straight into the array without the range helpers; its hue already falls
      // within 0 to 360.
      Color.colorToHSV(value, hsv)
    }

  /**
   * The defaults keep the current components, so callers can name only the parts they want to
   * change.
   */
  fun set(hue: Float = this.hue, saturation: Float = this.saturation, value: Float = this.value) {
    this.hsv[0] = ensureHueWithinRange(hue)
    this.hsv[1] = ensureSaturationWithinRange(saturation)
    this.hsv[2] = ensureValueWithinRange(value)
  }
}

internal fun ensureHueWithinRange(hue: Float): Float = ensureNumberWithinRange(hue, 0f, 360f)

internal fun ensureSaturationWithinRange(saturation: Float): Float = ensureNumberWithinRange(saturation, 0f, 1f)

internal fun ensureValueWithinRange(value: Float): Float = ensureNumberWithinRange(value, 0f, 1f)
