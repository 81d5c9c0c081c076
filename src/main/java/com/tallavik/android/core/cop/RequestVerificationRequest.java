/*
 * Asks the COP service to start a login verification for an email address or phone number. Both
 * constructors turn the LoginType into a tag name and build the XML body into m_request. The first
 * identifies the user by id and token, the second by a registration key. Execute posts the body to
 * the fixed version-5 loginverification path and returns the parsed success flag.
 */
package com.tallavik.android.core.cop;

import com.tallavik.android.core.IRazerUser;
import com.tallavik.android.core.Logger;
import com.tallavik.android.core.LoginType;
import com.tallavik.android.core.SynapseSDK;

import java.io.IOException;
import java.util.Locale;

public class RequestVerificationRequest extends CopRequest
{
	private CopResponse m_response;

	public RequestVerificationRequest(IRazerUser a_user, String a_emailOrPhone, LoginType a_type)
	{
		String loginTypeStr;
		// Only Email and Phone are accepted. Any other type, null included, throws before a body
		// is built.
		if(a_type == LoginType.Email)
			loginTypeStr = "email";
		else if(a_type == LoginType.Phone)
			loginTypeStr = "phone";
		else
			throw new IllegalArgumentException("Invalid login type");

		StringBuilder sb = new StringBuilder();
		sb.append("<COP>\n  <User>\n");
		sb.append("    ").append(BuildTag("ID", a_user.GetId()));
		sb.append("    ").append(BuildTag("Token", a_user.GetToken()));
		// The tag name follows the login type, so the value is sent as <email> or <phone>.
		sb.append("    ").append(BuildTag(loginTypeStr, a_emailOrPhone));
		sb.append("  </User>\n");
		sb.append("  <ServiceCode>");
		sb.append(String.format(Locale.ENGLISH,"%04d", SynapseSDK.GetInstance().GetServiceCode()));
		sb.append("</ServiceCode>\n");
		sb.append("</COP>\n");

		m_request = sb.toString();
		m_response = new CopResponse();
	}

	/**
	 * Identifies the user by a registration key instead of an id and token.
	 */
	public RequestVerificationRequest(String a_registrationKey, String a_emailOrPhone, LoginType a_type)
	{
		String loginTypeStr;
		if(a_type == LoginType.Email)
			loginTypeStr = "email";
		else if(a_type == LoginType.Phone)
			loginTypeStr = "phone";
		else
			throw new IllegalArgumentException("Invalid login type");

		StringBuilder sb = new StringBuilder();
		sb.append("<COP>\n  <User>\n");
		sb.append("    ").append(BuildTag("registration-key", a_registrationKey));
		sb.append("    ").append(BuildTag(loginTypeStr, a_emailOrPhone));
		sb.append("  </User>\n");
		sb.append("  <ServiceCode>");
		sb.append(String.format(Locale.ENGLISH,"%04d", SynapseSDK.GetInstance().GetServiceCode()));
		sb.append("</ServiceCode>\n");
		sb.append("</COP>\n");

		m_request = sb.toString();
		m_response = new CopResponse();
	}

	/**
	 * An IOException propagates to the caller; any other failure is logged and returns false.
	 */
	public boolean Execute() throws IOException
	{
		try
		{
			String responseStr = ExecuteRequest();
			m_response.Parse(responseStr);
			return m_response.IsSucces();
		}
		catch (IOException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			Logger.e("RequestVerificationRequest", "Execute failed", e);
			return false;
		}
	}

	public CopResponse GetResponse()
	{
		return m_response;
	}

	@Override
	protected String GetUrl()
	{
		// The same path is used whichever constructor built the body.
		return URL.concat("/5/loginverification/put");
	}
}
