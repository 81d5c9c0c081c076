package com.tallavik.android.core;

/**
 * A social network account sent with a sign-up, as the XML placed under the sns element.
 */
public interface ISocialNetwork
{
	String BuidXml();

	/** A copy that a sign-up request keeps. */
	ISocialNetwork Clone();
}
