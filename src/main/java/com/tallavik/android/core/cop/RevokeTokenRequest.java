/*
 * Revokes an OAuth refresh token with a GET to /revoke that carries the token as the refresh_token
 * query parameter. Execute sends the prebuilt request and lets RevokeTokenResponse decide success.
 * It stores the raw body as the error on failure and logs any exception instead of throwing.
 */
package com.tallavik.android.core.cop;

import android.net.Uri;

import com.tallavik.android.core.HttpUtility;
import com.tallavik.android.core.Logger;

import okhttp3.Request;

public class RevokeTokenRequest extends OAuthRequest
{
	private final static String TAG = "RevokeTokenRequest";
	private static final String REFRESH_TOKEN = "refresh_token";
	Request request = null;
	RevokeTokenResponse m_response = new RevokeTokenResponse();

	public RevokeTokenRequest(final Token token)
	{
		// The Uri builder encodes the token for use in a query string.
		String url = Uri.parse(URL.concat("/revoke")).buildUpon()
				.appendQueryParameter(REFRESH_TOKEN, token.refreshToken)
				.build().toString();

		Request.Builder builder = createRequestBuilder().url(url);
		builder.get();
		request = builder.build();
	}

	public boolean Execute()
	{
		try
		{
			String json = HttpUtility.getInstance().getStringResponse(request);
			m_response.Parse(json);
			// A non-empty body counts as failure, and the whole body is kept as the error text.
			if(!m_response.IsSuccess())
				m_response.SetError(json);
		}
		catch (Exception e)
		{
			Logger.e(TAG, "Execute failed", e);
		}

		// The flag stays false when sending throws before Parse runs.
		return m_response.IsSuccess();
	}

}
