/*
 * Checked exception with an optional message and no state beyond what Exception provides.
 */
package com.tallavik.android.core;

public class InvalidAccessTokenException extends Exception
{
	private static final long serialVersionUID = -950171774250886835L;

	public InvalidAccessTokenException()
	{
		super();
	}
	
	public InvalidAccessTokenException(final String message)
	{
		super(message);
	}
}
