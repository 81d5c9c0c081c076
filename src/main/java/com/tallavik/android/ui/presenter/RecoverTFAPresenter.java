/*
 * Runs two-factor recovery actions for a RecoverTFAView. sendRecoveryEmail asks the authentication
 * model to email recovery instructions. resendSMS requests a new SMS code and returns the new
 * transaction id. Each uses an anonymous thread-pool AsyncTask that returns either the model's
 * result or the exception it caught. onPostExecute hides the matching progress and calls error or
 * the matching success callback.
 */
package com.tallavik.android.ui.presenter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.tallavik.android.auth.model.ModelCache;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.view.RecoverTFAView;

import java.io.IOException;

public class RecoverTFAPresenter extends Presenter<RecoverTFAView> {
    public RecoverTFAPresenter(Context context, RecoverTFAView view) {
        super(context, view);
    }

    /**
     * id is both captured and passed as an argument; doInBackground uses the captured copy.
     */
    public void sendRecoveryEmail(final String id) {
        new AsyncTask<String, Void, Object>() {
            @Override
            protected Object doInBackground(String... s) {
                try {
                    // Any exception is caught and returned so the UI thread can report it.
                    Boolean sent = ModelCache.getInstance(mContext).getAuthenticationModel().sendRecoveryEmail(id);
                    return sent;
                } catch (Exception e) {
                    Log.e("exceptionCaught", "exception:" + e.getMessage());
                    return e;
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mView.sendEmailShowProgress();
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                mView.sendEmailHideProgress();
                // An exception's message goes to error. Any other result goes to
                // sendEmailSuccessful.
                if (o instanceof Exception) {
                    mView.error(((Exception) o).getMessage());
                } else {
                    mView.sendEmailSuccessful();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id);
    }

    public void resendSMS(String transactionId) {
        new AsyncTask<String, String, Object>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mView.resendSMSShowProgress();
            }

            @Override
            protected Object doInBackground(String... strings) {
                try {
                    // "tfa-login" is passed as the second argument to resend2FA. The String it
                    // returns is the new transaction id for the next SMS check.
                    String newtransactionId = ModelCache.getInstance(mContext).getAuthenticationModel().resend2FA(strings[0], "tfa-login");
                    return newtransactionId;
                } catch (Exception e) {
                    Log.e("exceptionCaught", "exception:" + e.getMessage());
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                mView.resendSMSHideProgress();
                if (o instanceof Exception) {
                    // An IOException shows the localized disconnected text; other exceptions show
                    // their own message.
                    if (o instanceof IOException)
                        mView.error(mContext.getString(R.string.cux_toast_text_error_network_disconnected));
                    else
                        mView.error(((Exception) o).getMessage());
                } else {
                    // A non-exception result is the String from resend2FA, so this cast holds.
                    mView.resendSMSSuccessful((String) o);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, transactionId);
    }
}
