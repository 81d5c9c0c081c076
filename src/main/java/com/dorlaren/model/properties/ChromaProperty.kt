/*
 * Lists the kinds of adjustable chroma properties a mode can carry.
 */
package com.dorlaren.model.properties

enum class ChromaProperty {
    COLOR_LIBRARY,
    BRIGHTNESS,
    DIRECTION_LEFT,
    DIRECTION_ALL,
    DIRECTION_IN_OUT,
    SPEED,
    SPEED_5,
    PULSESPEED
}
