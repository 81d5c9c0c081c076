/*
 * Immutable holder for a signed-in account's identifiers, tokens, credentials and last login time.
 * The constructors set every field and the getters only read them.
 */
package com.tallavik.android.core.models;

public class AuthData implements Data {
    private String mUuid;
    private String mSessionToken;
    private String mRegistrationKey;
    private String mSSOCredentials;
    private String mOAuthCredentials;
    private String mOAuthLoginType;
    private long mLastLoginTimeMs;
    private String mOTPToken;

    /**
     * Leaves mOTPToken unset, so getOTPToken returns null for objects built here.
     */
    public AuthData(String uuid, String sessionToken, String regKey, String ssoCredentials, String oauthCred,
                    String loginType, long lastLoginTimeMs) {
        mUuid = uuid;
        mSessionToken = sessionToken;
        mRegistrationKey = regKey;
        mSSOCredentials = ssoCredentials;
        mOAuthCredentials = oauthCred;
        mOAuthLoginType = loginType;
        mLastLoginTimeMs = lastLoginTimeMs;
    }

    /**
     * Same as the seven-argument constructor, plus the one-time-password token.
     */
    public AuthData(String uuid, String sessionToken, String regKey, String ssoCredentials, String oauthCred,
                    String loginType, long lastLoginTimeMs, String otpToken) {
        mUuid = uuid;
        mSessionToken = sessionToken;
        mRegistrationKey = regKey;
        mSSOCredentials = ssoCredentials;
        mOAuthCredentials = oauthCred;
        mOAuthLoginType = loginType;
        mLastLoginTimeMs = lastLoginTimeMs;
        mOTPToken = otpToken;
    }

    /**
     * Null unless the eight-argument constructor was used.
     */
    public String getOTPToken() {
        return mOTPToken;
    }

    public String getUuid() {
        return mUuid;
    }

    public String getSessionToken() {
        return mSessionToken;
    }

    public String getRegistrationKey() {
        return mRegistrationKey;
    }

    public String getSSOCredentials() {
        return mSSOCredentials;
    }

    public String getOAuthCredentials() {
        return mOAuthCredentials;
    }

    public String getOAuthLoginType() {
        return mOAuthLoginType;
    }

    public long getLastLoginTimeMs() {
        return mLastLoginTimeMs;
    }

}
