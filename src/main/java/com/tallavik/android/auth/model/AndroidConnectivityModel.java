/*
 * Answers whether the device currently has a connected network by asking the platform connectivity
 * service. The service is looked up once in the constructor, and that single result is reused for
 * every query.
 */
package com.tallavik.android.auth.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AndroidConnectivityModel
{
    private Context mContext;
    private ConnectivityManager mConnectivityManager;

    public AndroidConnectivityModel(Context context)
    {
        super();
        mContext = context;
        mConnectivityManager = getConnectivityManager(context);
    }

    private ConnectivityManager getConnectivityManager(Context applicationContext)
    {
        final Object connService = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The lookup can give null or an object of another type. In both cases the manager stays
        // null, and isNetworkConnected then always reports false.
        if (connService == null || !(connService instanceof ConnectivityManager)) {
            return null;
        }
        return (ConnectivityManager) connService;
    }

    public boolean isNetworkConnected() {
        boolean networkAvailable = false;
        if (mConnectivityManager != null) {
            NetworkInfo activeNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            // No active network, or one that exists but is not connected, counts as disconnected.
            networkAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }

        return networkAvailable;
    }
}
