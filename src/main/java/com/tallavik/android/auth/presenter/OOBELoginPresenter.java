/*
 * Handles email and password login for the onboarding screens: it validates fields on the attached
 * view, reads ANDROID_ID and the TOS tokens, then runs LoginWithEmail on a background AsyncTask.
 * onExecuteLogin yields either the result of getAndSaveUserCredential or the caught exception, and
 * respondBasedOnReturn turns that object into a view callback by its type. mView is cast to
 * several view interfaces, so the attached view must implement each one the flow reaches. When
 * terms must be accepted and are handled automatically, the TOS flow starts and onTOSAccepted
 * calls loginStart again.
 */
package com.tallavik.android.auth.presenter;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.tallavik.android.auth.certificate.exceptions.CustomRuntimeException;
import com.tallavik.android.auth.model.ConflictWithAccountManagerStorageException;
import com.tallavik.android.auth.model.CredentialsModel;
import com.tallavik.android.auth.model.ModelCache;
import com.tallavik.android.auth.model.SynapseAuthenticationModel;
import com.tallavik.android.auth.view.OOBEEmailPasswordView;
import com.tallavik.android.auth.view.OOBEView;
import com.tallavik.android.auth.view.OOBEiLoginView;
import com.tallavik.android.core.AuthenticationException;
import com.tallavik.android.core.Feedback;
import com.tallavik.android.core.InvalidTokenException;
import com.tallavik.android.core.NotLoggedInException;
import com.tallavik.android.core.Requires2FaException;
import com.tallavik.android.core.RequiresTOSException;
import com.tallavik.android.core.TFAFailed;
import com.tallavik.android.core.UnauthorizedException;
import com.tallavik.android.core.models.AuthData;
import com.tallavik.android.core.models.Data;

import java.io.IOException;

/**
 * Subclasses such as the create-account presenter override checkFieldsIfReady, loginStart and
 * onTOSAccepted to reuse this validation and TOS handling.
 */
public class OOBELoginPresenter extends OOBECommonPresenter {
    public OOBELoginPresenter(Context ctx, OOBEView view) {
        super(ctx, view);

        // getTOSCommonView is null-checked first; automatic TOS needs an Activity because
        // startTOSFlow receives mContext cast to Activity.
        if (getTOSCommonView() != null && getTOSCommonView().handleTosAutomatically() && !(ctx instanceof Activity)) {
            throw new CustomRuntimeException("Should context should be an activity if you want to automatically handle TOS");
        }
    }

    /**
     * A view that is not an OOBEEmailPasswordView makes this cast throw ClassCastException at the
     * first call.
     */
    private OOBEEmailPasswordView getEmailPasswordView() {
        return (OOBEEmailPasswordView) mView;
    }

    protected OOBEiLoginView getLoginView() {
        return (OOBEiLoginView) mView;
    }

    @Override
    public void onTOSAccepted() {
        loginStart();
    }

    public boolean isEmailValid(String email) {
        // Null or empty fails before CredentialsModel.ValidateEmail is consulted.
        if (TextUtils.isEmpty(email)) {
            return false;
        }

        return CredentialsModel.ValidateEmail(email);
    }

    public boolean isEmailValid() {
        if (getEmailPasswordView() == null) {
            return false;
        }

        return isEmailValid(getEmailPasswordView().getEmail());
    }

    public boolean isPasswordValid(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }

        return CredentialsModel.ValidatePassword(password);
    }

    public boolean isPasswordvalid() {
        if (getEmailPasswordView() == null) {
            return false;
        }

        return isPasswordValid(getEmailPasswordView().getPassword());
    }

    /**
     * Both fields are checked without short-circuit, so one pass can flag an invalid email and an
     * invalid password together.
     */
    public boolean checkFieldsIfReady() {
        if (getEmailPasswordView() == null) return false;

        boolean result = true;
        if (!isEmailValid()) {
            getEmailPasswordView().onEmailInvalid();
            result = false;
        }

        if (!isPasswordvalid()) {
            getEmailPasswordView().onPasswordInvalid();
            result = false;
        }

        return result;
    }

    /**
     * Returns true once the login task is queued; the outcome arrives later through
     * respondBasedOnReturn.
     */
    public boolean loginStart() {
        if (!checkFieldsIfReady()) {
            return false;
        }

        String ssiLink = getLoginView().getSSILinkKey();
        String email = getEmailPasswordView().getEmail();
        String password = getEmailPasswordView().getPassword();
        // ANDROID_ID is sent to the login call as the device identifier.
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Choosing tokens below needs the TOS view, so without it no task is started.
        if (getTOSCommonView() == null) {
            Log.e("developer_error", "cannot call this method without an attached view or from input presenter");
            return false;
        }

        // A reserved address gathers logs instead of logging in and returns false.
        if (email.equalsIgnoreCase("sendlogs@vendor.example")) {
            new AsyncTask<String, String, String>() {
                @Override
                protected String doInBackground(String... params) {
                    return "mkitVersion:DEV_BUILD\n" + Feedback.GetLogs();
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);

                    if (!canActivityAcceptUIChanges()) return;
                    getLoginView().onLogsGathered(s);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return false;
        }

        String tread, tconsent;
        if (getTOSCommonView().handleTosAutomatically()) {
            tread = mReadToken;
            tconsent = mConsentToken;
        } else {
            tread = getTOSCommonView().getTosReadToken();
            tconsent = getTOSCommonView().getTosConsentToken();
        }

        // Set in the field shared with the create-account presenter, just before the task starts.
        lastSigninExecute = System.currentTimeMillis();

        lastTask = new AsyncTask<String, String, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (getLoginView() != null) {
                    getLoginView().onLoginStart();
                }
            }

            @Override
            protected Object doInBackground(String... params) {
                // params follow the executeOnExecutor order: email, password, androidId, read
                // token, consent token, SSI link key.
                return onExecuteLogin(params[0], params[1], params[2], params[3], params[4], params[5]);
            }

            @Override
            protected void onPostExecute(Object s) {
                super.onPostExecute(s);

                if (isCancelled()) {
                    return;
                }

                if (!canActivityAcceptUIChanges()) return;
                respondBasedOnReturn(s);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, email, password, androidId, tread, tconsent, ssiLink);

        return true;
    }

    /**
     * Each view call sits in its own try/catch, so a missing view or failed cast cannot throw out
     * of onPostExecute; such failures are ignored.
     */
    protected void respondBasedOnReturn(Object s) {
        // A Boolean or Account result from getAndSaveUserCredential leads to onLoginSuccess.
        if (s instanceof Boolean || s instanceof Account) {
            try {
                getLoginView().onLoginSuccess();

            } catch (Exception ex) {
            }
        } else if (s instanceof Exception) {
            // Specific types are tested before the broad authentication group, so their dedicated
            // callbacks take priority.
            if (s instanceof ConflictWithAccountManagerStorageException) {
                try {
                    getLoginView().onLoginFailedGeneral(
                            String.format(
                                    "Unable to access Razer account - incompatible with %1$s",
                                    getAuthenticatorPackageLabel()
                            )
                    );

                } catch (Exception ex) {
                }
            } else if (s instanceof Requires2FaException) {
                try {
                    getTFACommonView().onTFARequired((Requires2FaException) s);
                } catch (Exception ex) {
                }
            } else if (s instanceof IOException) {
                try {
                    getCommonView().onNoNetwork();
                } catch (Exception ex) {
                }
            } else if (s instanceof TFAFailed) {
                try {
                    getTOSCommonView().onTFALImitReached();
                } catch (Exception ex) {
                }
            } else if (s instanceof RequiresTOSException) {
                try {
                    // TOS is either launched here, after which onTOSAccepted calls loginStart
                    // again, or left to the view through onShowTos.
                    if (getTOSCommonView().handleTosAutomatically()) {
                        startTOSFlow((Activity) mContext);
                    } else {
                        getTOSCommonView().onShowTos(null);
                    }
                } catch (Exception ex) {
                }
            } else if (s instanceof AuthenticationException ||
                    s instanceof NotLoggedInException ||
                    s instanceof InvalidTokenException ||
                    s instanceof UnauthorizedException) {
                try {

                    // The message is matched by substring: "banned for consecutive"
                    // (case-sensitive) means a temporary ban, then lowercase "invalid login" or
                    // "invalid email" pick narrower callbacks; e.g. "Invalid Login attempt" maps
                    // to invalid credentials.
                    String msg = ((Exception) s).getMessage();

                    if (msg != null) {
                        if (msg.contains("banned for consecutive")) {
                            getLoginView().onLoginFailureTemporarilyBanned();
                        } else if (msg.toLowerCase().contains("invalid login")) {
                            // invalid email or password or not allowed to login
                            getLoginView().onLoginFailureInvalidCredentials();
                        } else if (msg.toLowerCase().contains("invalid email")) {
                            getEmailPasswordView().onEmailInvalid();
                        } else {
                            getLoginView().onLoginFailedGeneral(msg);
                        }
                    } else {
                        getLoginView().onLoginFailedGeneral(((AuthenticationException) s).getMessage());
                    }
                } catch (Exception ex) {
                }
            } else {
                try {
                    getLoginView().onLoginFailedGeneral(((Exception) s).getMessage());
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Runs on the background thread and returns the caught exception instead of throwing, so every
     * failure reaches respondBasedOnReturn as an object.
     */
    protected Object onExecuteLogin(String email, String password, String deviceId, String tread, String tconsent, String linkKey) {
        SynapseAuthenticationModel authModel;
        Pair<SynapseAuthenticationModel.Status, Data> status;
        try {
            authModel = ModelCache.getInstance(mContext).getAuthenticationModel();
            status = authModel.LoginWithEmail(
                    email,
                    password,
                    deviceId,
                    tread,
                    tconsent);

            // status.second is cast to AuthData; a null status or a failed cast becomes an
            // exception result through the catch below.
            AuthData authData = (AuthData) status.second;

            // The SSI link key is passed along with the auth data, and the return value becomes
            // the task result.
            Object result = getAndSaveUserCredential(authData, linkKey);

            return result;

        } catch (Exception ex) {
            return ex;
        }
    }
}
