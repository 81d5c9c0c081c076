package com.tallavik.android.auth.model

/**
 * The WebAuthn server's answer to user/{uuid}/exists: the devices that hold a passkey.
 */
class WebauthnExistResponse {
    var fingerprintIds: List<String>? = null
}
