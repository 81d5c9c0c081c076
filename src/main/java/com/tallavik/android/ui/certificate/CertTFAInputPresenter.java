/*
 * Runs the second-factor login for certificate-based authentication. It picks an authenticator or
 * SMS verification call on the CertAuthenticationModel singleton and passes the device ANDROID_ID
 * along. On success it stores the returned UUID, OTP token and session token in inherited fields,
 * creates an account from them and returns the OTP token. Every listed failure is returned as the
 * exception object instead of being thrown, so callers must check the type of the result.
 */
package com.tallavik.android.ui.certificate;

import android.accounts.Account;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.model.ConflictWithAccountManagerStorageException;
import com.tallavik.android.auth.presenter.OOBETFAInputPresenter;
import com.tallavik.android.auth.view.OOBEView;
import com.tallavik.android.core.AuthenticationException;
import com.tallavik.android.core.CopException;
import com.tallavik.android.core.InvalidAccessTokenException;
import com.tallavik.android.core.InvalidTokenException;
import com.tallavik.android.core.LoginIDNotVerifiedException;
import com.tallavik.android.core.Requires2FaException;
import com.tallavik.android.core.RequiresTOSException;
import com.tallavik.android.core.TFAFailed;
import com.tallavik.android.core.UnauthorizedException;
import com.tallavik.android.core.UsageException;
import com.tallavik.android.core.WSException;
import com.tallavik.android.core.models.AuthData;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.json.JSONException;

public class CertTFAInputPresenter extends OOBETFAInputPresenter {
    private final static String TAG = "CertTFAInputPresenter";

    public CertTFAInputPresenter(final Context context, final OOBEView view, final Requires2FaException requires2FaException) {
        super(context, view, requires2FaException);
    }

    /**
     * Returns the OTP token on success or the caught exception instance; the method does not throw
     * any of the checked exceptions it catches.
     */
    @Override
    protected Object executeLogin(boolean isRecoveryCode, boolean isAlternativeMethod, final String token, final String nick){
        // Read once and passed to each of the login calls below as the device identifier.
        final String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        AuthData authData = null;
        try {

            // The outer branch tests the inherited field this.isAlternativeMethod, and the inner
            // one tests the parameter of the same name. With the field true, a true parameter
            // calls the authenticator check with mAuthGeneratedId, and a false one calls the SMS
            // check with mpPhoneGeneratedId; neither passes a transaction id.
            if (this.isAlternativeMethod)
            {
                if (isAlternativeMethod)
                    authData = CertAuthenticationModel.getInstance().login2FAAuthenticator(isRecoveryCode, token, mAuthGeneratedId, android_id, null);
                else
                    authData = CertAuthenticationModel.getInstance().login2FASMS(isRecoveryCode, token, mpPhoneGeneratedId, android_id, null);
            }
            else
            {
                // With the field false, a true parameter calls the SMS check with mTransactionid
                // and mAuthId. A false parameter calls the authenticator check with mAuthId and
                // mTransactionid.
                if (isAlternativeMethod)
                {
                    try {
                        authData = CertAuthenticationModel.getInstance().login2FASMS(isRecoveryCode, token, mTransactionid, android_id, mAuthId);
                    }
                    catch (final Requires2FaException requires2FaException)
                    {

                        // The SMS call can answer with another Requires2FaException carrying a new
                        // transaction id. It is kept so the next attempt sends it, and the current
                        // one stays when the exception carries none.
                        if(requires2FaException.getTransactionId() != null) {
                            mTransactionid = requires2FaException.getTransactionId();
                        }

                        // Reported to the caller as a wrong code through the InvalidTokenException
                        // catch below.
                        throw new InvalidTokenException();

                    }


                }
                else
                {
                    authData = CertAuthenticationModel.getInstance().login2FAAuthenticator(isRecoveryCode, token, mAuthId, android_id, mTransactionid);
                }
            }

            // A null result is treated the same as a rejected code.
            if (authData == null)
                throw new InvalidTokenException();

            this.mLastUUID = authData.getUuid();
            this.mLastTotp = authData.getOTPToken();

            this.mLastCopToken = authData.getSessionToken();
            // The account is built from the session token, UUID, nick and OTP token saved just
            // above.
            Account account = this.createSignedCertCopToken(this.mLastCopToken, this.mLastUUID, nick, null, null, this.mLastTotp);

            //a null account means it could not be saved to the account manager
            if (account == null) {

                // Caught below and returned, so a storage failure reaches the caller as the result
                // value.
                throw new ConflictWithAccountManagerStorageException("cant save to account manager");
            }

            return mLastTotp;
        } catch (final InvalidTokenException invalidTokenException) {
            // Returned without logging, unlike every other failure here.
            return invalidTokenException;//return invalid token
        } catch (final AuthenticationException authenticationException) {
            authenticationException.printStackTrace();
            Log.e(TAG, Log.getStackTraceString(authenticationException));
            return authenticationException;

        } catch (final TFAFailed tfaFailed) {
            Log.e(TAG, Log.getStackTraceString(tfaFailed));
            return tfaFailed;
        } catch (final ConflictWithAccountManagerStorageException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return e;
        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return e;
        } catch (InvalidAccessTokenException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return e;
        } catch (Requires2FaException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return e;
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return e;
        } catch (UsageException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return e;
        } catch (RequiresTOSException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return e;
        } catch (GeneralSecurityException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return e;
        } catch (LoginIDNotVerifiedException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return e;
        } catch (CopException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return e;
        } catch (WSException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return e;
        } catch (UnauthorizedException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return e;
        }
    }
}
