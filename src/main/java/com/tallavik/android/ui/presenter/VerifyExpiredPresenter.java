/*
 * Each action runs its server call on the thread-pool executor and branches on the result in
 * onPostExecute on the main thread. Resending uses the registration key given at construction and
 * reports back by status code. Continuing clears any shown error and attempts a sign-in. It then
 * maps the outcome onto the view: an unverified login ID, a two-factor demand, a network failure,
 * any other exception, or a returned status.
 */
package com.tallavik.android.ui.presenter;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.tallavik.android.auth.model.ModelCache;
import com.tallavik.android.auth.model.SynapseAuthenticationModel;
import com.tallavik.android.core.LoginIDNotVerifiedException;
import com.tallavik.android.core.Requires2FaException;
import com.tallavik.android.core.models.Data;
import com.tallavik.android.core.models.RequireTFA;
import com.tallavik.android.ui.view.VerifyExpiredView;

import java.io.IOException;

/**
 * The "verification expired" screen: resends the verification e-mail for the registration key,
 * and on continue signs in again with the e-mail and password the screen holds, to learn whether
 * the address has been verified meanwhile.
 */
public class VerifyExpiredPresenter extends Presenter<VerifyExpiredView> {
    private final String mRegistrationKey;
    private final SynapseAuthenticationModel mAuthModel;

    public VerifyExpiredPresenter(Activity activity, VerifyExpiredView view, String registrationKey) {
        super(activity, view);
        mRegistrationKey = registrationKey;
        // Taken once from the activity's model cache, so both actions share the same
        // authentication model.
        mAuthModel = ModelCache.getInstance(activity).getAuthenticationModel();
    }

    public void onResendEmail() {
        registerAsyncTask(new AsyncTask<Void, Void, SynapseAuthenticationModel.Status>() {
            @Override
            protected SynapseAuthenticationModel.Status doInBackground(Void... voids) {
                return mAuthModel.ResendVerificationEmailWithRegistrationKey(mRegistrationKey);
            }

            @Override
            protected void onPostExecute(SynapseAuthenticationModel.Status status) {
                // Any code other than OK is passed to the view, with the whole status, as a resend
                // failure.
                if (status.code == SynapseAuthenticationModel.Code.OK) {
                    mView.verificationResent();
                } else {
                    mView.verificationResendFailed(status);
                }
            }
        }, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void onContinue() {
        // Cleared before the attempt so an earlier message does not stay visible over the new
        // result.
        mView.hideErrorMessage();
        registerAsyncTask(new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                try {
                    return mAuthModel.LoginWithEmail(mView.getEmail(), mView.getPassword(), null,
                            mView.getToSReadToken(), mView.getTosFinalToken());
                } catch (Exception e) {
                    Log.e("exceptionCaught", "exception:" + e.getMessage());
                    return e;
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object o) {
                // The specific exception types are tested before the general Exception branch;
                // moving that branch up would send every failure to onLoginFailed.
                if (o instanceof LoginIDNotVerifiedException) {
                    mView.stillUnverified();
                } else if (o instanceof Requires2FaException) {
                    mView.show2FaDialog(new RequireTFA((Requires2FaException) o));
                } else if (o instanceof IOException) {
                    mView.noNetwork();
                } else if (o instanceof Exception) {
                    // Any other exception is reported as an AUTHENTICATION status carrying the
                    // exception's message.
                    mView.onLoginFailed(new SynapseAuthenticationModel.Status(SynapseAuthenticationModel.Code.AUTHENTICATION, ((Exception) o).getMessage()));
                } else {
                    // A result that is not an exception is the sign-in Pair. Only its status is
                    // used here, and the Data half is ignored.
                    SynapseAuthenticationModel.Status status = ((Pair<SynapseAuthenticationModel.Status, Data>) o).first;
                    if (status.code == SynapseAuthenticationModel.Code.OK) {
                        mView.onLoginSuccess();
                    } else {
                        mView.onLoginFailed(status);
                    }
                }
            }
        }, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
