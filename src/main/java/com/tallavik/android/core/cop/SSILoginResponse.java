/*
 * Parses a JSON login reply into public fields and keeps the raw text for getRawResponse. The
 * constructor reads each known key only when it is present, so absent keys leave fields at null,
 * false or 0. Session, account, token, transaction and multi-factor values all come from one flat
 * object. The alternate transaction and auth IDs and the remaining backup code count are private
 * and read through getters. The authData field is never set in this class and is left for callers
 * to fill.
 */
package com.tallavik.android.core.cop;

import android.util.Log;

import com.tallavik.android.core.models.AuthData;

import org.json.JSONException;
import org.json.JSONObject;

public class SSILoginResponse extends CopResponse {

    public String tos_session_token;
    public String tos_scope;

    public boolean exists;
    public String error;
    public String errorType;

    public String token_type;
    public String razer_id;
    public String scope;
    public String nickname;
    public String email;
    public String phone;
    public String avatar;
    public String link_key;
    public long expires_in;
    public String access_token;
    public String refresh_token;

    public String transactionId;
    public String authId;

    private String generatedPhoneId;
    private String generatedAuthId;
    private int remainingCodes;


    // Multi-factor fields; method is stored as phone or email depending on methodType
    public String methodType;
    public String method;
    public String altMethodType;
    public String altMethod;

    private String mRawResponse;

    public SSILoginResponse(String raw)
    {
        mRawResponse = raw;

        try {
            // If the text is not valid JSON, or a getter cannot convert a present value, the
            // JSONException jumps to the outer catch. Fields set before that point keep their
            // values and the rest stay at their defaults.
            JSONObject xml = new JSONObject(raw);

            if (xml.has("session_token")) this.tos_session_token = xml.getString("session_token");
            if (xml.has("tos_scope")) this.tos_scope = xml.getString("tos_scope");
            if (xml.has("email_exists")) this.exists = xml.getBoolean("email_exists");
            if (xml.has("error")) this.error = xml.getString("error");
            if (xml.has("error_type")) this.errorType = xml.getString("error_type");


            if (xml.has("razer_id")) this.razer_id = xml.getString("razer_id");
            // Read after razer_id, so when a reply has both keys the uuid value is the one kept.
            if (xml.has("uuid")) this.razer_id = xml.getString("uuid");
            if (xml.has("link_key")) this.link_key = xml.getString("link_key");
            if (xml.has("avatar")) this.avatar = xml.getString("avatar");
            if (xml.has("refresh_token")) this.refresh_token = xml.getString("refresh_token");
            if (xml.has("access_token")) this.access_token = xml.getString("access_token");
            if (xml.has("token_type")) this.token_type = xml.getString("token_type");
            if (xml.has("expires_in")) this.expires_in = xml.getLong("expires_in");
            if (xml.has("scope")) this.scope = xml.getString("scope");
            if (xml.has("nickname")) this.nickname = xml.getString("nickname");
            if (xml.has("email")) this.email = xml.getString("email");

            if (xml.has("transaction_id")) this.transactionId = xml.getString("transaction_id");
            if (xml.has("auth_id")) this.authId = xml.getString("auth_id");

            // multi-factor
            if (xml.has("method_type")) methodType = xml.getString("method_type");
            if (xml.has("method")) {
                method = xml.getString("method");

                // Only the phone and authenticator types are copied. Any other type leaves phone
                // unset and email as read from the email key; an authenticator method replaces
                // that email value.
                if (methodType != null && methodType.equalsIgnoreCase("phone")) phone = method;
                else if (methodType != null && methodType.equalsIgnoreCase("authenticator")) email = method;
            }

            // Both alternate keys must be present. Because this runs after the primary method, an
            // alternate of the same type overwrites it: method_type phone with method A and
            // alt_method_type phone with alt_method B leaves phone as B.
            if (xml.has("alt_method_type") && xml.has("alt_method")) {
                altMethodType = xml.getString("alt_method_type");
                altMethod = xml.getString("alt_method");

                if (altMethodType != null && altMethodType.equalsIgnoreCase("phone")) phone = altMethod;
                else if (altMethodType != null && altMethodType.equalsIgnoreCase("authenticator")) email = altMethod;
            }

            if (xml.has("alt_transaction_id")) this.generatedPhoneId = xml.getString("alt_transaction_id");
            if (xml.has("alt_auth_id")) this.generatedAuthId = xml.getString("alt_auth_id");

            if (xml.has("remaining_backup_codes"))
            {
                try
                {
                    // A value that cannot be read as an int is caught here, which leaves
                    // remainingCodes at 0 without aborting the outer parse.
                    remainingCodes = xml.getInt("remaining_backup_codes");
                } catch (Exception e)
                {
                    Log.e("exceptionCaught", "exception:"+e.getMessage());
                }
            }
            System.out.print("");

        } catch (JSONException je) {
            Log.e("exceptionCaught", "exception:"+je.getMessage());
        }
    }

    /**
     * Returns the text given to the constructor, even when that text failed to parse.
     */
    @Override
    public String getRawResponse() {
        return mRawResponse;
    }

    public String getGeneratedPhoneId()
    {
        return generatedPhoneId;
    }

    public String getGeneratedAuthId()
    {
        return generatedAuthId;
    }

    public int getRemainingCodes()
    {
        return remainingCodes;
    }

    public AuthData authData;

}
