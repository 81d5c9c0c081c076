/*
 * Immutable value pairing a path with a camera flag, false by default.
 */
package com.taltano.model

data class Gallery(val path: String, val isCamera: Boolean = false)
