/*
 * Records in the background that the user declined marketing, clears the marketing-shown flag, and
 * then broadcasts KEY_FILTER_COMPLETE whether or not saving failed.
 */
package com.tallavik.android.auth.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.tallavik.android.auth.model.MarketingItem;

import java.util.ArrayList;

public class IntentServiceMarketingExplicitDecline extends IntentService
{
    /**
     * Holds the same action string as IntentServiceNewsLetter.KEY_FILTER_COMPLETE, so a receiver
     * for that action is notified by both services.
     */
    public static final String KEY_FILTER_COMPLETE = "com.tallavik.cux.services.IntentServiceNewsLetter.KEY_FILTER_COMPLETE";
    public static volatile ArrayList<MarketingItem> items;
    private static final String TAG = "IntentServiceMarketingExplicitDecline";
    public static boolean isRunning = false;

    public IntentServiceMarketingExplicitDecline()
    {
        super("IntentServiceNewsLetter");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // isRunning is true only while this handler runs, and it is cleared before the completion
        // broadcast.
        isRunning = true;
        try
        {
            MarketingItem.saveNewsLetterSelectionDecline(IntentServiceMarketingExplicitDecline.this);
            MarketingItem.setMarketingHasBeenShown(this, false);
        }
        catch (Exception e)
        {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        isRunning = false;
        sendBroadcast(new Intent(KEY_FILTER_COMPLETE));
    }
}
