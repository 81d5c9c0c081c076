package com.tallavik.android.core;

/**
 * Gender as COP sends and receives it (the constant's name is the value).
 */
public enum Gender
{
	male,
	female,
	human
}
