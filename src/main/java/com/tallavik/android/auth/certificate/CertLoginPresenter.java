/*
 * Adds certificate-based login to the login presenter through three entry points: an
 * email/password login, a login from a cop value and uuid, and a raw GET whose response is handed
 * to the view. The two `AsyncTask` flows run their network work on the thread pool and report back
 * on the UI thread through the login view. Results travel as a plain `Object` that is either a
 * payload or an `Exception`, and each `onPostExecute` branches on that type. A successful
 * email/password login records SIGNIN in the shared preferences.
 */
package com.tallavik.android.auth.certificate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.tallavik.android.auth.presenter.OOBELoginPresenter;
import com.tallavik.android.auth.utils.ConfigurationHelper;
import com.tallavik.android.auth.view.OOBEView;
import com.tallavik.android.core.ApiRequestHelper;
import com.tallavik.android.core.WSException;

public class CertLoginPresenter extends OOBELoginPresenter {
    public CertLoginPresenter(Context context, OOBEView loginView) {
        super(context, loginView);
    }

    /**
     * Fetches `getUrl` in the background; the task ignores its `params` and reads the captured
     * `getUrl` instead.
     */
    public void getRazerTokenFromResponse(final String getUrl)
    {
        new AsyncTask<String, Void, Object>() {
            @Override
            protected Object doInBackground(String... params) {
                try {
                    String responses = ApiRequestHelper.rawGet(getUrl, 200, null, null);
                    System.out.println("");
                    return responses;
                } catch (WSException e)
                {
                    e.printStackTrace();
                    Object result = e;
                    // a 202 asking for linking or TOS carries the response to pass on
                    if (((WSException) e).code == 202
                            && (e.getMessage().contains("linking_required") || e.getMessage().contains
                            ("tos_required"))) {
                        result = e.getMessage();
                    }
                    return result;
                }
                catch (Exception x)
                {
                    return x;
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // A String means either the raw GET body or the message of a 202 linking/TOS
                // response; both go to `onNonSDKSSI`, and every other result is treated as an
                // `Exception`.
                if (o instanceof String)
                {
                    getLoginView().onNonSDKSSI((String) o);
                } else
                    getLoginView().onLoginFailedGeneral(((Exception) o).getMessage());

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getUrl);

    }

    /**
     * Starts the login asynchronously and returns true at once, before any network work has
     * finished; the outcome arrives later through `respondBasedOnReturn`.
     */
    public boolean startLoginUsingCop(final String cop,final  String uuid)
    {
        new AsyncTask<String, Void, Object>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (getLoginView() != null) {
                    getLoginView().onLoginStart();
                }
            }

            @Override
            protected Object doInBackground(String... params) {
                try {
                    // `params[0]` and `params[1]` are the cop and uuid passed to
                    // `executeOnExecutor`, in that order; the remaining arguments are fixed null
                    // and empty strings.
                    Object result = createSignedCertCopToken(params[0], params[1], null, "", "", "");
                    System.out.print("");
                    return result;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                   return e;
                }
            }

            @Override
            protected void onPostExecute(final Object o) {
                super.onPostExecute(o);

                // A cancelled task or an activity that can no longer take UI changes drops the
                // result silently, so the view gets no callback in those cases.
                if (isCancelled()) {
                    return;
                }

                if (!canActivityAcceptUIChanges()) {
                    return;
                }
                respondBasedOnReturn(o);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cop,uuid);
        return true;
    }

    @Override
    protected Object onExecuteLogin(String email, String password, String pin, String tosReadKey, String tosConsentKey, String did) {
        Object result = null;
        try
        {
            result = createSignedCertEmailPassword(email, password, did, tosReadKey, tosConsentKey);

            // Reached only when `createSignedCertEmailPassword` did not throw, so a failed login
            // leaves the stored authentication method unchanged.
            SharedPreferences.Editor e = ConfigurationHelper.getInstance(mContext).getPreferences().edit();
            e.putString("AUTHENTICATION_METHOD", AUTHENTICATION_METHOD.SIGNIN.toString());
            e.commit();
        }
        catch (Exception e)
        {
            Log.e(TAG, Log.getStackTraceString(e));
            result=e;
        }
        return result;
    }

    private static final String TAG="CertLoginPresenter";
}
