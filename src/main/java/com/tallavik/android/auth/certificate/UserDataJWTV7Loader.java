package com.tallavik.android.auth.certificate;

import android.content.Context;
import android.util.Log;

import com.tallavik.android.auth.loaders.BaseTaskLoader;
import com.tallavik.android.core.InvalidTokenException;
import com.tallavik.android.core.NotLoggedInException;

/**
 * Delivers user data, or the exception instance on failure. Errors from fetching the profile are
 * returned, never thrown.
 */
public class UserDataJWTV7Loader extends BaseTaskLoader<Object>{
    private static final String TAG = "UserDataJWTV7Loader";
    private CertAuthenticationModel model;
    private boolean forceRefresh;
    public UserDataJWTV7Loader(final Context context) {
        super(context);
        model = CertAuthenticationModel.getInstance();
    }

    /**
     * With forceRefresh the profile is fetched even when the cached one is recent.
     */
    public UserDataJWTV7Loader(final Context context, boolean forceRefresh) {
        this(context);
        this.forceRefresh = forceRefresh;
    }

    @Override
    public Object loadInBackground() {

        long millSec = System.currentTimeMillis();
        try {
            // Unless a refresh is forced, a profile fetched less than 60 s (60 * 1000 ms) ago is
            // served from the cache instead of being fetched again.
            if (!forceRefresh && (millSec - model.getLastProfileUpdate()) < 60 * 1000){
                return model.getCachedLoggedInUserData();
            }
        } catch (NotLoggedInException e) {
            //is not logged in
            Log.e(TAG, Log.getStackTraceString(e));
            return e;
        }
        try {

            return model.getAndSaveLoggedInUserData();
        } catch (InvalidTokenException e){
            Log.e(TAG, Log.getStackTraceString(e));
            // An invalid token ends the session before the error is delivered.
            model.logout();
            return e;
        } catch (Exception e) {
            //system error
            Log.e(TAG, Log.getStackTraceString(e));
            return e;

        }

    }
    @Override
    public void deliverResult(final Object data) {
        super.deliverResult(data);
        if (data instanceof Exception){
            Log.e("UserDataLoaderv7", "userData error:" + ((Exception) data).getMessage());

        }
    }
}
