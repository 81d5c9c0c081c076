/*
 * Three intensity levels, each with a text equal to its constant name.
 */
package com.dorlaren.model.properties

enum class ChromaPropertyLevels(val text: String) {
    LOW("LOW"),
    MEDIUM("MEDIUM"),
    HIGH("HIGH"),
}
