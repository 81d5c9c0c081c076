/*
 * Submits a password change off the main thread and maps the outcome onto view callbacks. save
 * passes the existing and new password from the view, together with the cached signed-in profile,
 * to the SDK's user-data update. It returns either the profile's primary e-mail login or the
 * caught exception, and onPostExecute branches on that object's runtime type. CopException error
 * codes add cases that the e-mail presenter does not have.
 */
package com.tallavik.android.ui.presenter;

import android.content.Context;
import android.os.AsyncTask;

import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.core.CopException;
import com.tallavik.android.core.RazerUser;
import com.tallavik.android.core.SynapseSDK;
import com.tallavik.android.core.UnauthorizedException;
import com.tallavik.android.core.UsageException;
import com.tallavik.android.core.UserDataV7;
import com.tallavik.android.core.WSException;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.view.ChangePasswordView;

import java.io.IOException;

public class ChangePasswordPresenter extends Presenter<ChangePasswordView>
{
    public ChangePasswordPresenter(Context context, ChangePasswordView view)
    {
        super(context, view);
    }

    /**
     * Shows progress and then runs the update on the pool executor; the argument order below
     * decides which password is which.
     */
    public void save()
    {
        new AsyncTask<String, String, Object>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                mView.showProgress();
            }

            @Override
            protected Object doInBackground(String... params)
            {
                // The signed-in account's profile is put back with both passwords; the account's
                // e-mail address is the success value.
                try
                {
                    CertAuthenticationModel model = CertAuthenticationModel.getInstance();
                    UserDataV7 data = model.getCachedLoggedInUserData();
                    // params[0] is the existing password and params[1] the new one, matching the
                    // order of the execute arguments.
                    SynapseSDK.GetInstance().PutUserDataV7(new RazerUser(model.getLoggedInUUid(), model.getLoggedInJWTToken(), null, null, null),
                            params[0], params[1], data);
                    // If the cached profile is null, the exception thrown by this step is returned
                    // and, matching no branch in onPostExecute, ends as the generic update-failure
                    // text.
                    return data.GetPrimaryEmail().Login;
                }
                catch (Exception ex)
                {
                    // No token refresh is tried here; every failure, an unauthorized one included,
                    // goes straight back to onPostExecute.
                    return ex;
                }
            }

            @Override
            protected void onPostExecute(Object o)
            {
                super.onPostExecute(o);

                if (o instanceof String)
                {
                    mView.saved((String) o);
                }
                else
                {
                    String error = mContext.getString(R.string.cux_v5_unable_to_update_profile);

                    if (o instanceof Exception)
                    {
                        // A network failure shows the no-network state and returns without calling
                        // onError or hideProgress.
                        if (o instanceof IOException)
                        {
                            error = mContext.getString(R.string.cux_toast_text_error_network_disconnected);
                            mView.noNetwork();
                            return;
                        }
                        else if (o instanceof UsageException)
                        {
                            error = mContext.getString(R.string.cux_login_unknown_error_msg);
                        }
                        else if (o instanceof UnauthorizedException)
                        {
                            // An unauthorized result goes to the view's unauthorized handler and
                            // returns before onError.
                            error = mContext.getString(R.string.cux_loginsso_invalid_token);
                            mView.unauthorized();
                            return;
                        }
                        else if (o instanceof WSException)
                        {
                            String ex = ((WSException) o).getMessage();

                            if (ex != null)
                            {
                                // Only the "value already exists" phrase is checked here, not the
                                // "Account Already exists" variant used for e-mail changes.
                                if (ex.contains("value already exists"))
                                {
                                    error = mContext.getString(R.string.cux_v5_email_already_taken);
                                }
                                else if (ex.contains("Invalid Email"))
                                {
                                    error = mContext.getString(R.string.cux_v4_invalid_email);
                                }
                                else
                                {
                                    error = mContext.getString(R.string.cux_v5_unable_to_update_profile);
                                }
                            }
                            else
                            {
                                error = mContext.getString(R.string.cux_v5_unable_to_update_profile);
                            }
                        }
                        else if (o instanceof CopException)
                        {
                            CopException ce = (CopException) o;
                            // The first error's code decides the outcome. With 4004 the view is
                            // told the current password is wrong and the invalid-password text is
                            // still shown. 3801 is handled like a network failure. Any other code
                            // shows the exception message, unless it contains the connect-failure
                            // phrase.
                            int errorCode = ce.GetFirstError().GetErrorCode();

                            if (errorCode == 4004)
                            {
                                error = mContext.getString(R.string.cux_v5_invalid_password);
                                mView.invalidCurrentPassword();
                            }
                            else if (errorCode == 3801)
                            {
                                mView.noNetwork();
                                return;
                            }
                            else
                            {
                                error = ce.getMessage();

                                if (error.contains("Could not connect to server"))
                                {
                                    mView.noNetwork();
                                    return;
                                }
                            }
                        }
                    }

                    // Reached with the generic text, the usage-error text, a WSException-derived
                    // text, the invalid-password text or a CopException message.
                    mView.onError(error);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mView.existingPasswordValue(), mView.newPasswordValue());
    }
}
