/*
 * Maps a FIDO authenticator error response to listener callbacks: two specific codes become a
 * cancellation, and any other code becomes an error carrying the response message.
 */
package com.tallavik.android.auth.services

import com.google.android.gms.fido.fido2.api.common.AuthenticatorErrorResponse
import com.google.android.gms.fido.fido2.api.common.AuthenticatorResponse

/**
 * The response must be an AuthenticatorErrorResponse, or the cast throws.
 */
fun handleSignedCredentials(impl: WebAuthNImpl, response: AuthenticatorResponse) {
    // These FIDO error codes are treated as the user cancelling
    if ((response as AuthenticatorErrorResponse).errorCode.code == 35
        || (response as AuthenticatorErrorResponse).errorCode.code == 28
    ) {
        impl.assertCredentialListener?.onUserCancelled()
    } else {
        impl.assertCredentialListener?.onError(Exception("fidoError:" + (response as AuthenticatorErrorResponse).errorMessage))
    }
}
