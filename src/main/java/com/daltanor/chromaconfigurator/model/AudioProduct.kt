/*
 * Holds an audio product's name and image, plus an optional edition name and image.
 */
package com.daltanor.chromaconfigurator.model

/**
 * Both edition fields default to null, so callers may omit them.
 */
data class AudioProduct(
    val productName: String,
    val productImage: Int,
    val editionName: String? = null,
    val editionImage: Int? = null)
