/*
 * Fetches marketing items on the IntentService worker thread into the static items field, then
 * broadcasts KEY_FILTER_COMPLETE so a receiver can read items afterwards. On any caught error,
 * items keeps its previous value, which is null before the first success.
 */
package com.tallavik.android.auth.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.tallavik.android.auth.model.MarketingItem;
import com.tallavik.android.core.UnauthorizedException;
import com.tallavik.android.core.UsageException;
import com.tallavik.android.core.WSException;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class IntentServiceNewsLetter extends IntentService
{
    public static final String KEY_FILTER_COMPLETE = "com.tallavik.cux.services.IntentServiceNewsLetter.KEY_FILTER_COMPLETE";
    /**
     * Shared result read by other components after the broadcast; it is volatile so they see the
     * worker thread's write.
     */
    public static volatile ArrayList<MarketingItem> items;
    private static final String TAG = "IntentServiceNewsLetter";
    public static boolean isRunning = false;

    public IntentServiceNewsLetter()
    {
        super("IntentServiceNewsLetter");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        isRunning = true;
        try
        {
            items = (ArrayList<MarketingItem>) MarketingItem.getMarketingItems(IntentServiceNewsLetter.this);
        }
        catch (WSException e)
        {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        catch (UsageException e)
        {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        catch (UnauthorizedException e)
        {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        catch (IOException e)
        {
            Log.e(TAG, Log.getStackTraceString(e));
            // After a network error the service waits one second before announcing completion.
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException ex)
            {
                ex.printStackTrace();
            }
        }
        catch (JSONException e)
        {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        // isRunning is cleared before the broadcast so a receiver already sees the service as
        // finished.
        isRunning = false;
        sendBroadcast(new Intent(KEY_FILTER_COMPLETE));
    }
}
