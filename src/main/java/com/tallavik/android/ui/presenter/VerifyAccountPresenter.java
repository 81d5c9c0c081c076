/*
 * Each action shows a non-cancellable wait dialog, runs its server call on the thread-pool
 * executor and reports back on the main thread. There the dialog is hidden before the view hears
 * the result. Failures are returned as values rather than thrown, so every outcome reaches
 * onPostExecute.
 */
package com.tallavik.android.ui.presenter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.core.UserDataV7;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.base.IntentFactory;
import com.tallavik.android.ui.view.VerifyAccountView;

/**
 * Resends the verification e-mail of the signed-in account (to view.emailToResend() when it names
 * one) and, on continue, checks with the server whether the address has been verified.
 */
public class VerifyAccountPresenter extends Presenter<VerifyAccountView> {

    public VerifyAccountPresenter(Context context, VerifyAccountView view) {
        super(context, view);
    }

    public void onResendEmail() {
        // Read on the main thread before the task starts; null selects the no-argument resend.
        final String email = mView.emailToResend();
        mView.showProgress(R.string.cux_generic_label_please_wait, R.string.cux_generic_label_please_wait, false);
        registerAsyncTask(new AsyncTask<Void, Void, Exception>() {
            @Override
            protected Exception doInBackground(Void... voids) {
                try {
                    CertAuthenticationModel model = CertAuthenticationModel.getInstance();
                    boolean sent = email == null ? model.ResendVerificationEmail() : model.ResendVerificationEmail(email);
                    // A false result becomes an Exception, so the view sees one failure path for
                    // both a refusal and an error.
                    return sent ? null : new Exception("verification e-mail not sent");
                } catch (Exception e) {
                    Log.e("exceptionCaught", "exception:" + e.getMessage());
                    // Any exception, including one from getInstance, is returned so it is
                    // delivered on the main thread.
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Exception e) {
                mView.hideProgress();
                if (e == null) {
                    mView.verificationResent();
                } else {
                    mView.verificationResendFailed(e);
                }
            }
        }, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches the user again; once the primary e-mail is verified the screen closes and the
     * landing page (if the app set one) opens.
     */
    public void onContinue() {
        mView.showProgress(R.string.cux_generic_label_please_wait, R.string.cux_generic_label_please_wait, false);
        // The task yields either a Boolean (verified or not) or the caught Exception, which
        // onPostExecute tells apart with instanceof.
        registerAsyncTask(new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                try {
                    UserDataV7 user = CertAuthenticationModel.getInstance().getAndSaveLoggedInUserData();
                    // An account without a primary e-mail counts as unverified and gives false.
                    return user.GetPrimaryEmail() != null && user.GetPrimaryEmail().Verified;
                } catch (Exception e) {
                    Log.e("exceptionCaught", "exception:" + e.getMessage());
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                mView.hideProgress();
                if (o instanceof Exception) {
                    // A failed fetch is reported through the same callback as a failed resend.
                    mView.verificationResendFailed((Exception) o);
                } else if (Boolean.TRUE.equals(o)) {
                    if (IntentFactory.getLandingPageIntent(mContext) != null) {
                        mContext.startActivity(IntentFactory.getLandingPageIntent(mContext));
                    }
                    mView.close();
                }
            }
        }, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
