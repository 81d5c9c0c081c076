package com.tallavik.android.auth.certificate;

/**
 * How the signed-in user came in (stored by name under "AUTHENTICATION_METHOD").
 */
public enum AUTHENTICATION_METHOD {
    NONE,
    SIGNIN,
    SIGNUP
}
