/*
 * Hands asserted credentials to the assertCredentialListener's onCredentialsAssert, skipping the
 * call when no listener is set.
 */
package com.tallavik.android.auth.services

import android.util.Pair
import com.tallavik.android.auth.model.WebauthnMakeCredentialsPostResponse

fun notifyCredentialsAsserted(
    impl: WebAuthNImpl,
    creds: RazerWebauthNCredentials?,
    responsePair: Pair<WebauthnMakeCredentialsPostResponse, String>
) {
    if (impl.assertCredentialListener != null) {
        // Only the pair's String half is forwarded; the response object in first is not used here.
        impl.assertCredentialListener!!.onCredentialsAssert(creds, responsePair.second)
    }
}
