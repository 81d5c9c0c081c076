/*
 * Checks an ID with a GET to the COP base URL at /check, returning false only when the body is
 * exactly "0". The single instance is created on first use.
 */
package com.tallavik.android.core.cop;

import com.tallavik.android.core.HttpUtility;
import com.tallavik.android.core.Logger;

import okhttp3.Request;

public class CheckRazerIdRequest
{
    private static CheckRazerIdRequest instance;
    private CheckRazerIdRequest()
    {
    }

    public static CheckRazerIdRequest getInstance()
    {
        if (CheckRazerIdRequest.instance == null)
            CheckRazerIdRequest.instance = new CheckRazerIdRequest();
        return CheckRazerIdRequest.instance;
    }

    public boolean CheckRazerId(String RzrId)
    {
        try
        {

            String url = CopRequest.URL.concat("/check?rzrid=").concat(RzrId);

            Request.Builder builder = OAuthRequest.createRequestBuilder().url(url);
            final Request request = builder.build();

            String response = HttpUtility.getInstance().getStringResponse(request);

            // Any body other than "0", for example "1" or an error text, counts as true.
            return !response.equals("0");
        }
        catch (Exception ex)
        {
            Logger.e("CheckRazerIdRequest", "CheckRazerId failed", ex);
            // Failures also return true, so a network error cannot be told apart from a positive
            // answer.
            return true;
        }
    }
}
