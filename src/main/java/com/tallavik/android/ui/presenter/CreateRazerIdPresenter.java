/*
 * Drives a screen that saves an ID and/or a nickname through two loaders, then moves on to the
 * landing page. Both loaders are registered when the presenter is built. Each onResume restarts
 * the existence check, which skips ahead if it reports true. onSaveId captures the enabled fields
 * from the view before restarting the save loader. Results arrive in onLoadFinished, which
 * advances when the save status is OK and otherwise hands the status to the view.
 */
package com.tallavik.android.ui.presenter;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.model.ModelCache;
import com.tallavik.android.auth.model.SynapseAuthenticationModel;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.activity.CuxV2ActivityCreateRazerId;
import com.tallavik.android.ui.activity.base.BaseActivity;
import com.tallavik.android.ui.base.IntentFactory;
import com.tallavik.android.ui.loaders.CheckRazerIdExistsLoader;
import com.tallavik.android.ui.loaders.RazerIDNicknameLoader;
import com.tallavik.android.ui.model.AndroidConnectivityModel;
import com.tallavik.android.ui.view.CreateRazerIdView;

public class CreateRazerIdPresenter extends Presenter<CreateRazerIdView> implements LoaderManager.LoaderCallbacks<Object>
{
    private static final String TAG = CreateRazerIdPresenter.class.getSimpleName();
    /**
     * Both loader ids must stay distinct, because onCreateLoader and onLoadFinished switch on
     * them.
     */
    private static final int SET_ID_NICKNAME_LOADER = 7734;
    private static final int CHECK_RAZER_ID_EXISTS_LOADER = 7735;

    private BaseActivity mActivity;
    private LoaderManager mLoaderManager;

    /**
     * Field initializers run after super(activity, view) and before the rest of the constructor
     * body, so they see whatever the base constructor has set.
     */
    private SynapseAuthenticationModel mAuthModel = ModelCache.getInstance(mContext).getAuthenticationModel();
    private SynapseAuthenticationModel mCheckRazerIdExistsAuthModel;
    private AndroidConnectivityModel mConnectivityModel = new AndroidConnectivityModel(mContext);

    private String mID;
    private String mNickname;


    public CreateRazerIdPresenter(BaseActivity activity, CreateRazerIdView view)
    {
        super(activity, view);
        mActivity = activity;
        mLoaderManager = activity.getLoaderManager();
        // initLoader builds each loader through onCreateLoader at this point, while
        // mCheckRazerIdExistsAuthModel, mID and mNickname are still null.
        mLoaderManager.initLoader(SET_ID_NICKNAME_LOADER, null, this);
        mLoaderManager.initLoader(CHECK_RAZER_ID_EXISTS_LOADER, null, this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The auth model is copied in before the restart because onCreateLoader reads this field
        // when it builds the new check loader.
        mCheckRazerIdExistsAuthModel = mAuthModel;
        mLoaderManager.restartLoader(CHECK_RAZER_ID_EXISTS_LOADER, null, this);
    }


    /* PUBLIC METHODS */

    public void onSaveId()
    {
        ((InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                (mActivity.getCurrentFocus() == null) ? null : mActivity.getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        // When offline, no progress is shown and the view gets a NO_NETWORK status with an empty
        // message.
        if (!mConnectivityModel.isNetworkConnected())
        {
            SynapseAuthenticationModel.Status status = new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.NO_NETWORK, "");
            mView.saveFailed(status);
        }
        else
        {
            int labelResId = 0;
            boolean cancellable = false;

            // This cast requires the hosting activity to be a CuxV2ActivityCreateRazerId; any
            // other BaseActivity throws ClassCastException.
            CuxV2ActivityCreateRazerId activity = (CuxV2ActivityCreateRazerId) mActivity;

            // Both fields enabled gives the combined label, and only the ID gives the ID label.
            // Every other case, including neither field enabled, gets the nickname label.
            if (activity.mNicknameEnabled && activity.mRazerIdEnabled)
            {
                labelResId = R.string.cux_label_saving_razer_idnickname;
            }
            else if (!activity.mNicknameEnabled && activity.mRazerIdEnabled)
            {
                labelResId = R.string.cux_label_saving_razer_id;
            }
            else
            {
                labelResId = R.string.cux_label_saving_razer_nickname;
            }

            mActivity.showProgress(R.string.cux_generic_label_please_wait, labelResId, cancellable);

            // A disabled field keeps its previous value, which is null unless an earlier save set
            // it.
            if (activity.mRazerIdEnabled)
            {
                mID = mView.getRazerId();
            }

            if (activity.mNicknameEnabled)
            {
                mNickname = mView.getRazerNickname();
            }

            // restartLoader creates a new loader from mID and mNickname, so both must be captured
            // before this call.
            mLoaderManager.restartLoader(SET_ID_NICKNAME_LOADER, null, this);
        }
    }

    public void onSkipClick()
    {
        Log.v(TAG, "onSkipClick");
        goToNextStep();
    }

    private void goToNextStep()
    {
        // With no landing-page intent, the presenter just finishes the activity.
        if (IntentFactory.getLandingPageIntent(mContext) != null)
        {
            mContext.startActivity(IntentFactory.getLandingPageIntent(mContext));
        }

        finishActivity();
    }

    public boolean logout()
    {
        return CertAuthenticationModel.getInstance().logout();
    }

    /* LoaderCallbacks METHODS */

    @Override
    public Loader onCreateLoader(int id, Bundle args)
    {
        // Any other id yields null.
        switch (id)
        {
            case CHECK_RAZER_ID_EXISTS_LOADER:
                return new CheckRazerIdExistsLoader(mContext, mCheckRazerIdExistsAuthModel);

            case SET_ID_NICKNAME_LOADER:
                return new RazerIDNicknameLoader(mContext, mID, mNickname);
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        int loaderId = loader.getId();

        switch (loaderId)
        {
            case CHECK_RAZER_ID_EXISTS_LOADER:
            {
                // A null or false result leaves the user on this screen.
                Boolean exists = (Boolean) data;
                if (exists != null && exists)
                {
                    goToNextStep();
                }
            }
            break;

            case SET_ID_NICKNAME_LOADER:
            {
                SynapseAuthenticationModel.Status status = (SynapseAuthenticationModel.Status) data;
                // Any code other than OK, NO_NETWORK included, goes to saveFailed with the full
                // status.
                if (status.code == SynapseAuthenticationModel.Code.OK)
                {
                    goToNextStep();
                }
                else
                {
                    mView.saveFailed(status);
                }
            }
            break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader)
    {

    }
}
