/*
 * Callback contract for WebauthN operations; the shown FIDO helpers only invoke onError and
 * onUserCancelled, through the impl's assertCredentialListener.
 */
package com.tallavik.android.auth.services

interface WebAuthnListener {
    fun onError(e: Exception)
    fun onCredentials(credentials: RazerWebauthNCredentials?, rawRespnose: String?)
    fun onCredentialsAssert(credentials: RazerWebauthNCredentials?, rawRespnose: String?)
    fun onUserCancelled()
    fun onMkitLoggedIn(jwt: String)
    fun needSDCardWritePermission()
    fun onClientFidoAssertSuccess()
    fun onClientFidoCredentialsSentToServerSuccess()
}
