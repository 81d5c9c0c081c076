/*
 * Signs a user in with a third-party provider token and turns the reply into a result or an
 * exception. One constructor builds a GET to /thirdparty_callback; the other POSTs
 * terms-of-service tokens to /thirdparty_tos. Execute handles, in order, a missing email, a
 * pending terms acceptance, a two-factor challenge and an existing account. When the reply carries
 * a new access token instead, Execute checks it through the token-info lookup and exchanges it via
 * TokenRequest for a token stored as JSON.
 */
package com.tallavik.android.core.cop;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.tallavik.android.core.HttpUtility;
import com.tallavik.android.core.InvalidAccessTokenException;
import com.tallavik.android.core.InvalidTokenException;
import com.tallavik.android.core.Requires2FaException;
import com.tallavik.android.core.RequiresTOSException;
import com.tallavik.android.core.UnableToExtactEmail;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SSILoginRequest extends OAuthRequest
{
	protected static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
	private Request request;
	private SSILoginResponse response;
	private String mUrl = "/7/thirdparty_callback";

	public SSILoginRequest(String accessToken, String provider, String clientID, String machineId, HashMap<String, String> prevResponseFields)
	{
		Log.e("SSI", "accessToken:" + (accessToken == null ? "null" : "[redacted]"));
		Uri.Builder builder = Uri.parse(URL.concat("/thirdparty_callback")).buildUpon()
								.appendQueryParameter("token", accessToken)
								.appendQueryParameter("provider", provider)
								.appendQueryParameter("client_id", clientID);

		// The fingerprint and the device nickname travel together; without a machine id neither is
		// sent.
		if (!TextUtils.isEmpty(machineId)){
			builder.appendQueryParameter("machine_fingerprint", machineId);
			builder.appendQueryParameter("nickname", getDeviceName());
		}

		// Each entry of prevResponseFields becomes its own query parameter; a null map adds
		// nothing.
		if (prevResponseFields != null)
		{
			for (String key : prevResponseFields.keySet())
				builder.appendQueryParameter(key, prevResponseFields.get(key));
		}

		String url = builder.build().toString();
		request = createRequestBuilder().url(url).get().build();
	}

	/**
	 * Sends the session token together with the read and consent tokens as JSON, with jwt fixed to
	 * 0.
	 */
	public SSILoginRequest(String sessionToken, String read_token, String second_token)
	{
		String url = URL.concat("/thirdparty_tos");

		JSONObject jsonParam = new JSONObject();
		// All the puts share one try, so the first failure skips the remaining keys, but the
		// request is still built from what was added.
		try {
			jsonParam.put("session_token", sessionToken);
			jsonParam.put("read_token", read_token);
			jsonParam.put("consent_token", second_token);
			jsonParam.put("jwt", "0");
		}catch (JSONException e)
		{
			Log.e("exceptionCaught", "exception:" + e.getMessage());
		}

		Request.Builder builder = createRequestBuilder().url(url);
		builder.post(RequestBody.create(MEDIA_TYPE_JSON, jsonParam.toString()));
		request = builder.build();
	}

	public SSILoginResponse getResponse()
	{
		return response;
	}

	public boolean Execute() throws IOException, InvalidAccessTokenException, Requires2FaException, RequiresTOSException, UnableToExtactEmail
	{
		String json = HttpUtility.getInstance().getStringResponse(request);
		// The missing-email message is matched as a substring before parsing, so it takes
		// precedence over every other outcome.
		if(json != null && json.contains("Unable to retrieve email from the provider")){
			throw new UnableToExtactEmail(json);
		}

		response = new SSILoginResponse(json);
		// The first matching check decides the result: TOS session token, then methodType, then
		// exists, then access_token.
		if (!TextUtils.isEmpty(response.tos_session_token)){
			throw new RequiresTOSException(json);
		}
		if (response.methodType != null){
			throw new Requires2FaException(response);
		}
		else if(response.exists) {
			return true;
		}
		else if (response.access_token != null)
		{
			// resolve the user id behind the access token, then exchange it for a refresh token
			SSIAccesTokenInfoRequest tokenInfoRequest = new SSIAccesTokenInfoRequest(response.access_token);
			// The token-info request is sent directly rather than through its Execute, so IO
			// errors propagate from here.
			String json2 = HttpUtility.getInstance().getStringResponse(tokenInfoRequest.getRequest());
			SSIAccessTokenInfoResponse tokenInfoResponse = new SSIAccessTokenInfoResponse(json2);
			// A null uuid also covers malformed JSON, because the parser leaves its fields unset.
			if(tokenInfoResponse.uuid == null){
				throw new InvalidAccessTokenException();
			}

			response.razer_id = tokenInfoResponse.uuid;
			TokenRequest tokenRequest;

			try
			{
				// An InvalidTokenException from the constructor is rethrown as
				// InvalidAccessTokenException with the same message.
				tokenRequest = new TokenRequest(response.razer_id, response.access_token);
			}
			catch (InvalidTokenException e)
			{
				Log.e("exceptionCaught", "exception:" + e.getMessage());
				throw new InvalidAccessTokenException(e.getMessage());
			}

			if(!tokenRequest.Execute()){
				throw new InvalidAccessTokenException(tokenRequest.GetResponse().GetError());
			}

			Token token = tokenRequest.GetResponse().GetToken();

			// The whole token is stored as its JSON string in refresh_token.
			response.refresh_token = token.getJsonString();
			System.out.print("");
			return true;
		}

		// Reached only when the reply has no TOS session token, no methodType, no existing account
		// and no access token.
		return false;
	}
}
