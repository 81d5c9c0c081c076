package com.tallavik.android.core;

/**
 * Social networks the COP friend search knows.
 */
public enum SocialProvider
{
	SKYPE,
	FACEBOOK
}
