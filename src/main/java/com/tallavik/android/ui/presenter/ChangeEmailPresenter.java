/*
 * Runs e-mail removal and e-mail change on a pool thread and turns the outcome into view
 * callbacks. Each method reads the address from the view when it starts, calls the certificate
 * authentication model in doInBackground and returns either a success value or the caught
 * exception as a plain Object. onPostExecute then branches on that object's runtime type. On
 * UnauthorizedException the background step also attempts a token refresh and logs out if the
 * refresh token is rejected, yet still reports the original exception. A successful call stores
 * freshly loaded user data in Constants.cachedAccountData.
 */
package com.tallavik.android.ui.presenter;

import android.content.Context;
import android.os.AsyncTask;

import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.model.ModelCache;
import com.tallavik.android.core.InvalidRefreshTokenException;
import com.tallavik.android.core.NotLoggedInException;
import com.tallavik.android.core.ServerErrorException;
import com.tallavik.android.core.UnauthorizedException;
import com.tallavik.android.core.UsageException;
import com.tallavik.android.core.UserDataV7;
import com.tallavik.android.core.WSException;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.utils.Constants;
import com.tallavik.android.ui.view.ChangeEmailView;

import java.io.IOException;

public class ChangeEmailPresenter extends Presenter<ChangeEmailView>
{
    public ChangeEmailPresenter(Context context, ChangeEmailView view)
    {
        super(context, view);
    }

    /**
     * Removes the address shown in the view. Unlike save, no progress indicator is shown before
     * the work starts.
     */
    public void remove()
    {
        new AsyncTask<String, String, Object>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(String... params)
            {
                // This is mView.emailValue(), read on the calling thread when the task is
                // executed.
                String email = params[0];

                try
                {
                    CertAuthenticationModel.getInstance().removeEmail(email);
                    // The success value is the user data reloaded after removal; its type is what
                    // lets onPostExecute tell it apart from a returned exception.
                    return ModelCache.getInstance(mContext).getAuthenticationModel().getUserDataV7();
                }
                catch (Exception ex)
                {
                    // The refresh result is not used here. Its own checked failures are printed
                    // and swallowed, and the original exception is returned either way.
                    if (ex instanceof UnauthorizedException)
                    {
                        try
                        {
                            ModelCache.getInstance(mContext).getAuthenticationModel().refreshAndGetAccessToken();
                        }
                        catch (NotLoggedInException e)
                        {
                            e.printStackTrace();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        catch (InvalidRefreshTokenException e)
                        {
                            e.printStackTrace();
                            // A rejected refresh token ends the session entirely.
                            CertAuthenticationModel.getInstance().logout();
                        }
                        catch (ServerErrorException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    return ex;
                }
            }

            @Override
            protected void onPostExecute(Object o)
            {
                super.onPostExecute(o);

                if (o instanceof UserDataV7)
                {
                    // The cache is written on the main thread here, whereas save writes it from
                    // the worker thread.
                    Constants.cachedAccountData = (UserDataV7) o;
                    mView.removed();
                }
                else
                {
                    // This generic text stays in place for any result that matches no branch
                    // below, including a null result.
                    String error = mContext.getString(R.string.cux_v5_unable_to_update_profile);

                    if (o instanceof Exception)
                    {
                        // Network failures skip onError: the view hides progress and shows its
                        // no-network state instead.
                        if (o instanceof IOException)
                        {
                            mView.hideProgress();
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
                            // no error text is shown.
                            error = mContext.getString(R.string.cux_loginsso_invalid_token);
                            mView.unauthorized();
                            return;
                        }
                        else if (o instanceof WSException)
                        {
                            // Case-sensitive substring checks on the server message pick the text.
                            // Either "already exists" phrase gives the address-taken text,
                            // "Invalid Email" gives the invalid-address text, and any other
                            // message or a null message gives the generic update failure.
                            String ex = ((WSException) o).getMessage();

                            if (ex != null)
                            {
                                if (ex.contains("value already exists") || ex.contains("Account Already exists"))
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
                    }

                    // Reached for UsageException, WSException, any other exception type, or a null
                    // result.
                    mView.onError(error);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mView.emailValue());
    }

    /**
     * Shows progress, then changes the address and caches the reloaded user data on the worker
     * thread. The success value is the submitted address itself.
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
                try
                {
                    String email = params[0];

                    CertAuthenticationModel.getInstance().changeEmail(email);
                    // The change request has already been sent when this reload runs, so a failure
                    // in the reload is still reported as an error.
                    Constants.cachedAccountData = ModelCache.getInstance(mContext).getAuthenticationModel().getUserDataV7();

                    return email;
                }
                catch (Exception ex)
                {
                    // Uses the same refresh-then-return-the-original-exception handling as remove.
                    if (ex instanceof UnauthorizedException)
                    {
                        try
                        {
                            ModelCache.getInstance(mContext).getAuthenticationModel().refreshAndGetAccessToken();
                        }
                        catch (NotLoggedInException e)
                        {
                            e.printStackTrace();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        catch (InvalidRefreshTokenException e)
                        {
                            e.printStackTrace();
                            CertAuthenticationModel.getInstance().logout();
                        }
                        catch (ServerErrorException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    return ex;
                }
            }

            @Override
            protected void onPostExecute(Object o)
            {
                super.onPostExecute(o);

                // Only the success path returns a String, so this branch means both the change and
                // the reload finished.
                if (o instanceof String)
                {
                    mView.saved((String) o);
                }
                else
                {
                    String error = mContext.getString(R.string.cux_v5_unable_to_update_profile);

                    if (o instanceof Exception)
                    {
                        if (o instanceof IOException)
                        {
                            error = mContext.getString(R.string.cux_toast_text_error_network_disconnected);
                            mView.hideProgress();
                            mView.noNetwork();
                            return;
                        }
                        else if (o instanceof UsageException)
                        {
                            error = mContext.getString(R.string.cux_login_unknown_error_msg);
                        }
                        else if (o instanceof UnauthorizedException)
                        {
                            // Unlike remove, an unauthorized result here falls through to onError
                            // with the invalid-token text instead of calling unauthorized.
                            error = mContext.getString(R.string.cux_loginsso_invalid_token);
                        }
                        else if (o instanceof WSException)
                        {
                            String ex = ((WSException) o).getMessage();

                            if (ex != null)
                            {
                                // Uses the same case-sensitive message matching as remove.
                                if (ex.contains("value already exists") || ex.contains("Account Already exists"))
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
                    }

                    mView.onError(error);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mView.emailValue());
    }
}
