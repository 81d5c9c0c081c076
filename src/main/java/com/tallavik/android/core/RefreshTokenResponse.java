package com.tallavik.android.core;

/**
 * Outcome of a token refresh through the authenticator.
 */
public enum RefreshTokenResponse
{
	SUCCESS,
	FAILED,
	FAILED_PASSWORD_MISMATCH,
	FAILED_NEED_ACTIVITY,
	FAILED_NO_NETWORK
}
