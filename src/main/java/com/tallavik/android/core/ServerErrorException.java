/*
 * Checked exception whose no-argument form uses a fixed server-error message; the other form uses
 * the caller's message.
 */
package com.tallavik.android.core;

public class ServerErrorException extends Exception
{
	private static final long serialVersionUID = 1251672472341L;
	
	public ServerErrorException()
	{
		super("Server error during request.");
	}
	
	public ServerErrorException(String message)
	{
		super(message);
	}
	
}
