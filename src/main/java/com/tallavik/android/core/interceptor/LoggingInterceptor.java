/*
 * OkHttp interceptor that writes each call to the app log under one tag. Before sending, it logs
 * the request URL, header names and body length; after the rest of the chain returns, it logs the
 * response URL and status code. The request and response pass through unchanged.
 */
package com.tallavik.android.core.interceptor;

import com.tallavik.android.core.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoggingInterceptor implements Interceptor {

    private static final String TAG = "razerAPI";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        long t1 = System.nanoTime();
        Logger.i(TAG, "REQUEST");
        Logger.i(TAG, String.format("Sending request %s%n%s", request.url(), request.headers().names()));

        // A request with no body makes contentLength fail here; the catch skips that log line so
        // logging never stops the call.
        try
        {
            Logger.i(TAG, "body length:" + request.body().contentLength());
        }
        catch (Exception ex)
        {
            //do nothing
        }


        // Exceptions from the rest of the chain are not caught, so they reach the caller and
        // nothing after this point is logged.
        Response response = chain.proceed(request);

        long t2 = System.nanoTime();
        Logger.i(TAG, "RESPONSE");

        Logger.i(TAG, response.request().url() + " response code:" + response.code());

        return response;
    }
}
