/*
 * Chooses the next screen when single sign-on is selected. startSSO reads the own account, records
 * whether it may use the app, and, if one exists, restarts the legacy account loader with this
 * presenter as its callbacks. onLoadFinished sends the user to the start screen only when the
 * loader delivers an Exception. Logging out, or having no own account, goes straight to the start
 * screen. Each of these navigations also finishes the current activity.
 */
package com.tallavik.android.ui.presenter;

import android.accounts.Account;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;

import com.tallavik.android.auth.certificate.Legacy2_4Loader;
import com.tallavik.android.auth.model.ModelCache;
import com.tallavik.android.auth.model.SynapseAuthenticationModel;
import com.tallavik.android.ui.activity.LogoutOrSSOScreen;
import com.tallavik.android.ui.activity.base.BaseActivity;
import com.tallavik.android.ui.base.IntentFactory;
import com.tallavik.android.ui.view.SSOSwitchView;

public class SelectionSSoPresenter extends Presenter<SSOSwitchView> implements LoaderManager.LoaderCallbacks<Object> {
    final static private String CONVERSION_KEY = "com.tallavik.cux.splash.conversion_needed";
    /**
     * One id is used both to create the loader and to recognise its results, so both places must
     * use the same value.
     */
    private final static int LEGACY_ACCOUNT_LOADER = 1339;
    private static final String TAG = SelectionSSoPresenter.class.getSimpleName();
    private SynapseAuthenticationModel mAuthModel;
    private LoaderManager mLoaderManager;
    private BaseActivity mActivity;
    long startTime;

    public SelectionSSoPresenter(BaseActivity activity, SSOSwitchView view) {
        super(activity, view);
        mActivity = activity;
        // This is the framework LoaderManager of the hosting activity, used by startSSO.
        mLoaderManager = mActivity.getLoaderManager();
        mAuthModel = ModelCache.getInstance(activity).getAuthenticationModel();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Creates the loader for the given id, or returns null for an unknown id.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader;
        switch (id) {
            case LEGACY_ACCOUNT_LOADER:
                // The loader is built with the presenter's context, which is the activity passed
                // to the constructor.
                loader = new Legacy2_4Loader(mContext);
                break;
            default:
                loader = null;
        }
        return loader;
    }

    /**
     * This method used to receive data return from loader
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The loader's id, set by restartLoader, selects which result is being handled.
        int id = loader.getId();
        switch (id) {
            case LEGACY_ACCOUNT_LOADER:
                if (data != null)
                {
                     // Only an Exception result triggers navigation. Other non-null data, and
                     // null, leave the current screen as it is.
                     if (data instanceof Exception) {
                        goToStartActivity();
                    }
                }
                else
                {
                    String s = "";
                }
                break;
        }
    }

    /**
     * This method used to reset loader results
     */
    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Starts the legacy account loader if an own account exists, otherwise goes to the start screen.
     */
    public void startSSO() {
        Account ossAcc = mAuthModel.getOwnAccount();
        // This runs before the null check, so it also receives null when no own account exists.
        mAuthModel.setAccountIsPermittedToUseApp(ossAcc);
        if (ossAcc != null) {
            // restartLoader discards any earlier loader with this id and starts a new load, so
            // calling startSSO again reloads instead of returning a cached result. The return
            // keeps the start-screen fallback from running.
            mLoaderManager.restartLoader(LEGACY_ACCOUNT_LOADER, null, this);
            return;
        }

        goToStartActivity();
    }

    public void onLoggedOut() {
        goToStartActivity();
    }

    private void gotoCreate() {
        // mActivity must be a LogoutOrSSOScreen, or this cast throws.
        Intent landingActivityIntent = ((LogoutOrSSOScreen) mActivity).getLandingActivityIntent();
        Intent intent = IntentFactory.CreateRazerIdIntent(mContext, landingActivityIntent);
        mActivity.startActivity(intent);
        finishActivity();
    }

    private void goToStartActivity() {
        // The start screen is launched first, then this activity is finished without a transition
        // animation.
        mContext.startActivity(IntentFactory.createStartIntent(mContext));
        finishActivity();
    }

    public void startNextActivity() {
    }
}
