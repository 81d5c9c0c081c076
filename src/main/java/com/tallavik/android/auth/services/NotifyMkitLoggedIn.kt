/*
 * Passes the JWT token held by the CertAuthenticationModel singleton to the listener's
 * onMkitLoggedIn, doing nothing if no listener is set.
 */
package com.tallavik.android.auth.services

import com.tallavik.android.auth.certificate.CertAuthenticationModel

fun notifyMkitLoggedIn(impl: WebAuthNImpl) {
    if (impl.assertCredentialListener != null) {
        impl.assertCredentialListener!!.onMkitLoggedIn(CertAuthenticationModel.getInstance().loggedInJWTToken)
    }
}
