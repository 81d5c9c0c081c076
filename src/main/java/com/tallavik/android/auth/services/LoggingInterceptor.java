/*
 * OkHttp interceptor that, when debug logging is enabled for its tag, logs each request's URL,
 * method, headers and body, then the response's timing, headers, status and body, tagging each
 * call with a numbered transaction id. Otherwise the request passes straight through. The response
 * body is read with peekBody, so the caller still receives an unread body.
 */
package com.tallavik.android.auth.services;

import android.content.SharedPreferences;
import android.util.Log;

import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.core.NotLoggedInException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

public class LoggingInterceptor implements Interceptor {

    private static final String TAG = "razerAPI";
    /**
     * Counter shared by all instances; it is incremented under the class lock in intercept so
     * concurrent calls get distinct ids.
     */
    private static long TRANSACTION_ID;
    private SharedPreferences prefs;

    /**
     * Logs at debug level only when showOnServer is true, so the two-argument form, which passes
     * false, logs nothing.
     */
    private void logDebug(String tag, String msg, boolean showOnServer) {
        if (showOnServer) {
            Log.d(tag, msg);

        }
    }

    private void logDebug(String tag, String msg) {
        logDebug(tag, msg, false);
    }

    private void logError(String tag, String msg) {
        logError(tag, msg, false);
    }

    /**
     * Always logs msg at error level; with sentReport it logs msg again with the cached user's
     * primary e-mail login appended, or an empty string if no user is logged in.
     */
    private void logError(String tag, String msg, boolean sentReport) {

        Log.e(tag, msg);
        if (sentReport) {
            String username = "";
            try {
                username = CertAuthenticationModel.getInstance().
                        getCachedLoggedInUserData().getFirstPrimaryEmail().Login;
            } catch (NotLoggedInException e) {
                e.printStackTrace();
            }

            Log.e(tag, msg + username);
        }
    }

    // Logcat truncates long lines, so large responses are logged in 3000-char chunks
    private void responseLog(String tag, StringBuffer logStringBuffer) {
        // For 7000 characters chunkCount is 2, giving chunks 0 to 2 over 0-3000, 3000-6000 and
        // 6000-end; for an exact multiple such as 6000, the last pass starts at 6000 and logs an
        // empty chunk.
        if (logStringBuffer.length() > 3000) {
            Log.d(tag, "sb.length = " + logStringBuffer.length());
            int chunkCount = logStringBuffer.length() / 3000;
            for (int i = 0; i <= chunkCount; i++) {

                int max = 3000 * (i + 1);
                if (max >= logStringBuffer.length()) {
                    Log.e(tag, "chunk " + i + " of " + chunkCount + ":" + logStringBuffer.substring(3000 * i));
                } else {
                    Log.e(tag, "chunk " + i + " of " + chunkCount + ":" + logStringBuffer.substring(3000 * i, max));
                }
            }
        } else {
            Log.e(tag, logStringBuffer.toString());
        }
    }

    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        // Log.isLoggable reports INFO and above by default, so the logging path runs only when
        // this tag's level has been lowered to DEBUG.
        if (!Log.isLoggable(TAG, Log.DEBUG)) {
            return chain.proceed(request);
        }
        long transactionId;
        synchronized (LoggingInterceptor.class) {
            transactionId = TRANSACTION_ID++;
        }

        long t1 = System.nanoTime();
        logDebug("----------------", "----------------------------");
        StringBuffer logStringBuffer = new StringBuffer();
        logStringBuffer.append("url:" + request.url() + " \nREQUEST type:" + request.method() + "\n");
        logStringBuffer.append(String.format("Sending request %s%n%s",
                request.url(), request.headers()) + "\n");
        Buffer buffer = new Buffer();
        // A request without a body makes body() null and the write throw; the empty catch then
        // leaves the body out of the log.
        try {
            request.body().writeTo(buffer);
            String body = buffer.readUtf8();
            logDebug(TAG + transactionId, "toSend:" + body, false);
            logStringBuffer.append("toSend:" + body);
        } catch (Exception e) {

        }


        Response response = chain.proceed(request);

        long t2 = System.nanoTime();
        logError(TAG + transactionId, "RESPONSE", false);
        logStringBuffer.append(String.format("Received response for %s in %.1fms%n%s",
                response.request().url().toString(), (t2 - t1) / 1e6d, response.headers())
                + "\nstatuscode:" + response.code() + "\n");


        try {
            // peekBody copies up to the given byte count without consuming the body, so the caller
            // can still read the response.
            String s = response.peekBody(Long.MAX_VALUE).string();
            StringBuffer sb = new StringBuffer(s);
            responseLog(TAG + transactionId, sb);
            logStringBuffer.append("received:" + s);
            // Status 200 goes to logDebug with showOnServer set; any other code goes to logError
            // with the user report.
            if (response != null && response.code() == 200) {
                logDebug(TAG + transactionId, logStringBuffer.toString(), true);

            } else {
                logError(TAG + transactionId, logStringBuffer.toString(), true);
            }

        } catch (Exception e) {
            e.printStackTrace();
            logDebug(TAG + transactionId, logStringBuffer.toString(), true);
        }
        logDebug("------------------", "----------------------------");
        logDebug(TAG + transactionId, "\n\n\n\n\n");
        return response;
    }
}
