/*
 * Parses a registration reply and keeps the text of User/registration-key for GetRegistrationKey.
 * The field stays null until SAX parsing reaches the end of that element, and it stays null if the
 * element never appears.
 */
package com.tallavik.android.core.cop;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

public class RegisterResponse extends CopResponse
{
	private String m_registrationKey;

	public RegisterResponse()
	{
	}

	public String GetRegistrationKey()
	{
		return m_registrationKey;
	}

	@Override
	protected void Parse(RootElement rootElement)
	{
		Element userElement = rootElement.getChild("User");
		Element keyElement = userElement.getChild("registration-key");

		keyElement.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String m_registrationKey)
			{
				// The outer-class qualifier is needed because the listener parameter shadows the
				// field name.
				RegisterResponse.this.m_registrationKey = m_registrationKey;
			}
		});
	}
}
