/*
 * Builds OAuth token requests as form-encoded POSTs to "/token" or "/nativeappauth" under the
 * inherited URL and sends them through the shared HttpUtility instance. Each constructor assembles
 * one Request and keeps it in the request field. Execute or Executev2 later sends it and feeds the
 * reply body into the owned TokenResponse, which GetResponse exposes. The static helpers
 * getOauthToken and getThirdPartyTokens use no instance state and return their result directly.
 * Client id and scope are read from the SynapseSDK instance when a request is built.
 */
package com.tallavik.android.core.cop;

import android.text.TextUtils;
import android.util.Log;

import com.tallavik.android.core.ApiRequestHelper;
import com.tallavik.android.core.HttpUtility;
import com.tallavik.android.core.InvalidTokenException;
import com.tallavik.android.core.Logger;
import com.tallavik.android.core.SynapseSDK;
import com.tallavik.android.core.UnauthorizedException;
import com.tallavik.android.core.UsageException;
import com.tallavik.android.core.WSException;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRequest extends OAuthRequest {
    private static final String TAG = TokenRequest.class.getSimpleName();
    Request request = null;
    /**
     * Created with the object and never reassigned, so GetResponse never returns null, even before
     * Execute has run.
     */
    TokenResponse m_response = new TokenResponse();

    private static final String GRANT_TYPE = "grant_type";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String CLIENT_ID = "client_id";
    /**
     * JWT bearer grant: the signed assertion, the SDK's OAuth client id and the device name are
     * sent as form fields.
     */
    public TokenRequest(String jwt) {
        FormBody.Builder formBody = new FormBody.Builder()
                .add(GRANT_TYPE, "razer_jwt_bearer")
                .add("assertion", jwt)
                .add(CLIENT_ID, SynapseSDK.GetInstance().GetOAuthClientId());

        formBody.add("device_name", getDeviceName());

        FormBody body = formBody.build();

        Request.Builder requestBuilder = OAuthRequest.createRequestBuilder()
                .url(URL.concat("/token"))
                .post(body);

        request = requestBuilder.build();
    }

    /**
     * Password-style grant keyed by user uuid and token, with the SDK scope added. Any
     * NullPointerException raised while the form is assembled is rethrown as
     * InvalidTokenException, so callers see one checked failure type.
     */
    public TokenRequest(String uuid, String token) throws InvalidTokenException {
        try {
            FormBody.Builder formBody = new FormBody.Builder()
                    .add(GRANT_TYPE, "password")
                    .add(REFRESH_TOKEN, "1")
                    .add(CLIENT_ID, SynapseSDK.GetInstance().GetOAuthClientId())
                    .add("uuid", uuid)
                    .add("token", token)
                    .add("scope", SynapseSDK.GetInstance().GetScope());

            formBody.add("device_name", getDeviceName());

            FormBody body = formBody.build();

            Request.Builder requestBuilder = OAuthRequest.createRequestBuilder()
                    .url(URL.concat("/token"))
                    .post(body);
            requestBuilder.addHeader("CONTENT_TYPE", "application/x-www-form-urlencoded");

            request = requestBuilder.build();
        } catch (NullPointerException ex) {
            throw new InvalidTokenException();
        }
    }

    /**
     * Sends the same fields as the JWT constructor, but as a JSON object through ApiRequestHelper,
     * which is given 200 as the expected status. The reply text is parsed straight into a Token. A
     * JSONException from building the object or from parsing the reply becomes a UsageException.
     */
    public static Token getOauthToken(String jwt) throws WSException, UsageException, UnauthorizedException, IOException {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(GRANT_TYPE, "razer_jwt_bearer");
            jsonObject.put("assertion", jwt);
            jsonObject.put(CLIENT_ID, SynapseSDK.GetInstance().GetOAuthClientId());
            jsonObject.put("device_name", getDeviceName());
            String jsAuthToken = ApiRequestHelper.rawFormBodyPostRawUrl(URL.concat("/token"), 200, jsonObject, null);
            return new Token(new JSONObject(jsAuthToken));
        } catch (JSONException ex) {
            Log.e("exceptionCaught", "exception:"+ex.getMessage());
            throw new UsageException(ex.getMessage());
        }
    }

    /**
     * Returns the raw reply body of "/nativeappauth" without parsing it. client_secret is only
     * sent when it is non-null and non-empty.
     */
    public static String getThirdPartyTokens(String refreshToken, String clientId, String scopes[], String clientSecret) throws IOException {
        FormBody.Builder formBody = new FormBody.Builder()
                .add(GRANT_TYPE, "native_app_auth")
                .add(CLIENT_ID, clientId)
                .add(REFRESH_TOKEN, refreshToken);
        if (!TextUtils.isEmpty(clientSecret)) {
            formBody.add("client_secret", clientSecret);
        }
        StringBuffer stringBuffer = new StringBuffer();

        // Joins the scopes with single spaces and no trailing separator, e.g. {"openid",
        // "profile"} gives "openid profile". An empty array gives an empty scope value.
        for (int i = 0; i < scopes.length; i++) {
            stringBuffer.append(scopes[i]);
            if (i < scopes.length - 1) {
                stringBuffer.append(" ");
            }
        }
        formBody.add("scope", stringBuffer.toString());
        FormBody body = formBody.build();

        Request.Builder requestBuilder = OAuthRequest.createRequestBuilder()
                .url(URL.concat("/nativeappauth"))
                .post(body);
        requestBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded");

        Request request = requestBuilder.build();
        return HttpUtility.getInstance().getStringResponse(request);
    }

    /**
     * Same steps as Execute. IOException reaches the caller. Any other exception, such as a
     * JSONException from Parse, is only logged, and the result is whatever IsSuccess then reports.
     */
    public boolean Executev2() throws IOException {
        try {
            String jsAuthToken = HttpUtility.getInstance().getStringResponse(this.request);
            this.m_response.Parse(jsAuthToken);
            // On failure the whole raw body replaces the "error" string that Parse stored, while
            // GetErrorCode keeps the code mapped from it.
            if (!this.m_response.IsSuccess()){
                this.m_response.SetError(jsAuthToken);
            }
        } catch (IOException ex){
            throw ex;
        } catch (Exception ex) {
            Logger.e(TAG, "Execute failed", ex);
        }
        return this.m_response.IsSuccess();
    }

    /**
     * Sends the request built by the constructor and parses the reply into m_response. Network
     * errors propagate. Parse errors are logged and turn into a false return while the success
     * flag is still unset.
     */
    public boolean Execute() throws IOException {
        try {
            String jsAuthToken = HttpUtility.getInstance().getStringResponse(this.request);
            this.m_response.Parse(jsAuthToken);
            if (!this.m_response.IsSuccess()){
                this.m_response.SetError(jsAuthToken);
            }
        } catch (IOException ex){
            throw ex;
        } catch (Exception ex) {
            Logger.e(TAG, "Execute failed", ex);
        }
        return this.m_response.IsSuccess();
    }
    public TokenResponse GetResponse() {
        return m_response;
    }

}
