package com.daltanor.chromaconfigurator.utils

/**
 *
 * Maps a value from one coordinate space representing the range of a property to another range.
 *
 * i.e. mapping an incoming value for radius, which has a range of 0 - 1, to a range of 0 - 255 for color.
 *
 * @param minRange - the smallest value that property can be
 * @param maxRange - the largest value that the property can be
 * @param minDomain - the smallest value the range can map to
 * @param maxDomain - the largest value the range can map to
 * @param value - the incoming value to be converted
 */
fun colorMap(minRange: Float, maxRange: Float, minDomain: Float, maxDomain: Float, value: Float): Float {
    val nMaxRange = maxRange - minRange
    val nMinDomain = minDomain
    val nMaxDomain = maxDomain - minDomain
    // For example, value 0.5 over range 0..1 mapped into 0..255 gives 0 + 255 * 0.5 / 1 = 127.5.
    // The result is not clamped, and equal minRange and maxRange divide by zero.
    return nMinDomain + nMaxDomain * (value - minRange) / nMaxRange
}
