/*
 * Lazily creates one process-wide IAuthenticator under the class lock. The first call with type
 * COMMS builds a CommsAuthenticator from its context and service, and every later call returns
 * that same object, ignoring its arguments.
 */
package com.tallavik.android.core;

import android.content.Context;

public class AuthenticatorFactory {
    private static IAuthenticator instance = null;

    private AuthenticatorFactory() {
    }

    /**
     * A null type, or any type other than COMMS, leaves instance null, so the call returns null
     * and a later call can still create one.
     */
    public synchronized static IAuthenticator getInstance(Context context, int service,AuthenticatorType type) {
        if (instance == null) {
            if(type!=null) {
                switch (type) {
                    case COMMS:
                        instance = new CommsAuthenticator(context, service);
                        break;
                    default:
                        instance = null;
                        break;
                }
            }
        }
        return instance;
    }

}
