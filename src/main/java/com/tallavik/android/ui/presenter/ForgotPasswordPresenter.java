/*
 * Sends a password-reset email to the address entered in a ForgotPasswordView. onSendReminderMail
 * disables the button, shows a progress dialog and registers a ResetPasswordAsyncTask, which
 * cancels any tasks registered earlier. The task then runs with the email. Its result, or the
 * exception it caught, is turned into one of four view outcomes.
 */
package com.tallavik.android.ui.presenter;

import android.app.Activity;
import android.os.AsyncTask;

import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.model.InvalidEmailException;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.view.ForgotPasswordView;

import java.io.IOException;

public class ForgotPasswordPresenter extends Presenter<ForgotPasswordView> {

    private static final String TAG = ForgotPasswordPresenter.class.getSimpleName();

    public ForgotPasswordPresenter(Activity activity, ForgotPasswordView view) {
        super(activity, view);
    }

    public void onSendReminderMail() {
        mView.enableSendEmailButton(false);
        mView.showProgress(R.string.cux_generic_label_please_wait, R.string.cux_forget_password_label_sending_reset_email, false);
        // Passing true cancels and forgets every task registered earlier on this presenter before
        // this one is added.
        ResetPasswordAsyncTask task = registerAsyncTask(new ResetPasswordAsyncTask(), true);
        // The email is read on the UI thread and arrives in doInBackground as args[0]. execute
        // uses the default serial executor.
        task.execute(mView.getEmail());

    }

    private class ResetPasswordAsyncTask extends AsyncTask<String, Void, Object> {
        @Override
        protected Object doInBackground(String... args) {
            try {
                return CertAuthenticationModel.getInstance().ResetPassword(args[0]);
            } catch (IOException e) {
                return e;
            } catch (InvalidEmailException e) {
                return e;
            } catch (UnknownError e) {
                // any other refusal of the server: reported as a failed reset, not a crash
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // The button and progress are restored first, whatever the result.
            mView.enableSendEmailButton(true);
            mView.hideProgress();
            if (result instanceof Boolean) {
                mView.resetLinkSent();
            } else if (result instanceof InvalidEmailException) {
                // A missing account, a network failure and any other outcome each map to their own
                // view message.
                mView.userNotFound();
            } else if (result instanceof IOException) {
                mView.noNetwork();
            } else {
                mView.resetLinkFailed();
            }
        }
    }
}
