/*
 * Holds shared color constants and bit-level helpers for packed ARGB ints. The hue table runs from
 * red around the hue circle back to red, and interpolateColorLinear blends two colors one channel
 * at a time.
 */
package com.dorlaren.utils

import android.graphics.Color
import kotlin.math.roundToInt

/*
    Color
*/

internal const val MAX_ALPHA = 255

/**
 * 10 × 1024 × 1024 = 10,485,760 bytes.
 */
internal const val DISK_CACHE_SIZE = 1024 * 1024 * 10

internal const val DISK_CACHE_SUBDIR = "thumbnails"

internal const val VERSION = "XXXXX"

/**
 * Hue rises in 30° steps, and the 13 entries match the 13 positions in HUE_COLORS_STOP one for
 * one.
 */
internal val HUE_COLORS_INT = intArrayOf(
    Color.RED,
    Color.HSVToColor(floatArrayOf(30f, 1f, 1f)),
    Color.HSVToColor(floatArrayOf(60f, 1f, 1f)),
    Color.HSVToColor(floatArrayOf(90f, 1f, 1f)),
    Color.GREEN,
    Color.HSVToColor(floatArrayOf(150f, 1f, 1f)),
    Color.CYAN,
    Color.HSVToColor(floatArrayOf(210f, 1f, 1f)),
    Color.BLUE,
    Color.HSVToColor(floatArrayOf(270f, 1f, 1f)),
    Color.HSVToColor(floatArrayOf(300f, 1f, 1f)),
    Color.HSVToColor(floatArrayOf(330f, 1f, 1f)),
    Color.RED
)

internal val HUE_COLORS_STOP = floatArrayOf(
    0f,
    0.083f,
    0.166f,
    0.249f,
    0.333f,
    0.416f,
    0.499f,
    0.583f,
    0.666f,
    0.749f,
    0.833f,
    0.916f,
    0.999f
)

fun clearColorAlpha(argb: Int): Int {
    // Shifting left drops the alpha byte, and the unsigned shift back refills it with zeros, e.g.
    // 0x80FF0000 becomes 0x00FF0000.
    return (argb shl 8) ushr 8
}


fun setColorAlpha(argb: Int, alpha: Int): Int {
    // Only the low 8 bits of alpha reach the top byte, so 255 gives 0xFF000000.
    return clearColorAlpha(argb) or (alpha shl 24)
}

fun getCharForNumber(i: Int): String? {
    // Maps 1..26 onto character codes 65..90, so 1 gives "A"; anything else gives null.
    return if (i in 1..26) {
        (i + 64).toChar().toString() + ""
    } else null
}

internal fun interpolateColorLinear(
    startColor: Int,
    endColor: Int,
    offset: Float
): Int {
    // Each channel moves offset of the way from start to end and is rounded, e.g. red 0 to 255 at
    // 0.5 gives 127.5, then 128.
    val finalColorA =
        (Color.alpha(startColor) + offset * (Color.alpha(endColor) - Color.alpha(startColor)))
            .roundToInt()
    val finalColorR =
        (Color.red(startColor) + offset * (Color.red(endColor) - Color.red(startColor)))
            .roundToInt()
    val finalColorG =
        (Color.green(startColor) + offset * (Color.green(endColor) - Color.green(startColor)))
            .roundToInt()
    val finalColorB =
        (Color.blue(startColor) + offset * (Color.blue(endColor) - Color.blue(startColor)))
            .roundToInt()
    return Color.argb(finalColorA, finalColorR, finalColorG, finalColorB)
}
