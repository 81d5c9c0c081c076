package com.tallavik.android.core;

/**
 * How the user signed in; stored by name (valueOf) in the SDK's preferences.
 */
public enum LoginType
{
	Email,
	Phone,
	OAUTH
}
