/*
 * Completes a second-factor login step, either with an SMS code or with an authenticator code.
 * Each method starts an anonymous AsyncTask on the thread pool, passing the code and ids as
 * arguments, and calls the CertAuthenticationModel singleton. Every failure is turned into a
 * message String. onPostExecute shows a String as an error and an AuthData as success, then hides
 * the progress. When the model reports that another 2FA step is needed, new ids are pushed into
 * the view so the next attempt uses them.
 */
package com.tallavik.android.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.core.AuthenticationException;
import com.tallavik.android.core.LoginIDNotVerifiedException;
import com.tallavik.android.core.Requires2FaException;
import com.tallavik.android.core.models.AuthData;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.view.InputTFAView;

import java.io.IOException;

public class InputTFAPresenter extends Presenter<InputTFAView> {
    public InputTFAPresenter(Context context, InputTFAView view) {
        super(context, view);
    }

    /**
     * The argument order is strings[0] = code, strings[1] = transaction id, strings[2] = machine
     * id. isLoginOnNewMachine and optionalAuthid are captured as finals.
     */
    public void veririfyWithSMS(final boolean isLoginOnNewMachine, String code, String transactionid, String machineid, final String optionalAuthid) {
        new AsyncTask<String, Void, Object>() {
            @Override
            protected Object doInBackground(String... strings) {
                try {
                    return CertAuthenticationModel.getInstance().login2FASMS(isLoginOnNewMachine, strings[0], strings[1], strings[2], optionalAuthid);
                } catch (LoginIDNotVerifiedException e) {
                    Log.e("exceptionCaught", "exception:" + e.getMessage());
                    // Failures come back as message Strings so onPostExecute can show them through
                    // error().
                    return e.getMessage();

                } catch (Requires2FaException e) {
                    // The exception carries fresh transaction and auth ids, which are stored in
                    // the view for the next try. These view setters are called from the background
                    // thread.
                    mView.setNewTransactionId(e.getTransactionId());
                    mView.setNewAuthId(e.getAuthId());
                    // Returning the wrong-code text makes onPostExecute show it as an error.
                    return mContext.getString(R.string.cux_wrong_code);
                } catch (AuthenticationException e) {
                    Log.e("exceptionCaught", "exception:" + e.getMessage());
                    return e.getMessage();
                } catch (IOException e) {
                    Log.e("exceptionCaught", "exception:" + e.getMessage());
                    return e.getMessage();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the UI thread before doInBackground starts.
                mView.showProgress();
            }

            @Override
            protected void onPostExecute(Object s) {
                super.onPostExecute(s);


                // If the view is an Activity that is finishing, the method returns early and
                // hideProgress is not called.
                if (mView != null && mView instanceof Activity && ((Activity) mView).isFinishing())
                    return;
                // A String goes to error and an AuthData to success. Any other result, including
                // null, triggers neither and only hides the progress.
                if (s != null && s instanceof String)
                    mView.error((String) s);
                else if (s != null && s instanceof AuthData) {
                    mView.success((AuthData) s);
                }
                mView.hideProgress();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, code, transactionid, machineid);
    }

    /**
     * The argument order is strings[0] = code, strings[1] = authID, strings[2] = machineId. The
     * transaction id is captured instead of passed.
     */
    public void verifyWithAuthenticator(final boolean isLoginOnNewMachine, String code, String authID, String machineId, final String transactionId) {
        new AsyncTask<String, Void, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mView.showProgress();
            }

            @Override
            protected Object doInBackground(String... strings) {
                try {
                    AuthData authData = CertAuthenticationModel.getInstance().login2FAAuthenticator(isLoginOnNewMachine, strings[0], strings[1], strings[2], transactionId);
                    String s = "";
                    return authData;
                } catch (LoginIDNotVerifiedException e) {
                    Log.e("exceptionCaught", "exception:" + e.getMessage());
                    return e.getMessage();

                } catch (Requires2FaException e) {
                    Log.e("exceptionCaught", "exception:" + e.getMessage());
                    // Only the auth id is refreshed here; the SMS path also stores a new
                    // transaction id.
                    mView.setNewAuthId(e.getAuthId());
                    return mContext.getString(R.string.cux_wrong_code);
                } catch (AuthenticationException e) {
                    Log.e("exceptionCaught", "exception:" + e.getMessage());
                    return e.getMessage();
                } catch (IOException e) {
                    Log.e("exceptionCaught", "exception:" + e.getMessage());
                    return e.getMessage();
                }
            }

            @Override
            protected void onPostExecute(Object s) {
                super.onPostExecute(s);
                // If the hosting Activity is finishing, the view is not touched and the progress
                // is left as it is.
                if (mView != null && mView instanceof Activity && ((Activity) mView).isFinishing())
                    return;
                if (s != null && s instanceof String)
                    mView.error((String) s);
                else if (s != null && s instanceof AuthData) {
                    mView.success((AuthData) s);
                }
                mView.hideProgress();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, code, authID, machineId);
    }
}
