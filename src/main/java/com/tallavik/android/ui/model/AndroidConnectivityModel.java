/*
 * Reports whether the device has a connected active network. It looks up the system connectivity
 * service once, at construction, and queries it on each call. If that lookup yields nothing
 * usable, the manager stays null and every later check answers false.
 */
package com.tallavik.android.ui.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AndroidConnectivityModel
{
    private Context mContext;
    private ConnectivityManager mConnectivityManager;

    public AndroidConnectivityModel(Context applicationContext)
    {
        mContext = applicationContext;
        mConnectivityManager = getConnectivityManager(applicationContext);
    }

    private ConnectivityManager getConnectivityManager(Context applicationContext)
    {
        ConnectivityManager res = null;
        Object cnnSrv = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cnnSrv != null && cnnSrv instanceof ConnectivityManager)
        {
            res = (ConnectivityManager) cnnSrv;
        }

        return res;
    }

    public boolean isNetworkConnected()
    {
        boolean res = false;

        if (mConnectivityManager != null)
        {
            NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();

            // A null NetworkInfo means there is no active network, and a network that is present
            // must also report connected to count.
            if (networkInfo != null && networkInfo.isConnected())
            {
                res = true;
            }
        }

        return res;
    }
}
