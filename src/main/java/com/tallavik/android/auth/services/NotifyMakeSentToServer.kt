/*
 * Calls onClientFidoCredentialsSentToServerSuccess on assertCredentialListener, the same callback
 * the assert path uses; no-op without a listener.
 */
package com.tallavik.android.auth.services

fun notifyMakeSentToServer(impl: WebAuthNImpl) {
    if (impl.assertCredentialListener != null) {
        impl.assertCredentialListener!!.onClientFidoCredentialsSentToServerSuccess()
    }
}
