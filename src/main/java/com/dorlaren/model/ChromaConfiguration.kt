/*
 * Bundles zones, a selected index defaulting to 0 and shared color ints, serializable both ways.
 */
package com.dorlaren.model

import kotlinx.serialization.Serializable

@Serializable
data class ChromaConfiguration(
    var chromaZoneList: ArrayList<ChromaZone>,
    var selectedZoneIndex: Int = 0,
    var commonLibColorList: ArrayList<Int>





): java.io.Serializable
