/*
 * Fetches terms-of-service data by posting JSON to the TOS backend and parsing the reply. getTOS
 * sends an unauthenticated request keyed by a unique token and asks for HTML content.
 * getAuthenticatedTos sends the logged-in JWT as a bearer header and asks for JSON content. Both
 * use SynapseAuthenticationConfig's padded service code, so createSdk must have loaded it first.
 * Both choose staging or production by the stored KEY_BOOLEAN_USE_TEST_SERVER flag rather than by
 * createSdk's argument.
 */
package com.tallavik.android.auth.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.utils.ConfigurationHelper;
import com.tallavik.android.core.ApiRequestHelper;
import com.tallavik.android.core.InvalidRefreshTokenException;
import com.tallavik.android.core.NotLoggedInException;
import com.tallavik.android.core.ServerErrorException;
import com.tallavik.android.core.UnauthorizedException;
import com.tallavik.android.core.UsageException;
import com.tallavik.android.core.WSException;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TosModel {
    private static final String TAG = "TosModel";

    public static JSONObject getTOS(Context c, String uniqueToken, String scope) throws WSException, UsageException, UnauthorizedException, IOException {
        JSONObject postData = new JSONObject();
        try {
            postData.put("service_code", SynapseAuthenticationConfig.getFormattedServiceCode());
            postData.put("unique_token", uniqueToken);
            postData.put("tos_content_type","text/html");
            // scope is sent only when it is non-null and non-empty.
            if (!TextUtils.isEmpty(scope)) {
                postData.put("scope", scope);
            }
        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        String url = ConfigurationHelper.getInstance(c).serverAddress(ConfigurationHelper.getInstance(c).getBoolean("KEY_BOOLEAN_USE_TEST_SERVER") ? SynapseAuthenticationConfig.TOS_ENDPOINT_STAGING : SynapseAuthenticationConfig.TOS_ENDPOINT_PROD);
        url += "/tos";
        // 200 is the status argument handed to rawPostRawUrl. Passing null headers means no extra
        // headers are given for this request.
        String response = ApiRequestHelper.rawPostRawUrl(url, 200, postData, null);

        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            // A reply that is not a JSON object becomes a WSException with code 500 and the raw
            // body, so callers handle one error type.
            throw new WSException(500, response);
        }
    }

    public static JSONObject getAuthenticatedTos(Context c) throws WSException, UsageException, UnauthorizedException, IOException, InvalidRefreshTokenException, ServerErrorException, NotLoggedInException {
        JSONObject postData = new JSONObject();
        try {
            postData.put("service_code", SynapseAuthenticationConfig.getFormattedServiceCode());
            postData.put("tos_content_type","application/json");
        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", "Bearer " + CertAuthenticationModel.getInstance().getLoggedInJWTToken());
        String url = ConfigurationHelper.getInstance(c).serverAddress(ConfigurationHelper.getInstance(c).getBoolean("KEY_BOOLEAN_USE_TEST_SERVER") ? SynapseAuthenticationConfig.TOS_ENDPOINT_STAGING : SynapseAuthenticationConfig.TOS_ENDPOINT_PROD);
        // Same host choice as getTOS, but posted to the user tos_consent path with a bearer token
        // and a JSON Accept header.
        url += "/user/tos_consent";
        String response = ApiRequestHelper.rawPostRawUrl(url, 200, postData, headers);

        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new WSException(500, response);
        }
    }
}
