/*
 * Defines fixed color palettes, each a numeric id plus an IntArray that Color.parseColor fills
 * from fully opaque AARRGGBB strings when the enum loads.
 */
package com.dorlaren.model.properties

import android.graphics.Color

//pattern definition
enum class ColorPattern(val id: Int, val colors: IntArray) {
    /**
     * Seven colors; ids run 1 to 5 in declaration order, so each id equals its ordinal plus one.
     */
    PATTERN_1(
        id = 1,
        intArrayOf(
            Color.parseColor("#FFFF1010"),
            Color.parseColor("#FFFF8000"),
            Color.parseColor("#FFEFFF00"),
            Color.parseColor("#FF00FF00"),
            Color.parseColor("#FF00FFFF"),
            Color.parseColor("#FF1858FF"),
            Color.parseColor("#FFFF18FF")
        )
    ),
    /**
     * Five entries that alternate black with two other colors.
     */
    PATTERN_2(
        id = 2,
        intArrayOf(
            Color.parseColor("#FF000000"),
            Color.parseColor("#FFFFD500"),
            Color.parseColor("#FF000000"),
            Color.parseColor("#FF44D62C"),
            Color.parseColor("#FF000000")
        )
    ),
    /**
     * Three entries, with the middle color also used in PATTERN_2 and PATTERN_5.
     */
    PATTERN_3(
        id = 3,
        intArrayOf(
            Color.parseColor("#FF000000"),
            Color.parseColor("#FF44D62C"),
            Color.parseColor("#FF000000")
        )
    ),
    PATTERN_4(
        id = 4,
        intArrayOf(
            Color.parseColor("#FFFF1010"),
            Color.parseColor("#FFFFE000")
        )
    ),
    /**
     * A single-entry palette, so it yields one solid color.
     */
    PATTERN_5(
        id = 5,
        intArrayOf(
            Color.parseColor("#FF44D62C")
        )
    )
}
