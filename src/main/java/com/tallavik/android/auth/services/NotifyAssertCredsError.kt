/*
 * Forwards an exception to the given listener's onError, doing nothing when the listener is null.
 */
package com.tallavik.android.auth.services

fun notifyAssertCredsError(listener: WebAuthnListener?, e: Exception) {
    if (listener != null) {
        listener.onError(e)
    }
}
