/*
 * Extension helpers encode byte arrays to URL-safe Base64 strings, and decode them back, without
 * padding or line breaks.
 */
package com.tallavik.android.auth

import android.util.Base64

private const val BASE64_FLAG = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING

fun ByteArray.toBase64String(): String = Base64.encodeToString(this, BASE64_FLAG)

fun ByteArray.toBase64URLSafe(): String =
    Base64.encodeToString(this, BASE64_FLAG)

fun String.decodeBase64(): ByteArray =
    Base64.decode(this, BASE64_FLAG)
