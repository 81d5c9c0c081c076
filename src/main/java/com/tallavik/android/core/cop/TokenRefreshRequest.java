/*
 * Refreshes an OAuth token. The constructor builds a form-encoded POST to the /token endpoint with
 * the refresh grant, and Execute sends it through HttpUtility and parses the reply into a
 * TokenResponse.
 */
package com.tallavik.android.core.cop;

import com.tallavik.android.core.HttpUtility;
import com.tallavik.android.core.InvalidAccessTokenException;
import com.tallavik.android.core.InvalidRefreshTokenException;
import com.tallavik.android.core.Logger;
import com.tallavik.android.core.SynapseSDK;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;

public class TokenRefreshRequest extends OAuthRequest {

    private final static String TAG = "TokenRefreshRequest";

    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String GRANT_TYPE = "grant_type";
    private static final String CLIENT_ID = "client_id";
    private static final String SCOPE = "scope";

    /**
     * Built once in the constructor and reused by every Execute call.
     */
    Request request = null;
    TokenResponse m_response = new TokenResponse();

    public TokenRefreshRequest(final String refreshToken, String clientId, String scope) {

        //if clientId is null or empty then use Synapse ClientId
        if(clientId == null || clientId.isEmpty()){
            clientId = SynapseSDK.GetInstance().GetOAuthClientId();
        }

        // A null or empty scope falls back to the SDK-wide scope, in the same way clientId does.
        if (scope == null || scope.isEmpty()) {
            scope = SynapseSDK.GetInstance().GetScope();
        }

        // Sends grant_type=refresh_token, the refresh token itself, client_id and scope, encoded
        // by FormBody.
        RequestBody requestBody = new FormBody.Builder()
                .add(GRANT_TYPE, REFRESH_TOKEN)
                .add(REFRESH_TOKEN, refreshToken)
                .add(CLIENT_ID, clientId)
                .add(SCOPE, scope)
                .build();


        Request.Builder requestBuilder = createRequestBuilder()
                .url(URL.concat("/token"))
                .post(requestBody);

        requestBuilder.addHeader("CONTENT_TYPE", "application/x-www-form-urlencoded");

        request = requestBuilder.build();

    }

    /**
     * A reply that is not valid JSON becomes InvalidAccessTokenException, which the outer catch
     * logs along with transport errors. In every case the result is the IsSuccess flag of
     * m_response, in whatever state the attempt left it.
     */
    public boolean Execute() throws InvalidRefreshTokenException {
        try {
            String requestResult = HttpUtility.getInstance().getStringResponse(request);
            try {
                m_response.Parse(requestResult);
            }
            catch (JSONException e){
                throw new InvalidAccessTokenException();
            }
            // A reply that parses but reports failure is only logged, and the caller sees false.
            if (!m_response.IsSuccess()) {
                Logger.e("Server returned error: " + requestResult);
            }
        }catch (Exception e){
            Logger.e(TAG, "Execute failed", e);
        }
        return m_response.IsSuccess();
    }

    public TokenResponse GetResponse() {
        return m_response;
    }

}
