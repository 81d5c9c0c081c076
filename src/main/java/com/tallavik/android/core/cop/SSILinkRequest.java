/*
 * Links a third-party login to an account by POSTing a JSON body to /thirdparty_link. The
 * constructor gathers the link key, access token, uuid and client id, adds the fixed flags link=1
 * and jwt=0, and adds otp_token only when non-empty. Execute posts the body and parses the reply
 * into SSILoginResponse. An error field in the reply becomes a WSException carrying errorType.
 */
package com.tallavik.android.core.cop;

import android.text.TextUtils;
import android.util.Log;

import com.tallavik.android.core.HttpUtility;
import com.tallavik.android.core.UnauthorizedException;
import com.tallavik.android.core.WSException;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SSILinkRequest extends OAuthRequest
{
	private Request request;
	private SSILoginResponse response;
	MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	public SSILinkRequest(String link, String accessToken, String uuid, String clientID, String otpToken)
	{
		Log.e("SSI", "accessToken:" + (accessToken == null ? "null" : "[redacted]"));
		// Each put sits in its own try, so a failure on one key is logged without skipping the
		// rest. In org.json, putting a null value removes the key, so null arguments are simply
		// left out.
		JSONObject jsonParam = new JSONObject();

		try {
			jsonParam.put("link_key", link);
		}
		catch (JSONException e)
		{
			Log.e("exceptionCaught", "exception:" + e.getMessage());
		}
		try {
			jsonParam.put("token", accessToken);
		}
		catch (JSONException e)
		{
			Log.e("exceptionCaught", "exception:" + e.getMessage());
		}

		try {
			jsonParam.put("uuid", uuid);
		}
		catch (JSONException e)
		{
			Log.e("exceptionCaught", "exception:" + e.getMessage());
		}

		try {
			jsonParam.put("client_id", clientID);
		}
		catch (JSONException e)
		{
			Log.e("exceptionCaught", "exception:" + e.getMessage());
		}

		try {
			jsonParam.put("link", "1");
		}
		catch (JSONException e)
		{
			Log.e("exceptionCaught", "exception:" + e.getMessage());
		}

		try {
			jsonParam.put("jwt", "0");
		}
		catch (JSONException e)
		{
			Log.e("exceptionCaught", "exception:" + e.getMessage());
		}

		try {
			if(!TextUtils.isEmpty(otpToken))
				jsonParam.put("otp_token", otpToken);
		}
		catch (JSONException e)
		{
			Log.e("exceptionCaught", "exception:" + e.getMessage());
		}

		String url = URL.concat("/thirdparty_link");
		String mesg = jsonParam.toString();
		if(URL.contains("/cert")){
		}

		Request.Builder builder = createRequestBuilder().url(url);
		builder.post(RequestBody.create(JSON, jsonParam.toString()));
		request = builder.build();
	}

	public SSILoginResponse getResponse()
	{
		return response;
	}

	/**
	 * Errors from sending the request propagate unchanged. A non-null error field becomes
	 * WSException code 1 with errorType. Any other exception during the check becomes WSException
	 * code 1 with "Unknown error".
	 */
	public boolean Execute() throws IOException, WSException, UnauthorizedException
	{
		String json = HttpUtility.getInstance().getStringResponse(request);
		response = new SSILoginResponse(json);

		try{
			if(response.error!= null) {
				throw new WSException(1, this.response.errorType);
			}

			return response.IsSucces();
		}
		catch (WSException e)
		{
			// The specific WSException is rethrown here so the generic catch below does not
			// replace it with "Unknown error".
			throw e;
		}
		catch (Exception e)
		{
			Log.e("exceptionCaught", "exception:" + e.getMessage());
			throw new WSException(1, "Unknown error");
		}
	}
}
