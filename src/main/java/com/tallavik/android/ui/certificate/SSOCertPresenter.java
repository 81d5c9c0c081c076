/*
 * Drives Legacy2_4Loader through the activity's LoaderManager under loader id 1000, with this
 * presenter as the callbacks. onCreate() starts the loader. start() runs it again only when
 * CertAuthenticationModel reports a logged-in state with no active auth certificate.
 */
package com.tallavik.android.ui.certificate;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.certificate.Legacy2_4Loader;
import com.tallavik.android.auth.model.ModelCache;
import com.tallavik.android.auth.model.SynapseAuthenticationModel;
import com.tallavik.android.ui.activity.base.BaseActivity;
import com.tallavik.android.ui.presenter.Presenter;
import com.tallavik.android.ui.view.certificate.LegacyConverterView;

public class SSOCertPresenter extends Presenter<LegacyConverterView> implements LoaderManager.LoaderCallbacks<Object> {
    private static final int LOADER_LEGACY_COVERTER = 1000;
    private LoaderManager mLoaderManager;
    private SynapseAuthenticationModel mSynapseAuthenticationModel;

    public SSOCertPresenter(final BaseActivity activity, final LegacyConverterView view) {
        super(activity, view);
        this.mLoaderManager = activity.getLoaderManager();
        this.mSynapseAuthenticationModel = ModelCache.getInstance(this.mContext).getAuthenticationModel();
    }

    public void onCreate() {
        super.onCreate();
        // The id 1000 equals LOADER_LEGACY_COVERTER and must match the case in onCreateLoader, or
        // no loader is built.
        this.mLoaderManager.initLoader(1000, null, this);
    }

    /**
     * Returns null for any id other than 1000.
     */
    public Loader<Object> onCreateLoader(final int id, final Bundle args) {
        Loader<Object> l = null;
        switch (id) {
            case 1000:
                l = new Legacy2_4Loader(this.mContext);
                break;
        }
        return l;
    }

    public void onLoadFinished(final Loader<Object> loader, final Object data) {
        switch (loader.getId()) {
            case 1000:
                break;
        }
    }

    public void onLoaderReset(final Loader<Object> loader) {
    }


    public void start(boolean hasCertCheck) {
        if (CertAuthenticationModel.getInstance().isLoggedInAndNoActiveAuthCert()) {
            // restartLoader discards any existing loader with this id and builds a new one through
            // onCreateLoader, so the conversion runs again.
            this.mLoaderManager.restartLoader(1000, null, this);
        }
    }
}
