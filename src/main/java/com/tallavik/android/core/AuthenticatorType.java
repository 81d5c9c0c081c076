package com.tallavik.android.core;

/**
 * Which authenticator SynapseSDK uses: none, or the AccountManager one (CommsAuthenticator).
 */
public enum AuthenticatorType
{
	NONE,
	COMMS
}
