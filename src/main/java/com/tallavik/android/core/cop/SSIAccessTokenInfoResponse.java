/*
 * Parses token-info JSON into public fields. Each field is read only when its key is present, so a
 * missing key leaves null or 0. Malformed JSON is logged and leaves every field unset, while the
 * raw body is still kept for getRawResponse.
 */
package com.tallavik.android.core.cop;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SSIAccessTokenInfoResponse extends CopResponse {

    public String mRawResponse;
    public String client_id;
    public String uuid;
    /**
     * Stays 0 when the key is absent or the JSON fails to parse.
     */
    public long expires_in;
    public String scope;

    public SSIAccessTokenInfoResponse(String json)
    {
        mRawResponse = json;

        try {
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.has("client_id"))
                client_id = jsonObject.getString("client_id");

            if (jsonObject.has("uuid"))
                uuid = jsonObject.getString("uuid");

            if (jsonObject.has("expires_in"))
                expires_in = jsonObject.getLong("expires_in");

            if (jsonObject.has("scope"))
                scope = jsonObject.getString("scope");

        }catch (JSONException e)
        {
            Log.e("exceptionCaught", "exception:" + e.getMessage());
        }
    }

    @Override
    public String getRawResponse() {
        return mRawResponse;
    }
}
