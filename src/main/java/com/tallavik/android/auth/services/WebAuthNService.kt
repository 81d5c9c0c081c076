/*
 * Gives process-wide access to the WebauthN implementation: init builds the service, whose
 * constructor installs a WebAuthNImpl, so init must run before getWebAuthn.
 */
package com.tallavik.android.auth.services

import android.app.Application

class WebAuthNService(val application: Application) {

    init {
        webauthN = WebAuthNImpl(application)
    }

    companion object {
        lateinit var webauthN: WebauthN
        lateinit var serviceInstance: WebAuthNService

        fun init(app: Application) {
            serviceInstance = WebAuthNService(app)
        }

        /**
         * Throws if called before init, because webauthN is lateinit.
         */
        fun getWebAuthn(): WebauthN {
            return webauthN
        }
    }
}
