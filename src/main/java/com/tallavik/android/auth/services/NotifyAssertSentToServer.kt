/*
 * Calls onClientFidoCredentialsSentToServerSuccess on the implementation's
 * assertCredentialListener when one is set, otherwise does nothing.
 */
package com.tallavik.android.auth.services

fun notifyAssertSentToServer(impl: WebAuthNImpl) {
    if (impl.assertCredentialListener != null) {
        impl.assertCredentialListener!!.onClientFidoCredentialsSentToServerSuccess()
    }
}
