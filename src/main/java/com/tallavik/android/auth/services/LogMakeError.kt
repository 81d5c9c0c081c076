/*
 * Logs the exception's message at error level under the tag "error".
 */
package com.tallavik.android.auth.services

import android.util.Log

fun logMakeError(e: Exception) {
    Log.e("error", "error:" + e.message)
    println("")
}
