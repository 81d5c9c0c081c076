/*
 * Hands newly made credentials to onCredentials on assertCredentialListener, the same listener the
 * assert path reports to.
 */
package com.tallavik.android.auth.services

import android.util.Pair
import com.tallavik.android.auth.model.WebauthnMakeCredentialsPostResponse

fun notifyCredentialsMade(
    impl: WebAuthNImpl,
    creds: RazerWebauthNCredentials?,
    responsePair: Pair<WebauthnMakeCredentialsPostResponse, String>
) {
    // The possibly null creds pass through unchanged, and only the pair's second String reaches
    // the listener.
    if (impl.assertCredentialListener != null) {
        impl.assertCredentialListener!!.onCredentials(creds, responsePair.second)
    }
}
