/*
 * Login exception with three forms: wrapping a LoginResponse, empty, or carrying a registration
 * key stored in the inherited m_registrationKey field.
 */
package com.tallavik.android.core;

import com.tallavik.android.core.cop.LoginResponse;

public class LoginIDNotVerifiedException extends LoginCopException
{
	private static final long serialVersionUID = -950171774250886835L;


	public LoginIDNotVerifiedException(final LoginResponse response )
	{
		super(response);
	}
	public LoginIDNotVerifiedException()
	{
	}
    public LoginIDNotVerifiedException(String registractionKey)
    {
        m_registrationKey = registractionKey;
    }
}
