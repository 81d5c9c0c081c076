/*
 * Fetches remote feature configuration through the cached authentication model and exposes it as a
 * key-to-value map. Static default and override maps, guarded by the class lock, are merged around
 * the server values: defaults first, then server values, then overrides. Overrides therefore
 * always win, and defaults fill keys the server leaves out. Callers fetch either with
 * synchronizedFetch off the main thread or with asyncFetch, which hands the Result to a listener
 * on the main thread.
 */
package com.tallavik.android.auth.model;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import com.tallavik.android.auth.certificate.exceptions.CustomRuntimeException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RazerRemoteConfiguration
{
    public static class Result
    {
        /**
         * Merge order is defaults, then server JSON, then overrides. For example, a default
         * tfa=false with a server value "tfa":"Enabled" and no override gives tfa=true, and an
         * override of tfa=false would turn it back to false.
         */
        Result(String stringResult)
        {
            synchronized (RazerRemoteConfiguration.class)
            {
                if (!defaultMap.isEmpty())
                {
                    for (String key : defaultMap.keySet())
                    {
                        resultMap.put(key, defaultMap.get(key));
                    }
                }
            }

            // A null response yields the defaults with the overrides applied.
            if (stringResult == null)
            {
                synchronized (RazerRemoteConfiguration.class)
                {
                    resultMap.putAll(overridingMap);
                }
                return;
            }

            try
            {
                JSONObject jobj = new JSONObject(stringResult);
                Iterator iterator = jobj.keys();
                while (iterator.hasNext())
                {
                    String nextKey = (String) iterator.next();
                    Object object = jobj.get(nextKey);
                    if (object != null)
                    {
                        if (object instanceof String)
                        {
                            // Strings are lower-cased with Locale.ROOT, so "Enabled" or "ENABLED"
                            // become true and "Disabled" becomes false. Any other string is stored
                            // lower-cased, so "Blue" is kept as "blue".
                            String s = ((String)object).toLowerCase(Locale.ROOT);
                            if (s.equals("enabled"))
                            {
                                resultMap.put(nextKey, true);
                            }
                            else if (s.equals("disabled"))
                            {
                                resultMap.put(nextKey, false);
                            }
                            else
                            {
                                resultMap.put(nextKey, s);
                            }
                        }
                        else
                        {
                            // Non-string values such as numbers, booleans and nested objects are
                            // stored as parsed.
                            resultMap.put(nextKey, object);
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                // Invalid JSON only logs; keys put before the failure stay, and overrides are
                // still applied below.
                android.util.Log.e(TAG, Log.getStackTraceString(e));
            }

            synchronized (RazerRemoteConfiguration.class)
            {
                if (!overridingMap.isEmpty())
                {
                    for (String key : overridingMap.keySet())
                    {
                        resultMap.put(key, overridingMap.get(key));
                    }
                }
            }
        }

        /**
         * Filled only by the constructor; getResultMap returns this live map, not a copy.
         */
        private HashMap<String, Object> resultMap = new HashMap<>();

        public Exception mException;

        public HashMap getResultMap()
        {
            return this.resultMap;
        }
    }

    public RazerRemoteConfiguration(Context context)
    {
        this.mContext = context.getApplicationContext();
    }

    /**
     * Shared by every Result; each read and write happens under the RazerRemoteConfiguration class
     * lock, which is also the lock the static synchronized setters hold.
     */
    private static final HashMap<String, Object> defaultMap = new HashMap<>();
    private static final HashMap<String, Object> overridingMap = new HashMap<>();

    private Context mContext;

    private static final String TAG = "RazerRemoteConfiguration";

    public static final String KEY_SSI = "ssi";
    public static final String KEY_TFA = "tfa";
    public static final String KEY_DARK_THEME = "dark_theme";


    /**
     * Ignores a null key or value. Otherwise the value replaces any earlier override for that key
     * and applies to Results built after this call.
     */
    public static synchronized void overrideSettings(String key, Object object)
    {
        if (object == null || key == null)
        {
            return;
        }

        overridingMap.put(key, object);

        if (KEY_SSI.equals(key))
        {

        }
        else if (KEY_TFA.equals(key))
        {

        }
        else if (KEY_DARK_THEME.equals(key))
        {

        }
    }

    /**
     * Null values are ignored, but unlike overrideSettings a null key is accepted and stored.
     */
    public static synchronized void setDefaultValue(String key, Object object) // our default in case the string is missing
    {
        if (object == null)
        {
            return;
        }

        defaultMap.put(key, object);

        if (KEY_SSI.equals(key))
        {

        }
        else if (KEY_TFA.equals(key))
        {

        }
        else if (KEY_DARK_THEME.equals(key))
        {

        }
    }

    public Result synchronizedFetch()
    {
        // Throws CustomRuntimeException when the current thread is the main looper's thread,
        // because startRequest runs the fetch on the calling thread.
        if (Looper.getMainLooper().getThread().equals(Thread.currentThread()))
        {
            throw new CustomRuntimeException("Dont call this on the main thread. come on..... use the other method");
        }

        Result result = startRequest();

        return result;
    }

    public void asyncFetch(OnResultListener onResultListener)
    {
        final OnResultListener listener = onResultListener;
        // doInBackground runs startRequest off the main thread, and onPostExecute passes the
        // result to the listener on the main thread; with a null listener the result is discarded.
        AsyncTask<String, String, Result> asyncTask = new AsyncTask<String, String, Result>()
        {
            @Override
            protected Result doInBackground(String... params)
            {
                Result result1 = startRequest();

                return result1;
            }

            @Override
            protected void onPostExecute(Result result)
            {
                super.onPostExecute(result);

                if (listener != null)
                {
                    listener.onResult(result);
                }
            }
        };

        // THREAD_POOL_EXECUTOR lets several fetches run in parallel instead of queueing on
        // AsyncTask's default serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface OnResultListener
    {
        void onResult(Result object);
    }

    private Result startRequest()
    {
        return ModelCache.getInstance(mContext).getAuthenticationModel().getRemoteConfig();
    }
}
