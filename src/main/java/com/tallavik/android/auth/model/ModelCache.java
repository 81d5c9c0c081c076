/*
 * Process-wide holder for the authentication model, created lazily through a double-checked
 * singleton that keeps only the application context. getAuthenticationModel rebuilds the model
 * whenever the test-server flag differs from the one it was built with. It also makes sure
 * CertAuthenticationModel is initialised for the same environment.
 */
package com.tallavik.android.auth.model;

import android.content.Context;

import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.utils.ConfigurationHelper;

public class ModelCache
{
    public static ModelCache getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (ModelCache.class)
            {
                if (instance == null)
                {
                    // Only the first caller's context is used; contexts passed on later calls are
                    // ignored.
                    instance = new ModelCache(context);
                }
            }
        }

        return instance;
    }

    public synchronized SynapseAuthenticationModel getAuthenticationModel()
    {
        final boolean isStaging = ConfigurationHelper.getInstance(applicationContext).getBoolean("KEY_BOOLEAN_USE_TEST_SERVER");

        if (authenticationModel == null)
        {
            authenticationModel = new SynapseAuthenticationModel(applicationContext, isStaging);
        }
        else if (isStaging != authenticationModel.isStaging())
        {
            authenticationModel = new SynapseAuthenticationModel(applicationContext, isStaging);
        }

        try
        {
            // Any exception from getInstance is taken to mean it is not initialised, and the catch
            // initialises it with 0 and the current staging flag.
            CertAuthenticationModel.getInstance();
        }
        catch (Exception e)
        {
            CertAuthenticationModel.initialize(applicationContext, 0, isStaging);
        }

        return authenticationModel;
    }

    private SynapseAuthenticationModel authenticationModel;

    private ModelCache(Context context)
    {
        super();
        applicationContext = context.getApplicationContext();
    }

    /**
     * volatile is what lets the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile ModelCache instance;

    private Context applicationContext;

    private static long sLastToastTime;
    private static final long TOAST_INTERVAL_DELAY_MS = 5000;
}
