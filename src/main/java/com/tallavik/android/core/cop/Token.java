/*
 * Holds an OAuth token set read from or written to JSON. Expiry is stored as absolute wall-clock
 * milliseconds, while the JSON form carries a relative expires_in in seconds.
 */
package com.tallavik.android.core.cop;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Token {
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String TOKEN_TYPE = "token_type";
    private static final String SCOPE = "scope";
    private static final String EXPIRES_IN = "expires_in";

    public String accessToken;
    public String refreshToken;
    public String tokenType;
    public String scope;
    /**
     * Epoch milliseconds. The JSON constructors set it to now plus expires_in, so 3600 read at
     * time T gives T + 3,600,000.
     */
    public long expiry;

    /**
     * Empty strings and expiry 0; getJsonString turns this expiry into a large negative
     * expires_in.
     */
    public Token() {
        accessToken = "";
        refreshToken = "";
        expiry = 0;
        scope = "";
        tokenType = "";
    }
    /**
     * optString turns missing keys into empty strings, and a missing expires_in counts as 0, so
     * the token expires at construction time.
     */
    public Token(String tokenJsonString) throws JSONException{
        JSONObject tokenJson = new JSONObject(tokenJsonString);

        refreshToken = tokenJson.optString(REFRESH_TOKEN);
        accessToken = tokenJson.optString(ACCESS_TOKEN);
        tokenType = tokenJson.optString(TOKEN_TYPE);
        scope = tokenJson.optString(SCOPE);

        expiry = TimeUnit.SECONDS.toMillis(tokenJson.optLong(EXPIRES_IN)) + System.currentTimeMillis();
    }

    /**
     * Uses the same mapping as the string constructor, applied to an already parsed object.
     */
    public Token(JSONObject tokenJson) throws JSONException {
        refreshToken = tokenJson.optString(REFRESH_TOKEN);
        accessToken = tokenJson.optString(ACCESS_TOKEN);
        tokenType = tokenJson.optString(TOKEN_TYPE);
        scope = tokenJson.optString(SCOPE);

        expiry = TimeUnit.SECONDS.toMillis(tokenJson.optLong(EXPIRES_IN)) + System.currentTimeMillis();
    }

    /**
     * Writes the seconds left until expiry under expires_in, the unit the constructors read back.
     */
    public String getJsonString(){
        JSONObject tokenObjects = new JSONObject();

        try {
            tokenObjects.put(REFRESH_TOKEN, this.refreshToken);
            tokenObjects.put(ACCESS_TOKEN, this.accessToken);
            tokenObjects.put(TOKEN_TYPE, this.tokenType);
            tokenObjects.put(SCOPE, this.scope);
            // toSeconds truncates, so 1,500 ms left writes 1, and a past expiry writes a negative
            // value.
            tokenObjects.put(EXPIRES_IN, TimeUnit.MILLISECONDS.toSeconds(expiry - System.currentTimeMillis()));
        } catch (JSONException e) {
            Log.e("exceptionCaught", "exception:" + e.getMessage());
        }

        return tokenObjects.toString();
    }

}
