/*
 * Provides one cubic Bezier easing curve from the four ease values, new on each getCubicPath call
 * or shared as cubicPath.
 */
package com.dorlaren.helper

import android.view.animation.Interpolator
import androidx.core.view.animation.PathInterpolatorCompat

private val ease = floatArrayOf(0.64f, 0.04f, 0.35f, 1.0f)

fun getCubicPath(): Interpolator = PathInterpolatorCompat.create(ease[0], ease[1], ease[2], ease[3])

@get:JvmName("cubicPathInterpolator")
val cubicPath: Interpolator = getCubicPath()
