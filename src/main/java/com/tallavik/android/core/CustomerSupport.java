package com.tallavik.android.core;

import com.tallavik.android.core.cop.OAuthRequest;

import java.io.IOException;

/**
 * A customer-support request sent to COP /1/customersupport/put: the feedback fields plus the
 * contact e-mail, Razer ID and device id. The server answers with the ticket id.
 */
public class CustomerSupport extends SupportMessage
{
	public enum Category
	{
		GENERAL,
		CUSTOMER_SUPPORT,
		FEATURE_REQUEST,
		BUG_REPORT
	}

	public Category FeedbackCategory = Category.CUSTOMER_SUPPORT;
	public String email;
	public String razerId;
	public String deviceId = OAuthRequest.getDeviceName();

	/**
	 * Sends the request and returns the ticket id. The server's refusal is a
	 * NotAFeedbackException with its message; no connection is an IOException.
	 */
	public String Submit() throws IOException, NotAFeedbackException
	{
		String extra = "    " + BuildTag("email", email == null ? "" : email)
				+ "    " + BuildTag("razer-id", razerId == null ? "" : razerId)
				+ "    " + BuildTag("device-id", deviceId == null ? "" : deviceId);
		try
		{
			return send("CustomerSupport", FeedbackCategory.name(), extra);
		}
		catch (FeedbackRefused e)
		{
			if (e.code == 3801 || e.code == 4444)
				throw e;
			throw new NotAFeedbackException(e.getMessage());
		}
	}

	@Override
	protected String GetUrl()
	{
		return URL + "/1/customersupport/put";
	}
}
