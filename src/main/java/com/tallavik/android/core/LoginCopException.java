package com.tallavik.android.core;

import com.tallavik.android.core.cop.LoginResponse;

/**
 * A refused login; keeps the registration key the server sent with it, if any.
 */
public class LoginCopException extends CopException
{
	private static final long serialVersionUID = 1L;
	protected String m_registrationKey;

	public LoginCopException(final LoginResponse response)
	{
		super(response);
		m_registrationKey = response.GetRegistrationKey();
	}

	public LoginCopException()
	{
		super();
	}

	public String GetRegistrationKey()
	{
		return m_registrationKey;
	}
}
