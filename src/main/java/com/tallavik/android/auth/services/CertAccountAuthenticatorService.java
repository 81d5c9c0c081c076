package com.tallavik.android.auth.services;

/**
 * The AccountManager authenticator of the SDK's certificate accounts; it behaves as the one of
 * the "auth" accounts (a type needs a service of its own).
 */
public class CertAccountAuthenticatorService extends AccountAuthenticatorService {
}
