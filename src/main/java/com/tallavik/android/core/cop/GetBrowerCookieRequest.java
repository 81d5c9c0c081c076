/*
 * Posts an access token to the native single sign-on endpoint to obtain a raw reply: the
 * constructor fixes the URL, client id, device uuid and token, and execute packs them with a
 * password grant and cop scope into a JSON object sent as a form post through ApiRequestHelper,
 * returning the reply text unchanged.
 */
package com.tallavik.android.core.cop;

import android.util.Log;

import com.tallavik.android.core.ApiRequestHelper;
import com.tallavik.android.core.InvalidAccessTokenException;
import com.tallavik.android.core.Requires2FaException;
import com.tallavik.android.core.UnauthorizedException;
import com.tallavik.android.core.UsageException;
import com.tallavik.android.core.WSException;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBrowerCookieRequest extends OAuthRequest {

    private String finalUrl;
    private String client_id, grant_type, accessToken, scope;
    private SSILoginResponse response;
    private String uuid;
    private Request request;

    public GetBrowerCookieRequest(String token, String clientId, String uuid) {

        // The endpoint is fixed at construction from the inherited base URL.
        finalUrl = URL + "/services/native_sso";
        grant_type = "password";
        accessToken = token;
        this.client_id = clientId;
        scope = "cop";
        this.uuid = uuid;
    }

    public SSILoginResponse getResponse() {
        return response;
    }

    public String execute() throws IOException, InvalidAccessTokenException, Requires2FaException, UnauthorizedException, WSException, UsageException {
        // Each field is added in its own try block, so a JSONException on one key is logged and
        // the rest are still added; a null value removes its key, so a null uuid or token is
        // simply left out.
        JSONObject postData = new JSONObject();
        try {
            postData.put("grant_type", grant_type);
        } catch (JSONException jsonException) {
            Log.e("exceptionCaught", "exception:" + jsonException.getMessage());
        }
        try {
            postData.put("client_id", client_id);
        } catch (JSONException jsonException) {
            Log.e("exceptionCaught", "exception:" + jsonException.getMessage());
        }
        try {
            // The scope sent is the literal cop, matching the value stored in the constructor.
            postData.put("scope", "cop");
        } catch (JSONException jsonException) {
            Log.e("exceptionCaught", "exception:" + jsonException.getMessage());
        }

        try {
            postData.put("uuid", uuid);
        } catch (JSONException jsonException) {
            Log.e("exceptionCaught", "exception:" + jsonException.getMessage());
        }

        try {
            postData.put("token", accessToken);
        } catch (JSONException jsonException) {
            Log.e("exceptionCaught", "exception:" + jsonException.getMessage());
        }

        HashMap<String, String> headers = new HashMap<String, String>();

        headers.put("Content-Type", "application/x-www-form-urlencoded");

        return ApiRequestHelper.rawFormPostRawUrl(finalUrl, 200, postData,
                headers);
    }
}
