/*
 * Serializable settings for one chroma property of a mode, keyed by a ChromaProperty constant.
 */
package com.dorlaren.model.properties

import java.io.Serializable

/**
 * value defaults to 0 with a maxValue of 255; colors and tempCustomization stay null until
 * assigned.
 */
data class ChromaModeProperty(
    val id: ChromaProperty,
    var modeName: String,
    var value: Int = 0,
    var maxValue: Int = 255,
    var colors: ArrayList<Int>? = null,
    var tempCustomization: ArrayList<ChromaPropertyCustomization>? = null,
) : Serializable
