/*
 * Completes a two-factor login after the server asked for a second factor, and reports each step
 * to an OOBEiTFAInputView. The ids carried by the Requires2FaException select which code is
 * checked: an SMS code or an authenticator code, with the alternative method swapping between
 * them. Each request runs in an AsyncTask whose background step returns either a value or the
 * caught exception, and the main-thread step maps that to view callbacks. A successful login
 * stores the uuid, OTP token and session token, which generaateBackupCodes requires, while
 * resendSMS replaces the transaction id used by later SMS attempts.
 */
package com.tallavik.android.auth.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.certificate.exceptions.CustomRuntimeException;
import com.tallavik.android.auth.model.ConflictWithAccountManagerStorageException;
import com.tallavik.android.auth.view.OOBEView;
import com.tallavik.android.auth.view.OOBEiTFAInputView;
import com.tallavik.android.core.CopException;
import com.tallavik.android.core.InvalidAccessTokenException;
import com.tallavik.android.core.InvalidTokenException;
import com.tallavik.android.core.NotLoggedInException;
import com.tallavik.android.core.Requires2FaException;
import com.tallavik.android.core.models.AuthData;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

public class OOBETFAInputPresenter extends OOBECommonPresenter {
    private static final String TAG = "OOBETFAInputPresenter";
    /**
     * Written on worker threads in executeLogin and resendSMS and read on the main thread;
     * volatile makes those writes visible across threads.
     */
    protected volatile String mAuthId, mTransactionid, mpPhoneGeneratedId, mAuthGeneratedId;
    /**
     * Method type 0 is passed as the phone flag to executeLogin, which selects SMS verification on
     * the primary method.
     */
    protected int mMethodType;
    protected boolean isAlternativeMethod = false;

    protected volatile String mLastUUID;
    protected volatile String mLastTotp;
    protected volatile String mLastCopToken;
    protected int remainingBackCodes;

    /**
     * All ids and the remaining backup-code count are copied from the exception once; only the
     * transaction and phone ids change later.
     */
    public OOBETFAInputPresenter(Context context, OOBEView loginView, Requires2FaException requires2FaException) {
        super(context, loginView);
        this.mAuthId = requires2FaException.getAuthId();
        mTransactionid = requires2FaException.getTransactionId();
        mAuthGeneratedId = requires2FaException.getAuthGenerateId();
        mpPhoneGeneratedId = requires2FaException.getPhoneGeneratedId();
        mMethodType = requires2FaException.type;
        remainingBackCodes = requires2FaException.getRemainingCodes();

        System.out.print("");
    }

    private OOBEiTFAInputView getTFAInputView() {
        return (OOBEiTFAInputView) mView;
    }

    /**
     * Flipping is allowed only when at least one generated id exists, because the alternative
     * branch of executeLogin sends one of them.
     */
    public void toggleMethod() {
        if (mpPhoneGeneratedId != null || mAuthGeneratedId != null)
            isAlternativeMethod = !isAlternativeMethod;
    }

    public void setAlternativeMethod(boolean value) {
        isAlternativeMethod = value;
    }

    /**
     * The code is read on the main thread and passed as the task parameter, and a missing code
     * throws instead of starting a request. Any exception type that consumeTFAResult does not
     * handle is shown as a general failure.
     */
    private boolean startTFA(final boolean backupCode, final boolean phone) {

        String code = getTFAInputView().getCode();
        if (TextUtils.isEmpty(code))
            throw new CustomRuntimeException("getCode()");

        final String linkKey = getTFAInputView().getLinkKey();

        lastTask = new AsyncTask<String, String, Object>() {

            @Override
            protected Object doInBackground(String... params) {

                return executeLogin(backupCode, phone, params[0], linkKey);


            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                getTFAInputView().onTFALoginStart();
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (isCancelled())
                    return;
                if (!canActivityAcceptUIChanges())
                    return;
                Object unhandled = consumeTFAResult(backupCode, o);
                if (unhandled instanceof Exception)
                    getTFAInputView().onTFAFailedGeneral(((Exception) unhandled).getMessage());
            }

        }.execute(code);
        return true;
    }

    public boolean startTFABackupCode() {
        return startTFA(true, mMethodType == 0);
    }

    /**
     * Returns the OTP token string on success or the caught exception, never throwing. In the
     * alternative branch the phone flag is inverted: phone sends an authenticator code with
     * mAuthGeneratedId, and otherwise an SMS code with mpPhoneGeneratedId.
     */
    protected Object executeLogin(boolean backupCode, boolean phone, String In, String linkKey) {
        String device_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            AuthData authData = null;
            if (isAlternativeMethod) {
                if (phone)
                    authData = CertAuthenticationModel.getInstance().login2FAAuthenticator(backupCode, In,
                            mAuthGeneratedId, device_id, null);
                else
                    authData = CertAuthenticationModel.getInstance().login2FASMS(backupCode, In,
                            mpPhoneGeneratedId, device_id, null);
            } else {
                if (phone) {
                    try {
                        authData = CertAuthenticationModel.getInstance().login2FASMS(backupCode, In,
                                mTransactionid, device_id, mAuthId);
                    } catch (Requires2FaException e) {
                        if (e.getTransactionId() != null)
                            mTransactionid = e.getTransactionId();
                        throw new InvalidTokenException();
                    }
                } else
                    authData = CertAuthenticationModel.getInstance().login2FAAuthenticator(backupCode, In,
                            mAuthId, device_id, mTransactionid);
            }

            if (authData == null)
                throw new InvalidTokenException();

            // A failed credential save becomes ConflictWithAccountManagerStorageException, which
            // the result handler turns into an incompatibility message.
            if (!getAndSaveUserCredential(authData, linkKey)) {
                throw new ConflictWithAccountManagerStorageException();
            }

            // These three values are the inputs generaateBackupCodes needs, so they are saved only
            // after the credential is stored.
            mLastUUID = authData.getUuid();
            mLastTotp = authData.getOTPToken();
            mLastCopToken = authData.getSessionToken();

            return authData.getOTPToken();

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return e;
        }
    }

    /**
     * Returns null when a view was told, or the object itself when its type is not handled here.
     */
    protected Object consumeTFAResult(boolean isBackupCode, Object o) {
        if (o instanceof CopException ||
                o instanceof InvalidAccessTokenException ||
                o instanceof GeneralSecurityException ||
                o instanceof NotLoggedInException ||
                o instanceof InterruptedException) {

            final Exception e = (Exception) o;
            getTFAInputView().onTFAFailedGeneral(e.getMessage());
        } else if (o instanceof InvalidTokenException) {
            getTFAInputView().onTFAFailedInvalidCode();

        } else if (o instanceof Requires2FaException) {

            getTFAInputView().onTFAFailedInvalidCode();
        } else if (o instanceof IOException) {

            getTOSCommonView().onNoNetwork();
        } else if (o instanceof ConflictWithAccountManagerStorageException) {

            getTFAInputView().onTFAFailedGeneral(String.format("Unable to access Razer account - incompatible with %1$s",
                    getAuthenticatorPackageLabel()));
        } else if (o instanceof String) {
            // The count shown is the stored count minus the code just used. For example, 6
            // remaining gives 5 and the low-codes callback, while 7 gives 6 and the plain success
            // callback.
            if (isBackupCode && remainingBackCodes - 1 <= 5)
                getTFAInputView().onTFALoginSuccessButLowBackupCodes((String) o, remainingBackCodes - 1);
            else
                getTFAInputView().onTFALoginSuccess((String) o);
        } else
            return o;
        return null;
    }

    public boolean startTFA() {
        return startTFA(false, mMethodType == 0);
    }

    /**
     * Allowed for SMS-type requests or when the alternative method is active. Otherwise it throws
     * before any task starts.
     */
    public void resendSMS() {
        if (mMethodType != 0 && !isAlternativeMethod)
            throw new CustomRuntimeException("come on... this is only for SMS type TFA");

        lastTask = new AsyncTask<String, String, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                getTFAInputView().onTFAResendStart();
            }

            @Override
            protected Object doInBackground(String... params) {
                try {
                    return CertAuthenticationModel.getInstance().resend2FA(params[0], "tfa-login");
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (isCancelled())
                    return;
                // onTFAResendEnd runs for both success and failure, once the activity is still
                // present.
                if (mContext instanceof Activity && ((Activity) mContext).isFinishing())
                    return;
                getTFAInputView().onTFAResendEnd();
                if (o instanceof Exception) {
                    if (o instanceof IOException)
                        getTFAInputView().onNoNetwork();
                    else
                        getTFAInputView().onTFAFailedGeneral(((Exception) o).getMessage());

                } else if (o instanceof String) {
                    // The new id replaces both fields, so later SMS logins on either the primary
                    // or alternative branch use it.
                    mpPhoneGeneratedId = mTransactionid = (String) o;
                    getTFAInputView().onTFAResendSMSSuccess();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mTransactionid != null ? mTransactionid : mpPhoneGeneratedId);
    }

    /**
     * Must follow a successful executeLogin, otherwise it throws. Unlike the other tasks, it is
     * not stored in lastTask.
     */
    public void generaateBackupCodes() {
        if (TextUtils.isEmpty(mLastUUID) ||
                TextUtils.isEmpty(mLastCopToken) ||
                TextUtils.isEmpty(mLastTotp)) {
            throw new CustomRuntimeException("Dev error: Cannot call this method before logging in using TFA.");
        }

        new AsyncTask<String, String, Object>() {

            @Override
            protected Object doInBackground(String... params) {

                try {
                    return CertAuthenticationModel.getInstance().generateBackupCodes(params[0], params[1], params[2]);
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                if (isCancelled())
                    return;
                if (!canActivityAcceptUIChanges())
                    return;
                // A failure of any exception type, network errors included, is shown as a general
                // failure here; a List result is handed to the view as the new codes.
                if (o instanceof Exception) {
                    getTFAInputView().onTFAFailedGeneral(((Exception) o).getMessage());
                } else if (o instanceof List) {

                    getTFAInputView().onTFAGenerateNewBackCodesSuccess((ArrayList<String>) o);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mLastUUID, mLastCopToken, mLastTotp);
    }

    @Override
    public void onTOSAccepted() {

    }
}
