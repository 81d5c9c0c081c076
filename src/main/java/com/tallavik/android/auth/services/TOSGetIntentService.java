/*
 * Fetches the terms of service on the IntentService worker thread, one intent at a time, with a
 * fresh random token for each request. The result is kept in the static lastResult and a
 * KEY_FILTER_COMPLETED broadcast marks the end, so callers can check isRunning and read
 * getLastResult after the broadcast.
 */
package com.tallavik.android.auth.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.tallavik.android.auth.model.TosModel;

import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

public class TOSGetIntentService extends IntentService {
    private static final String TAG = "TOSGetIntentService";
    public static final String KEY_FILTER_COMPLETED = "com.tallavik.cux.services.TOSGetIntentService.KEY_FILTER_COMPLETED";
    private static String randomToken;
    private static Random random = new Random();
    private static String lastScope;
    public volatile static boolean isRunning = false;
    public volatile static JSONObject lastResult;

    public TOSGetIntentService() {
        super("TOSGetIntentService");
    }

    /**
     * The scope extra is only added when non-empty; otherwise onHandleIntent passes a null scope.
     */
    public static Intent create(Context context, String scope) {
        Intent getIntent = new Intent(context, TOSGetIntentService.class);
        if (!TextUtils.isEmpty(scope)) {
            getIntent.putExtra("scope", scope);
        }
        return getIntent;
    }

    public static JSONObject getLastResult() {
        return lastResult;
    }


    @Override
    protected void onHandleIntent(final Intent intent) {
        isRunning = true;
        // Removing the hyphens leaves a 32 character hex string.
        randomToken = UUID.randomUUID().toString();
        randomToken = randomToken.replaceAll("-", "");
        String scope = null;
        if (intent.hasExtra("scope")) {
            scope = intent.getStringExtra("scope");
        }

        try {
            // Cleared first, so a failed fetch leaves null instead of the previous result.
            lastResult = null;
            lastResult = TosModel.getTOS(TOSGetIntentService.this, randomToken, scope);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        // Sent after success and after failure alike; isRunning is only cleared after the
        // broadcast.
        sendBroadcast(new Intent(KEY_FILTER_COMPLETED));
        isRunning = false;
    }
}
