package com.tallavik.android.core.cop;

import android.os.Build;

import okhttp3.Request;

/**
 * Base of the requests to the OAuth server: its address (set by SynapseSDK) and the request
 * builder every SDK call starts from.
 */
public class OAuthRequest
{
    public static String URL = "https://oauth.example";

    /**
     * A request builder carrying the SDK's User-Agent when one is set.
     */
    public static Request.Builder createRequestBuilder()
    {
        Request.Builder builder = new Request.Builder();
        if (CopRequest.USER_AGENT != null && !CopRequest.USER_AGENT.isEmpty())
            builder.header("User-Agent", CopRequest.USER_AGENT);
        return builder;
    }

    /**
     * The name this device is known by on the server: manufacturer and model.
     */
    public static String getDeviceName()
    {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
