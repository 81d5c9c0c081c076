/*
 * Reports a FIDO cancellation to the assertion listener, if one is set.
 */
package com.tallavik.android.auth.services

fun fidoOnCanceled(impl: WebAuthNImpl){
    impl.assertCredentialListener?.onUserCancelled()
}
