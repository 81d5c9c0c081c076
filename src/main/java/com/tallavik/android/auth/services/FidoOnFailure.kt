/*
 * Passes a FIDO failure's exception unchanged to the assertion listener, if one is set.
 */
package com.tallavik.android.auth.services

fun fidoOnFailure(impl: WebAuthNImpl, exception: Exception){
    impl.assertCredentialListener?.onError(exception)
}
