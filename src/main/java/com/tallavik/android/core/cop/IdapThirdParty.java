package com.tallavik.android.core.cop;

import com.tallavik.android.core.HttpUtility;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Asks the OAuth server (/nativeappauth/clientinfo) what it knows of a third-party client:
 * its name and scopes, for the app asking to use the signed-in account.
 */
public class IdapThirdParty extends OAuthRequest
{
    public static String getThirdPartyClientInfo(String clientId, String[] scope, String clientSecret, String appPackage, String hash) throws IOException
    {
        FormBody.Builder form = new FormBody.Builder()
                .add("client_id", clientId)
                .add("scope", String.join(" ", scope));
        if (clientSecret != null)
            form.add("client_secret", clientSecret);
        if (appPackage != null)
            form.add("package", appPackage);
        if (hash != null)
            form.add("hash", hash);
        Request request = createRequestBuilder().url(URL.concat("/nativeappauth/clientinfo")).post(form.build()).build();
        return HttpUtility.getInstance().getStringResponse(request);
    }
}
