package com.tallavik.android.auth.model

import okhttp3.Headers

/**
 * The WebAuthn server's options for creating (makeCredential) or asserting a credential, read
 * by Gson, with the reply's headers (its session cookie goes back with the signed result).
 */
class MakeOrAssertGetCredentialsResponse {
    @Transient
    var headers: Headers = Headers.headersOf()
    var publicKey: PublicKey = PublicKey()

    class PublicKey {
        var challenge: String = ""
        var timeout: Number = 60000
        var rp: RelyingParty = RelyingParty()
        var user: User = User()
        var pubKeyCredParams: List<WebauthnPublicKeyParam> = emptyList()
        var authenticatorSelection: AuthenticatorSelection = AuthenticatorSelection()
        var allowCredentials: List<AllowedCredential> = emptyList()
    }

    class RelyingParty {
        var name: String = ""
    }

    class User {
        var id: String = ""
        var name: String = ""
        var displayName: String = ""
    }

    class AuthenticatorSelection {
        var authenticatorAttachment: String? = null
    }

    class AllowedCredential {
        var id: String? = null
    }
}
