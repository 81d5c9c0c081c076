/*
 * Looks up details of an access token with a GET to /tokeninfo that carries the token as
 * access_token. getRequest exposes the built request so other code can send it directly. Execute
 * sends it itself, wraps the JSON in SSIAccessTokenInfoResponse and returns that object's success
 * flag. Any exception makes Execute return false.
 */
package com.tallavik.android.core.cop;

import android.net.Uri;
import android.util.Log;

import com.tallavik.android.core.HttpUtility;
import com.tallavik.android.core.Logger;

import okhttp3.Request;

public class SSIAccesTokenInfoRequest extends OAuthRequest
{
	private Request request;
	private SSIAccessTokenInfoResponse response;

	public SSIAccesTokenInfoRequest(String accessToken)
	{
		// Only whether the token is null is logged; its value is masked.
		Log.e("SSI", "accessToken:" + (accessToken == null ? "null" : "[redacted]"));
		String url = Uri.parse(URL.concat("/tokeninfo")).buildUpon()
				.appendQueryParameter("access_token", accessToken)
				.toString();

		Request.Builder builder = createRequestBuilder().url(url);
		builder.get();
		request = builder.build();
	}

	public Request getRequest()
	{
		return request;
	}

	public SSIAccessTokenInfoResponse getResponse()
	{
		return response;
	}

	public boolean Execute()
	{
		try
		{
			String json = HttpUtility.getInstance().getStringResponse(request);
			// response stays null until a body arrives, so getResponse returns null before Execute
			// succeeds.
			response = new SSIAccessTokenInfoResponse(json);
			return response.IsSucces();
		}
		catch (Exception e)
		{
			Logger.e("LoginRequest", "Execute failed", e);
		}
		return false;
	}
}
