package com.dorlaren.model

import java.io.Serializable

//Model for Chroma Zones
data class ChromaZone(
    var title: String,
    var chromaModeList: ArrayList<ChromaKitMode>,
    var selectedModeIndex: Int = 0,
    var zoneIndexId: Int = 0,
    var isEnabled: Boolean = true,
) : Serializable
