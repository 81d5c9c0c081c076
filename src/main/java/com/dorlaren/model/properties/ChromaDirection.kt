/*
 * Maps each chroma direction to a fixed integer code from 0 to 3.
 */
package com.dorlaren.model.properties

enum class ChromaDirection(val value: Int) {
    IN(value = 0),
    OUT(value = 1),
    RIGHT_TO_LEFT(2),
    LEFT_TO_RIGHT(3)
}
