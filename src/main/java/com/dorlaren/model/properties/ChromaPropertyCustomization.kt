/*
 * Serializable option entry with an integer id; the name defaults to empty and the icon to 0.
 */
package com.dorlaren.model.properties

import java.io.Serializable

data class ChromaPropertyCustomization(
    val id: Int,
    var selectedName: String = "",
    var iconDrawable: Int = 0
) : Serializable
