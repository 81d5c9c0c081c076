/*
 * Forwards an exception to the implementation's assertCredentialListener, skipping the call when
 * none is set.
 */
package com.tallavik.android.auth.services

fun notifyAssertError(impl: WebAuthNImpl, e: Exception) {
    if (impl.assertCredentialListener != null) {
        impl.assertCredentialListener!!.onError(e)
    }
}
