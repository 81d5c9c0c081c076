/*
 * Plain holder for a credential-creation reply: tokens, status code, message, uuid and creation
 * timestamp.
 */
package com.tallavik.android.auth.model;

import com.google.gson.Gson;

public class WebauthnMakeCredentialsPostResponse {
    private static Gson gson = new Gson();

    public String otptoken;
    public String otp_token_enc;
    public String accesstoken;
    public int code;
    public String message;
    public String uuid;
    public long create_ts;

}
