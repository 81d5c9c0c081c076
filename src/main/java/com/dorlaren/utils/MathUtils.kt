/*
 * Converts between degrees and radians using a Float PI.
 */
package com.dorlaren.utils

/*
    Math
*/

internal const val PI = 3.1415926535897932f

internal fun toDegrees(radians: Float): Float {
    return (radians * 180f) / PI
}

internal fun toDegreesRotate90(radians: Float): Float {
    // The result is shifted back by 90°, e.g. PI/2 gives 90 − 90 = 0.
    return ((radians * 180f) / PI) - 90
}

internal fun toRadians(degrees: Float): Float {
    return (degrees / 180f) * PI
}

internal fun toRadiansRotate90(degrees: Float): Float {
    val gradeAngle = (degrees / 180f) * PI
    // Adds a quarter turn, so 0° gives PI/2.
    return gradeAngle + PI / 2
}
