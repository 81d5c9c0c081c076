// Stand-in for the Facebook Android SDK (see FacebookSdk): the token of the signed-in Facebook
// user. The stand-in never signs anyone in, so there is no current token until one is set.
package com.facebook;

public final class AccessToken {
    private static volatile AccessToken current;
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    @Override
    public String toString() {
        return "{AccessToken token:ACCESS_TOKEN_REMOVED}";
    }
}
