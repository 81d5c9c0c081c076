package com.dorlaren.model.properties

import java.io.Serializable

// color pattern
data class WavePatterns(
    var selectedPattern: ColorPattern,
    val patternList: ArrayList<ColorPattern>
) : Serializable
