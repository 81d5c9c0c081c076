/*
 * Reports an error through the same assertCredentialListener's onError, skipping when none is set.
 */
package com.tallavik.android.auth.services

fun notifyMakeError(impl: WebAuthNImpl, e: Exception) {
    if (impl.assertCredentialListener != null) {
        impl.assertCredentialListener!!.onError(e)
    }
}
